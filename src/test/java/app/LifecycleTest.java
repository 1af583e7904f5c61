/*
 * Tests the MIDlet lifecycle on the emulated phone. Exit followed by a restart on the same record
 * stores keeps the settings and the history. A pause and resume takes the camera's commands away
 * and brings them back.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class LifecycleTest {
    private final Phone phone = new Phone();

    @After
    public void stop() {
        phone.stop();
    }

    @Test
    public void exitSavesSettingsAndHistory() {
        phone.start();
        StartupTest.toScanScreen(phone);
        HistoryTest.enterCode(phone, "111");
        phone.choose("Settings");
        phone.waitFor("SettingsView");
        phone.enter("Keep history", "No");
        phone.choose("Back");
        phone.waitFor("ScanView");
        phone.choose("Exit");
        // After Exit the emulator drops the MIDlet's context, which marks that it has ended.
        phone.waitUntil("the MIDlet to end", () -> MIDletBridge.getMIDletContext(phone.midlet()) == null);
        // The restart keeps the record stores, so what was saved on exit is read again.
        phone.restart();
        StartupTest.toScanScreen(phone);
        phone.choose("Settings");
        // text() joins a field's label and selected entry, hence Keep historyNo.
        assertTrue(phone.waitFor("SettingsView").contains("Keep historyNo\n"));
        phone.choose("Back");
        phone.choose("History");
        // The entry made before the setting changed still shows after the restart.
        phone.waitFor("Short code 111");
    }

    @Test
    public void pauseClosesTheCameraAndResumeBringsTheScanScreenBack() throws Exception {
        phone.camera(Phone.qr("http://www.example.com/resumed")).start();
        StartupTest.toScanScreen(phone);
        // Waits for the camera to come up, which is when it adds Snapshot.
        phone.waitUntil("the camera's Snapshot", () -> phone.commands().contains("Snapshot"));
        MIDletAccess midlet = MIDletBridge.getMIDletAccess(phone.midlet());
        midlet.pauseApp();
        // While paused, the scan screen offers no commands.
        assertEquals(Collections.emptyList(), phone.commands());
        midlet.startApp();
        phone.choose("Snapshot");
        phone.waitFor("www.example.com/resumed");
    }
}
