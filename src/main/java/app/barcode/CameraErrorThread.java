/*
 * Runs on its own thread to replace the current view with a three-second camera-unavailable alert
 * followed by the results view, and exits the app if any of that throws. Afterwards it clears the
 * decoder's busy flag when an instance still exists.
 */
package app.barcode;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

class CameraErrorThread extends Thread {

    public synchronized void run ()
    {
        try
        {
            BarCodeDecoder.getInstance().closeView();
            BarCodeDecoder.setAlert(BarCodeDecoder.getInstance(), new Alert(Language.translate("STR_APP_CAPTION"), Language.translate("STR_ERROR_CAMERA_NOT_AVAILABLE"),null,AlertType.ERROR));
            BarCodeDecoder.getAlert(BarCodeDecoder.getInstance()).setTimeout(3000);
            BarCodeDecoder.getInstance().setView("ResultsView");
        }
        catch (Throwable t)
        {
            BarCodeDecoder.exitApp ();
        }
        if (BarCodeDecoder.getInstance() != null) BarCodeDecoder.setBusy(BarCodeDecoder.getInstance(), false);
    }
}
