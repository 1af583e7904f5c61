/*
 * Runs the app on an emulated phone whose camera is fed a QR picture, walks from the logo past the
 * hint to the scan screen and takes a snapshot. The first test expects the link screen. The second
 * test turns both decode settings off and expects an empty results form rather than an error.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class ScanTest {
    private final Phone phone = new Phone();

    @After
    public void stop() {
        phone.stop();
    }

    @Test
    public void snapshotOfQrCodeShowsItsLink() throws Exception {
        phone.camera(Phone.qr("http://www.example.com/scan")).start();
        phone.waitFor("LogoView");
        phone.key(Phone.FIRE);
        phone.choose("Skip");
        phone.waitFor("ScanView");
        phone.choose("Snapshot");
        String screen = phone.waitFor("www.example.com/scan");
        assertTrue(screen, screen.contains("Link"));
    }

    @Test
    public void codeThatNoParserTakesOpensTheEmptyResultListNotTheCameraError() throws Exception {
        phone.set("Setup.DecodeText", "no").set("Setup.DecodeBin", "no").camera(Phone.qr("hello world")).start();
        StartupTest.toScanScreen(phone);
        phone.choose("Snapshot");
        // ScanView stays on screen while the scan runs, so this waits until the screen text no
        // longer starts with that class name.
        phone.waitUntil("the scan to end", () -> !phone.text().startsWith("app.result.ScanView"));
        assertEquals("app.result.ResultsForm\nBarcode Reader\n", phone.text());
    }
}
