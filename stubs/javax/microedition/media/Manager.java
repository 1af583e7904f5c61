// Stands in for the phone's MMAPI: its camera and its media playback.
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

public final class Manager {

    /** "capture://video" and "capture://image" open the camera. */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (!locator.startsWith("capture://")) throw new MediaException("no player for " + locator);
        return new phone.Camera();
    }

    /** Audio and GIF animations: the stream is consumed, nothing is shown or heard. */
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        return new phone.MediaPlayer(stream, type);
    }
}
