/*
 * Tests the manual short-code entry: a digit string gives a short-code result, and an empty field
 * or a minus sign gives an alert.
 */
package app;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ManualEntryTest {
    private final Phone phone = new Phone();

    /**
     * Every test starts on the entry screen with an empty field.
     */
    @Before
    public void enterShortCode() {
        phone.start();
        StartupTest.toScanScreen(phone);
        phone.choose("Enter short code");
        phone.waitFor("Enter the short code:");
    }

    @After
    public void stop() {
        phone.stop();
    }

    @Test
    public void validCodeGivesItsShortCodeResult() {
        phone.type("12345");
        phone.choose("OK");
        String screen = phone.waitFor("SingleResultView");
        assertTrue(screen, screen.contains("Short code\nShort code: 12345\n"));
    }

    @Test
    public void emptyFieldOrMinusSignGiveInvalidShortCodeAlert() {
        phone.choose("OK");
        phone.waitFor("A short code is made of digits only.");
        // The alert returns to the entry screen, so a second try can follow.
        phone.waitFor("ManualView");
        // the numeric field takes no letters; a minus sign is the non-digit it takes
        phone.type("-12");
        phone.choose("OK");
        phone.waitFor("A short code is made of digits only.");
    }
}
