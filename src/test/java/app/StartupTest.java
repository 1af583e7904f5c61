/*
 * Checks the start-up sequence: the logo, then the first-use hint, then the scan screen, or the
 * manual entry screen when the phone has no camera. toScanScreen is the shared path the other app
 * tests take after start() to reach ScanView.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

public class StartupTest {
    private final Phone phone = new Phone();

    @After
    public void stop() {
        phone.stop();
    }

    /** From the started MIDlet's logo (Fire) past the first-use hint (Skip) to the scan screen. */
    static void toScanScreen(Phone phone) {
        phone.waitFor("LogoView");
        phone.key(Phone.FIRE);
        phone.waitFor("PopupForm");
        phone.choose("Skip");
        phone.waitFor("ScanView");
    }

    @Test
    public void logoForLogoTimeThenHintThenScanScreen() {
        // The clock starts before start(), so the 1500 ms check covers the whole logo time.
        long start = System.currentTimeMillis();
        phone.set("General.LogoTime", "1500").start();
        phone.waitFor("LogoView");
        // The default profile gives the logo no commands, so here it ends only by its timer.
        assertEquals("no Skip on this device", Collections.emptyList(), phone.commands());
        phone.waitFor("Point the camera at a barcode");
        assertTrue(System.currentTimeMillis() - start >= 1500);
        phone.choose("Skip");
        phone.waitFor("ScanView");
        phone.waitUntil("the camera's Snapshot", () -> phone.commands().contains("Snapshot"));
    }

    @Test
    public void skipEndsTheLogoOnDeviceThatAllowsIt() {
        // With a 60000 ms logo time, the hint follows from Skip rather than from the timer.
        phone.set("General.Manufacturer", "Nokia").set("General.Model", "6280").set("General.LogoTime", "60000").start();
        phone.waitFor("LogoView");
        phone.choose("Skip");
        phone.waitFor("Point the camera at a barcode");
    }

    @Test
    public void withoutCameraManualEntryReplacesScanScreen() {
        phone.withoutCamera().start();
        phone.waitFor("LogoView");
        phone.key(Phone.FIRE);
        phone.waitFor("Enter the digits printed under a short code");
        phone.choose("Skip");
        assertTrue(phone.waitFor("ManualView").contains("Enter the short code:"));
        // Manual entry offers OK, Exit, History and Settings in place of the camera commands.
        assertTrue(phone.commands().containsAll(Arrays.asList("OK", "Exit", "History", "Settings")));
    }
}
