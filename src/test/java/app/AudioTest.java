/*
 * Checks the sound output: with Defaults.Audio on, a wav clip plays once on the way to the scan
 * screen and once more after a code is decoded.
 */
package app;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

import phone.MediaPlayer;

public class AudioTest {
    private final Phone phone = new Phone();

    @After
    public void stop() {
        phone.stop();
    }

    @Test
    public void introBeforeTheScanScreenAndDecodeSoundAfterAResult() throws Exception {
        phone.set("Defaults.Audio", "1").camera(Phone.qr("http://www.example.com/sound")).start();
        // Clears what was recorded before this point, so the list holds only the clips played from
        // here on.
        MediaPlayer.played.clear();
        StartupTest.toScanScreen(phone);
        assertEquals(Collections.singletonList("audio/x-wav"), MediaPlayer.played);
        phone.choose("Snapshot");
        phone.waitFor("www.example.com/sound");
        // Polled, because the decode sound can play after the result screen appears.
        phone.waitUntil("the decode sound", () -> MediaPlayer.played.equals(Arrays.asList("audio/x-wav", "audio/x-wav")));
    }
}
