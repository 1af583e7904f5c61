/*
 * Checks that the camera goes on standby after the configured 2000 ms without a key. It must wake
 * on any key or on the Resume command, and still scan afterwards.
 */
package app;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class StandbyTest {
    private final Phone phone = new Phone();

    @After
    public void stop() {
        phone.stop();
    }

    private void awake() {
        // Awake means Snapshot is offered again and Resume is gone.
        phone.waitUntil("the camera back", () -> phone.commands().contains("Snapshot") && !phone.commands().contains("Resume"));
    }

    @Test
    public void standbyAfterTimeoutWithoutKeyThenResumeOnKeyOrCommand() throws Exception {
        phone.set("General.StandbyTimeout", "2000").camera(Phone.qr("http://www.example.com/awake")).start();
        long start = System.currentTimeMillis();
        StartupTest.toScanScreen(phone);
        phone.waitFor("Camera on standby");
        assertTrue(System.currentTimeMillis() - start >= 2000);
        // Any key wakes the camera; here it is the digit 5.
        phone.key('5');
        awake();
        phone.waitFor("Camera on standby");
        phone.choose("Resume");
        awake();
        phone.choose("Snapshot");
        phone.waitFor("www.example.com/awake");
    }
}
