// Stands in for the phone's AMMS (JSR-234) FocusControl: the members the program calls.
package javax.microedition.amms.control.camera;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface FocusControl extends Control {
    boolean isMacroSupported();
    void setMacro(boolean enable) throws MediaException;
    boolean isAutoFocusSupported();
    int setFocus(int distance) throws MediaException;
}
