/*
 * Switches to the results view on its own thread and clears busy.
 */
package app.barcode;

class ShowResultsThread extends Thread {

    public synchronized void run ()
    {
        BarCodeDecoder.getInstance().setView("ResultsView");
        BarCodeDecoder.setBusy(BarCodeDecoder.getInstance(), false);
    }
}
