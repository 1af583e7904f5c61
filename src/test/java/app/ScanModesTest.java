/*
 * Tests scanning in each mode. A blank picture shows a message and scanning resumes after the
 * message timeout. Continuous mode decodes frames until one holds a code. Close-up turns macro
 * focus on and zooms on a K800. Optimisation decodes a large frame. Pictures are generated as PNG
 * files, and the camera's static counters and flags show what the MIDlet asked of it.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Test;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import phone.Camera;

/** Scanning a picture without a code, and the continuous, close-up and optimised scans. */
public class ScanModesTest {
    private final Phone phone = new Phone();

    @After
    public void stop() {
        phone.stop();
    }

    @Test
    public void pictureWithoutCodeShowsNoBarcodeAndScansAgainAfterMessageTimeout() throws Exception {
        // A null text gives an all-white frame.
        phone.camera(picture(null, 320, 240)).start();
        scanScreen();
        phone.choose("Snapshot");
        phone.waitFor("No barcode detected");
        // Timestamp of the message, for measuring when Snapshot comes back.
        long shown = System.currentTimeMillis();
        phone.camera(Phone.qr("http://www.example.com/again"));
        // choose() waits until Snapshot is offered again, which happens only after the message
        // times out.
        phone.choose("Snapshot");
        // The check allows 2000 ms against the 3000 ms timeout, leaving room for timing slack.
        assertTrue("scans again after General.MessageTimeout (3000 ms)", System.currentTimeMillis() - shown > 2000);
        phone.waitFor("www.example.com/again");
    }

    @Test
    public void continuousScanDecodesFramesUntilOneHoldsACode() throws Exception {
        phone.set("Setup.EnableContinuous", "yes").set("General.Manufacturer", "Nokia").set("General.Model", "6280");
        phone.camera(picture(null, 320, 240)).start();
        scanScreen();
        // Reset after the start, so only frames from the continuous scan count.
        Camera.snapshots = 0;
        scanMode("Continuous");
        // More than two snapshots without a code show that it keeps decoding frames.
        phone.waitUntil("frames without a code", () -> Camera.snapshots > 2);
        // No command is chosen; the next frame picks up the new picture and decodes it.
        phone.camera(Phone.qr("http://www.example.com/continuous"));
        phone.waitFor("www.example.com/continuous");
    }

    @Test
    public void closeUpSwitchesMacroOnAndDecodesTheCentre() throws Exception {
        phone.set("Setup.EnableCloseup", "yes").set("Setup.EnableOptimization", "yes");
        // modules of 2 pixels: halving the whole frame would lose them, its centre keeps them
        phone.camera(picture("http://www.example.com/closeup", 80, 80)).start();
        scanScreen();
        scanMode("Close-up");
        phone.waitUntil("macro focus on", () -> Camera.macro);
        // FIRE takes the close-up shot.
        phone.key(Phone.FIRE);
        phone.waitFor("www.example.com/closeup");
    }

    @Test
    public void closeUpZoomsInOnK800() throws Exception {
        phone.set("Setup.EnableCloseup", "yes").set("General.Manufacturer", "SonyEricsson").set("General.Model", "K800");
        phone.camera(Phone.qr("http://www.example.com/zoom")).start();
        scanScreen();
        scanMode("Close-up");
        phone.waitUntil("macro focus on", () -> Camera.macro);
        // A zoom factor of 2 reaches the camera as 200.
        assertEquals("General.ZoomFactor 2", 200, Camera.zoom);
        phone.key(Phone.FIRE);
        phone.waitFor("www.example.com/zoom");
    }

    @Test
    public void optimisationDecodes640x480() throws Exception {
        phone.set("Setup.EnableOptimization", "yes");
        // A full 640x480 frame with a 640x480 code.
        phone.camera(picture("http://www.example.com/large", 640, 480)).start();
        scanScreen();
        phone.choose("Snapshot");
        phone.waitFor("www.example.com/large");
    }

    private void scanScreen() {
        StartupTest.toScanScreen(phone);
    }

    /** Picks the scan mode in the settings and goes back to scanning. */
    private void scanMode(String mode) {
        phone.choose("Settings");
        phone.waitFor("Scan mode");
        Form form = (Form) phone.screen();
        for (int i = 0; i < form.size(); i++)
            if ("Scan mode".equals(form.get(i).getLabel())) {
                ChoiceGroup choice = (ChoiceGroup) form.get(i);
                for (int j = 0; j < choice.size(); j++)
                    if (choice.getString(j).equals(mode)) choice.setSelectedIndex(j, true);
            }
        // text() shows the group's selected entry, so this fails when the mode was not found.
        assertTrue(phone.text(), phone.text().contains(mode));
        phone.choose("Back");
        phone.waitFor("ScanView");
    }

    /** A white 640x480 picture with a QR Code of text (none for null), w x h large, in its centre. */
    private static File picture(String text, int w, int h) throws Exception {
        // The frame is always 640x480, and w and h size only the code in it.
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        // A new BitMatrix has no bits set, so null gives a white frame.
        BitMatrix m = text == null ? new BitMatrix(w, h) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h);
        for (int y = 0; y < 480; y++)
            for (int x = 0; x < 640; x++) {
                // Shifts into code coordinates. With w = h = 80, cx = x - 280 and cy = y - 200, so
                // the code covers x 280 to 359 and y 200 to 279.
                int cx = x - (640 - w) / 2, cy = y - (480 - h) / 2;
                // The bounds are checked before m.get, so pixels outside the code stay white.
                boolean dark = cx >= 0 && cy >= 0 && cx < w && cy < h && m.get(cx, cy);
                image.setRGB(x, y, dark ? 0 : 0xFFFFFF);
            }
        File file = File.createTempFile("camera", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file;
    }
}
