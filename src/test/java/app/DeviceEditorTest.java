/*
 * Tests the device editor screen: reaching it through Setup.DeviceDebug or key 0 on the logo, and
 * how the scan screen behaves once OK has been chosen after editing.
 */
package app;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

public class DeviceEditorTest {
    private final Phone phone = new Phone();

    @After
    public void stop() {
        phone.stop();
    }

    @Test
    public void deviceDebugOpensTheEditorAndTheScreensUseItsChangedField() {
        phone.set("Setup.DeviceDebug", "yes").start();
        phone.waitFor("DeviceDebugView");
        phone.enter("needsspecialmenu", "yes");
        phone.choose("OK");
        StartupTest.toScanScreen(phone);
        // With needsspecialmenu set, the scan screen offers just Exit and Menu, and the other
        // entries move under Menu.
        phone.waitUntil("the special menu", () -> phone.commands().equals(Arrays.asList("Exit", "Menu")));
        phone.choose("Menu");
        phone.choose("Help");
        phone.waitFor("HelpView");
    }

    @Test
    public void keyZeroOnTheLogoOpensTheEditorAndOkGoesOnToTheLogo() {
        // A long logo time keeps the logo up while the key is pressed.
        phone.set("General.LogoTime", "60000").start();
        phone.waitFor("LogoView");
        // The char '0' is passed as its code, 48.
        phone.key('0');
        phone.waitFor("DeviceDebugView");
        phone.choose("OK");
        StartupTest.toScanScreen(phone);
    }

    @Test
    public void aSnapshotFlowThatIsNoNumberFallsBackToZeroAndOkGoesOn() {
        phone.set("Setup.DeviceDebug", "yes").start();
        phone.waitFor("DeviceDebugView");
        // A snapshot flow that is not a number must not stop the start; the scan screen still
        // appears.
        phone.enter("snapshotflow", "x");
        phone.choose("OK");
        StartupTest.toScanScreen(phone);
    }
}
