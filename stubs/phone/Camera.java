// Stands in for the phone's camera: its snapshot is the picture file that the system property
// camera.picture names, and it has the video, focus and zoom controls the program asks for.
package phone;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.amms.control.camera.FocusControl;
import javax.microedition.amms.control.camera.ZoomControl;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VideoControl;

public class Camera extends MediaPlayer implements VideoControl, FocusControl, ZoomControl {
    /** For a test: the snapshots taken, the image type the last one was asked in (null: the camera's
     * own), and whether macro focus and zoom are on now. */
    public static volatile int snapshots;
    public static volatile String snapshotType;
    public static volatile boolean macro;
    public static volatile int zoom = 100;
    private int width = 640, height = 480;

    public void start() { }

    /** As a phone answers (JSR-135): a name without a package is one of javax.microedition.media.control. */
    public Control getControl(String type) {
        if (type.indexOf('.') < 0) type = "javax.microedition.media.control." + type;
        return type.equals("javax.microedition.media.control.VideoControl")
                || type.equals("javax.microedition.amms.control.camera.FocusControl")
                || type.equals("javax.microedition.amms.control.camera.ZoomControl") ? this : null;
    }

    public byte[] getSnapshot(String imageType) throws MediaException {
        snapshotType = imageType;
        String picture = System.getProperty("camera.picture");
        snapshots++;
        try {
            return Files.readAllBytes(new File(picture).toPath());
        } catch (Exception e) {
            throw new MediaException("camera sees nothing: camera.picture=" + picture);
        }
    }

    public Object initDisplayMode(int mode, Object arg) { return null; }
    public int getSourceWidth() { return 640; }
    public int getSourceHeight() { return 480; }
    public void setDisplayFullScreen(boolean fullScreenMode) { }
    public void setDisplaySize(int width, int height) { this.width = width; this.height = height; }
    public int getDisplayWidth() { return width; }
    public int getDisplayHeight() { return height; }
    public void setDisplayLocation(int x, int y) { }
    public void setVisible(boolean visible) { }

    public boolean isMacroSupported() { return true; }
    public void setMacro(boolean enable) { macro = enable; System.out.println("Camera: macro " + (enable ? "on" : "off")); }
    public boolean isAutoFocusSupported() { return true; }
    public int setFocus(int distance) { System.out.println("Camera: focus " + distance); return distance; }
    public int getMaxDigitalZoom() { return 400; }
    public int setDigitalZoom(int level) { zoom = level; System.out.println("Camera: zoom " + level); return level; }
}
