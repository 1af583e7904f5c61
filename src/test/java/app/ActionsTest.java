/*
 * Each test scans a QR code of one result kind on the emulated phone, triggers that result's
 * action, and checks what reached the phone: a platform request, an SMS in the outbox, or a
 * contact in the address book. The helpers start the MIDlet, go to the scan screen and take a
 * snapshot of a generated code.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.pim.Contact;

import org.junit.After;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** The action of each kind of scanned result, chosen on its result screen, reaches the phone. */
public class ActionsTest {
    /**
     * A regex for the query every lookup URL carries: the client and platform, an empty lang, an
     * id of one or more word characters, and the version.
     */
    private static final String PARAMS = "\\?client=reader&jplatform=MICROEMULATOR-2.0&lang=&id=\\w+&ver=1\\.0";
    private final Phone phone = new Phone();

    @After
    public void stop() {
        // The offline flag is static and shared by all tests, so it is cleared here to let the
        // next test send SMS again.
        Connection.offline = false;
        phone.stop();
    }

    private void startAndSnap(String code) throws Exception {
        phone.start();
        StartupTest.toScanScreen(phone);
        snap(code);
    }

    private void snap(String code) throws Exception {
        // The camera picture is set before Snapshot is chosen, so the snapshot shows this code.
        phone.waitFor("ScanView");
        phone.camera(Phone.qr(code)).choose("Snapshot");
    }

    @Test
    public void dialsTheNumber() throws Exception {
        startAndSnap("TEL:+4930123");
        phone.waitFor("Phone number");
        phone.choose("Dial");
        assertEquals("tel:+4930123", phone.request("tel:"));
    }

    @Test
    public void sendsTheSms() throws Exception {
        startAndSnap("SMSTO:+4930123:See you at eight");
        phone.waitFor("See you at eight");
        phone.choose("Send");
        phone.waitFor("SMS sent");
        assertEquals(1, phone.outbox().size());
        assertEquals("sms://+4930123", phone.outbox().get(0).address);
        assertEquals("See you at eight", phone.outbox().get(0).text);
    }

    @Test
    public void smsThatFailsShowsTheError() throws Exception {
        // Set before the start, so the send attempt fails and the error alert appears.
        Connection.offline = true;
        startAndSnap("SMSTO:+4930123:See you at eight");
        phone.choose("Send");
        phone.waitFor("The SMS could not be sent.");
        assertTrue(phone.outbox().isEmpty());
    }

    @Test
    public void addsTheContact() throws Exception {
        startAndSnap("BEGIN:VCARD\nN:Doe;Jane\nTEL:+4930123\nEMAIL:jane@example.com\nNOTE:Met at the fair\nEND:VCARD");
        phone.choose("Add to contacts");
        phone.waitFor("Contact added");
        // Copies the stored contact into a HashMap, so equals compares entries whatever map type
        // the address book uses.
        Map<Object, Object> card = new HashMap<Object, Object>((Map<?, ?>) phone.addressBook().get(0));
        Map<Object, Object> expected = new HashMap<Object, Object>();
        expected.put(Contact.FORMATTED_NAME, "Doe;Jane");
        expected.put(Contact.TEL, "+4930123");
        expected.put(Contact.EMAIL, "jane@example.com");
        expected.put(Contact.NOTE, "Met at the fair");
        assertEquals(expected, card);
    }

    @Test
    public void contactWithVersionLineKeepsItsName() throws Exception {
        startAndSnap("BEGIN:VCARD\nVERSION:2.1\nN:Doe;Jane\nEND:VCARD");
        phone.choose("Add to contacts");
        phone.waitFor("Contact added");
        assertEquals("Doe;Jane", ((Map<?, ?>) phone.addressBook().get(0)).get(Contact.FORMATTED_NAME));
    }

    @Test
    public void handsTheEmailToTheMailProgram() throws Exception {
        startAndSnap("MAILTO:jane@example.com");
        phone.waitFor("jane@example.com");
        phone.choose("Send");
        phone.waitFor("E-mail handed to the mail program");
        assertEquals("mailto:jane@example.com", phone.request("mailto:"));
    }

    @Test
    public void opensTheLinkThroughTheBrowseUrl() throws Exception {
        startAndSnap("URLTO:Example:http://www.example.com/news");
        phone.waitFor("Example");
        phone.choose("OK");
        String url = phone.request("http://www.example.com/go");
        // The URLTO result carries the title Example and the link, which goes out URL-encoded-free
        // after the query parameters.
        assertTrue(url, url.matches("http://www\\.example\\.com/go" + PARAMS + "&url=http://www\\.example\\.com/news"));
        phone.choose("Back");
        snap("https://www.example.com/Safe");
        phone.choose("OK");
        phone.waitUntil("the https link", () -> phone.requests().size() == 2);
        assertTrue(phone.requests().get(1), phone.requests().get(1).endsWith("&url=https://www.example.com/Safe"));
    }

    /** A listed prefix picks ShortCodes.Url, a marker digit the prefix/suffix pattern, else Urls.ShortCode. */
    @Test
    public void looksUpShortCodesAtTheUrlTheSettingsGive() throws Exception {
        startAndSnap("99123");
        phone.choose("OK");
        String url = phone.request("http://www.example.com/partner");
        assertTrue(url, url.matches("http://www\\.example\\.com/partner" + PARAMS + "&code=99123"));
        phone.choose("Back");
        snap("12345");
        phone.choose("OK");
        // 12345 and 12346 differ only in their last digit, and here that digit decides between the
        // pattern URL and the plain code URL.
        url = phone.request("http://www.example.com/code/1234/info");
        assertTrue(url, url.matches("http://www\\.example\\.com/code/1234/info" + PARAMS + "&code=12345"));
        phone.choose("Back");
        snap("12346");
        phone.choose("OK");
        // The trailing ? keeps the earlier /code/1234/info request from matching, because
        // request() returns the last URL starting with the prefix.
        url = phone.request("http://www.example.com/code?");
        assertTrue(url, url.matches("http://www\\.example\\.com/code" + PARAMS + "&code=12346"));
    }

    @Test
    public void listOfSeveralResultsOpensEachWithItsAction() throws Exception {
        startAndSnap("Call tel:+4930123 or see www.example.com");
        // Waits for the entry line of the link, so the whole list is on screen before its contents
        // are checked.
        String list = phone.waitFor("www.example.com\n");
        assertTrue(list, list.contains("ResultsForm") && list.contains("Call\n") && list.contains("tel:+4930123\n"));
        phone.choose("tel:+4930123");
        phone.waitFor("Phone number");
        phone.choose("Dial");
        assertEquals("tel:+4930123", phone.request("tel:"));
        phone.choose("Back");
        phone.waitFor("ResultsForm");
        phone.choose("www.example.com");
        phone.waitFor("Link");
        phone.choose("OK");
        String url = phone.request("http://www.example.com/go");
        assertTrue(url, url.endsWith("&url=http://www.example.com"));
    }
}
