/*
 * Hands one parsed barcode to ActionDispatcher away from the calling thread and logs any failure.
 * Then it clears the decoder's busy flag if an instance exists.
 */
package app.barcode;

import barcode.model.ParsedBarCode;

class DecodeThread extends Thread {

    private final ParsedBarCode result;

    DecodeThread (ParsedBarCode result)
    {
        this.result = result;
    }

    public synchronized void run ()
    {
        try
        {
            ActionDispatcher.dispatch(result);
        }
        catch (Throwable t)
        {
            System.out.println("BarCodeDecoder.OnExcute1: " + t);
        }
        if (BarCodeDecoder.getInstance() != null) BarCodeDecoder.setBusy(BarCodeDecoder.getInstance(), false);
    }
}
