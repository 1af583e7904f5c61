/*
 * Drives the debug upload end to end. send() starts the phone in debug mode with a QR picture,
 * scans it and sends the frame with a typed description. The tests then read what the static
 * UploadServer received, or the failure message when the server was stopped before the send.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

import phone.UploadServer;

/** The debug image upload: "Send Bmp OTA" in debug mode sends the last frame to the upload server. */
public class UploadTest {
    private final Phone phone = new Phone();

    @After
    public void stop() {
        phone.stop();
    }

    @Test
    public void sendBmpOtaPostsTheFrameItsDescriptionAndTheModel() throws Exception {
        UploadServer.start();
        File picture = Phone.qr("http://www.example.com/debug");
        send(picture);
        phone.waitFor("BMP sent!");
        assertEquals("blurry", UploadServer.description);
        assertEquals("MICROEMULATOR-2.0", UploadServer.model);
        // The uploaded frame must be byte for byte the picture file fed to the camera.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), UploadServer.frame);
    }

    @Test
    public void withTheServerDownTheUploadFails() throws Exception {
        UploadServer.start();
        // Starting and then stopping the server leaves it down, so the send must end in the
        // failure message.
        UploadServer.stop();
        send(Phone.qr("http://www.example.com/debug"));
        phone.waitFor("Failed sending bmp ota");
    }

    /** Scans the picture in debug mode, then sends its frame described as "blurry". */
    private void send(File picture) {
        phone.set("Setup.Debug", "yes").camera(picture).start();
        phone.waitFor("LogoView");
        phone.key(Phone.FIRE);
        phone.choose("Skip");
        phone.choose("Snapshot");
        phone.waitFor("www.example.com/debug");
        phone.choose("Send Bmp OTA");
        phone.waitFor("Please enter a short description for the image");
        phone.type("blurry");
        phone.choose("Send");
    }
}
