/*
 * Shows the results view, plays the sound named by the Audio.Decode setting and clears busy. If
 * any step throws, busy is still cleared and scanning restarts.
 */
package app.barcode;

class ResultsThread extends Thread {

    public synchronized void run ()
    {
        try {
            BarCodeDecoder.getInstance().setView("ResultsView");
            BarCodeDecoder.getInstance().playAudio(BarCodeDecoder.getSetting("Audio.Decode"));
            BarCodeDecoder.setBusy(BarCodeDecoder.getInstance(), false);
        } catch (Throwable t) {
            System.out.println("BarCodeDecoder.OnFrameCaptured.Run1: " + t);
            BarCodeDecoder.setBusy(BarCodeDecoder.getInstance(), false);
            System.out.println("disable best resoultion31");
            BarCodeDecoder.restartScan();
        }
    }
}
