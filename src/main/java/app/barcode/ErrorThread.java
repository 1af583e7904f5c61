/*
 * Closes the current view, shows the decoder's current error text in a three-second error alert,
 * and switches to the results view, all on its own thread. If any of this throws, the app exits,
 * and busy is cleared while an instance remains.
 */
package app.barcode;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

class ErrorThread extends Thread {

    public synchronized void run ()
    {
        try
        {
            BarCodeDecoder.getInstance().closeView();
            BarCodeDecoder.setAlert(BarCodeDecoder.getInstance(), new Alert(Language.translate("STR_APP_CAPTION"), BarCodeDecoder.getErrorText(BarCodeDecoder.getInstance()),null,AlertType.ERROR));
            BarCodeDecoder.getAlert(BarCodeDecoder.getInstance()).setTimeout(3000);
            BarCodeDecoder.getInstance().setView("ResultsView");
        }
        catch (Throwable t)
        {
            System.out.println("OnError.Run1: " + t);
            BarCodeDecoder.exitApp ();
        }
        if (BarCodeDecoder.getInstance() != null) BarCodeDecoder.setBusy(BarCodeDecoder.getInstance(), false);
    }
}
