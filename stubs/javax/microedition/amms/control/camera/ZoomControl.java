// Stands in for the phone's AMMS (JSR-234) ZoomControl: the members the program calls.
package javax.microedition.amms.control.camera;

import javax.microedition.media.Control;

public interface ZoomControl extends Control {
    int getMaxDigitalZoom();
    int setDigitalZoom(int level);
}
