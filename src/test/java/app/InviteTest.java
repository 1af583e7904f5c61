/*
 * Tests the invitation: an empty number sends nothing and returns to scanning, and a given number
 * gets exactly one SMS with a download link.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class InviteTest {
    private final Phone phone = new Phone();

    @After
    public void stop() {
        phone.stop();
    }

    @Test
    public void invitationGoesByOneSmsToTheNumberGiven() throws Exception {
        phone.start();
        StartupTest.toScanScreen(phone);
        phone.choose("Invite a friend");
        phone.waitFor("Enter your friend's phone number:");
        // With an empty field, Send goes back to the scan screen; the outbox size of 1 below shows
        // nothing was sent here.
        phone.choose("Send");
        phone.waitFor("ScanView");
        phone.choose("Invite a friend");
        phone.waitFor("Enter your friend's phone number:");
        phone.type("+4930123");
        phone.choose("Send");
        phone.waitFor("Invitation sent");
        assertEquals(1, phone.outbox().size());
        assertEquals("sms://+4930123", phone.outbox().get(0).address);
        String text = phone.outbox().get(0).text;
        // The link carries client, an empty lang and an id of word characters.
        assertTrue(text, text.matches("Have a look at this barcode reader: http://www\\.example\\.com/get\\?client=reader&lang=&id=\\w+"));
    }
}
