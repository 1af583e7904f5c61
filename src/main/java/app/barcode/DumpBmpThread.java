/*
 * Uploads the last captured frame, with the decoder's dumpText as a hint and the device model. It
 * then shows a three-second alert saying whether the frame was sent and returns to the previous
 * screen.
 */
package app.barcode;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

class DumpBmpThread extends Thread
{
    public synchronized void run ()
    {
        boolean isSent = false;
        try {
            // With no frame data or a failed upload, isSent stays false and the failure alert
            // appears. Closing the view, the alert, the busy reset and the return run whether or
            // not the upload threw.
            if (BarCodeDecoder.getFrameData(BarCodeDecoder.getInstance()) != null) {
                byte[] data = BarCodeDecoder.getFrameData(BarCodeDecoder.getInstance());
                String hint = BarCodeDecoder.getInstance().dumpText;
                isSent = ImageUploader.upload(data,hint,BarCodeDecoder.session.deviceModel);
            }
        } catch (Throwable t) {
            System.out.println("DumpBmp1: " + t);
        }
        BarCodeDecoder.getInstance().closeView();
        BarCodeDecoder.setAlert(BarCodeDecoder.getInstance(), new Alert(Language.translate("STR_APP_CAPTION"), isSent ? "BMP sent!" : "Failed sending bmp ota", null, AlertType.ERROR));
        BarCodeDecoder.getAlert(BarCodeDecoder.getInstance()).setTimeout(3000);
        BarCodeDecoder.setBusy(BarCodeDecoder.getInstance(), false);
        BarCodeDecoder.returnToPrevious();
    }

}
