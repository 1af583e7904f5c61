// Stands in for the phone's MMAPI VideoControl: the members the program calls.
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * Extends Control directly, unlike MMAPI's VideoControl, which extends GUIControl.
 */
public interface VideoControl extends Control {
    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);
    int getSourceWidth();
    int getSourceHeight();
    void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;
    void setDisplaySize(int width, int height) throws MediaException;
    int getDisplayWidth();
    int getDisplayHeight();
    void setDisplayLocation(int x, int y);
    void setVisible(boolean visible);
    byte[] getSnapshot(String imageType) throws MediaException;
}
