/*
 * Checks that each settings entry changes what the app does, on a phone profile that offers every
 * choice. Tests start the phone, reach the scan screen through StartupTest.toScanScreen and change
 * one entry with change(). They then look at what follows: commands, played media, history,
 * start-up screens, camera requests or timing. Static recorders in the phone package, such as
 * MediaPlayer.played and Camera.snapshotType, hold what the app asked of the device.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;

import phone.Camera;
import phone.MediaPlayer;

public class SettingsTest {
    /** A profile that offers every choice: best resolution, close-up and continuous scans. */
    private final Phone phone = new Phone().set("General.Manufacturer", "Nokia").set("General.Model", "6280")
            .set("Setup.EnableCloseup", "yes").set("Setup.EnableContinuous", "yes");

    @After
    public void stop() {
        phone.stop();
    }

    private void openSettings() {
        phone.choose("Settings");
        phone.waitFor("SettingsView");
    }

    @Test
    public void choicesKeptAfterNewStart() {
        phone.start();
        StartupTest.toScanScreen(phone);
        openSettings();
        phone.enter("Language", "English");
        phone.enter("Sound", "On");
        phone.enter("Keep history", "No");
        phone.enter("Show the hint at start-up", "No");
        phone.enter("Picture size", "Best");
        phone.enter("Scan mode", "Close-up");
        // The settings screen text with all six choices made is kept, so the same screen after a
        // restart must match it exactly.
        String chosen = phone.text();
        phone.choose("Back");
        phone.waitFor("ScanView");
        // The hint was switched off, so after the logo Fire leads straight to ScanView.
        // toScanScreen cannot be used here because it waits for the PopupForm.
        phone.restart();
        phone.waitFor("LogoView");
        phone.key(Phone.FIRE);
        phone.waitFor("ScanView");
        openSettings();
        assertEquals(chosen, phone.text());
    }

    /** Chooses the entry in the settings and goes back to the scan screen. */
    private void change(String choice, String entry) {
        openSettings();
        phone.enter(choice, entry);
        phone.choose("Back");
        phone.waitFor("ScanView");
    }

    @Test
    public void languageGivesTheScreensItsTexts() {
        // A second language is added through the Code1/Resource1 pair before start, which gives
        // the Language setting a German entry.
        phone.set("Languages.Code1", "de").set("Languages.Resource1", "/lang/de.txt").start();
        StartupTest.toScanScreen(phone);
        change("Language", "German");
        phone.waitUntil("German commands", () -> phone.commands().contains("Einstellungen"));
    }

    @Test
    public void soundOnPlaysTheIntroBeforeTheScanScreen() {
        phone.start();
        StartupTest.toScanScreen(phone);
        // The list is static and shared, so it is emptied after start-up and only sound played
        // from here on is counted.
        MediaPlayer.played.clear();
        change("Sound", "On");
        assertEquals(Collections.singletonList("audio/x-wav"), MediaPlayer.played);
    }

    @Test
    public void keepHistoryNoKeepsNoCodes() {
        phone.start();
        StartupTest.toScanScreen(phone);
        change("Keep history", "No");
        HistoryTest.enterCode(phone, "111");
        phone.choose("History");
        phone.waitFor("No barcodes in the history yet.");
    }

    @Test
    public void hintNoStartsWithoutTheHint() {
        // a hint would stay until Skip
        phone.set("General.ShortHelpTimeout", "0").start();
        StartupTest.toScanScreen(phone);
        change("Show the hint at start-up", "No");
        phone.restart();
        phone.waitFor("LogoView");
        phone.key(Phone.FIRE);
        phone.waitFor("ScanView");
    }

    @Test
    public void bestPictureSizeAsksTheCameraForTheDevicesSize() throws Exception {
        phone.camera(Phone.qr("http://www.example.com/best")).start();
        StartupTest.toScanScreen(phone);
        change("Picture size", "Best");
        phone.choose("Snapshot");
        phone.waitFor("www.example.com/best");
        // On the Nokia 6280 profile, Best makes the camera's snapshot request ask for 480 by 640.
        assertEquals("width=480&height=640", Camera.snapshotType);
    }

    @Test
    public void closeUpWaitsForTheFocusBeforeTheSnapshot() throws Exception {
        phone.camera(Phone.qr("http://www.example.com/close")).start();
        StartupTest.toScanScreen(phone);
        change("Scan mode", "Close-up");
        long snapshot = System.currentTimeMillis();
        phone.choose("Snapshot");
        phone.waitFor("www.example.com/close");
        // At least three seconds must pass between choosing Snapshot and the link appearing.
        assertTrue(System.currentTimeMillis() - snapshot >= 3000);
    }

    @Test
    public void continuousReadsTheCodeWithoutAKey() throws Exception {
        phone.camera(Phone.qr("http://www.example.com/continuous")).start();
        StartupTest.toScanScreen(phone);
        // Settings are changed by hand instead of through change(), because after Back the code is
        // read without Snapshot. The test therefore waits for the link rather than for ScanView.
        openSettings();
        phone.enter("Scan mode", "Continuous");
        phone.choose("Back");
        phone.waitFor("www.example.com/continuous");
    }
}
