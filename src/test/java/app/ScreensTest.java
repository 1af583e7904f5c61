/*
 * Checks the Help, About and update screens reached from the scan screen, which the @Before step
 * enters right after start(). Each test reads the shown screen text through the emulated phone.
 * The update test then follows the exit until the MIDlet context is gone.
 */
package app;

import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ScreensTest {
    private final Phone phone = new Phone();

    @Before
    public void start() {
        phone.start();
        StartupTest.toScanScreen(phone);
    }

    @After
    public void stop() {
        phone.stop();
    }

    @Test
    public void helpShowsTheHelpText() throws Exception {
        phone.choose("Help");
        // The expected help text is the bundled English resource read as ISO-8859-1, so the screen
        // must show that text in full.
        phone.waitFor(new String(Files.readAllBytes(Paths.get(getClass().getResource("/lang/help_en.txt").toURI())),
                StandardCharsets.ISO_8859_1));
    }

    @Test
    public void aboutShowsPictureLinesVersionAndDevice() {
        phone.choose("About");
        String about = phone.waitFor("AboutView");
        // The About form's first item must be an image item that carries a loaded picture.
        assertTrue(((ImageItem) ((Form) phone.screen()).get(0)).getImage() != null);
        assertTrue(about, about.matches("(?s).*\nBarcode Reader\n\nReads QR Code and Data Matrix barcodes\n\n.*"
                + "\n\nfound in them\\.\n\nVersion ?1\\.0\n\nMICROEMULATOR-2\\.0\n"));
    }

    @Test
    public void checkForUpdatesAsksToExitThenRequestsTheUpdateUrl() {
        phone.choose("Check for updates");
        phone.waitFor("The program must close before the browser can open.");
        phone.choose("Exit");
        String url = phone.request("http://www.example.com/update");
        // The id is ten characters drawn from A-Z and 0-5, and lang is empty on this emulator
        // profile.
        assertTrue(url, url.matches("http://www\\.example\\.com/update\\?client=reader&jplatform=MICROEMULATOR-2\\.0"
                + "&lang=&id=[A-Z0-5]{10}&ver=1\\.0"));
        // Choosing Exit ends the MIDlet, so its context is looked up until the bridge no longer
        // holds one.
        phone.waitUntil("the MIDlet to end", () -> MIDletBridge.getMIDletContext(phone.midlet()) == null);
    }
}
