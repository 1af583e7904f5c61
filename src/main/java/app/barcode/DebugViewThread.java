/*
 * Switches to the debug view on its own thread and clears the busy flag. If that throws, it clears
 * busy when an instance exists and restarts scanning.
 */
package app.barcode;

class DebugViewThread extends Thread {

    public synchronized void run ()
    {
        try
        {
            BarCodeDecoder.getInstance().setView("DebugView");
            BarCodeDecoder.setBusy(BarCodeDecoder.getInstance(), false);
        }
        catch (Throwable t)
        {
            System.out.println("BarCodeDecoder.OnFrameCaptured.Run0: " + t);
            if (BarCodeDecoder.getInstance() != null) BarCodeDecoder.setBusy(BarCodeDecoder.getInstance(), false);
            BarCodeDecoder.restartScan ();
        }
    }
}
