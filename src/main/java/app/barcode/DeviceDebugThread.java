/*
 * Closes the current view and opens the device-debug view on its own thread, and turns debug mode
 * on only when setView reports success. Any exception exits the app, and busy is cleared
 * afterwards.
 */
package app.barcode;

class DeviceDebugThread extends Thread {

    public synchronized void run ()
    {
        try
        {
            BarCodeDecoder.getInstance().closeView();
            if (BarCodeDecoder.getInstance().setView("DeviceDebugView")) BarCodeDecoder.setDebug(BarCodeDecoder.getInstance(), true);
        }
        catch (Throwable t)
        {
            System.out.println("StartDeviceDebug.Run1: " + t);
            BarCodeDecoder.exitApp ();
        }
        if (BarCodeDecoder.getInstance() != null) BarCodeDecoder.setBusy(BarCodeDecoder.getInstance(), false);
    }
}
