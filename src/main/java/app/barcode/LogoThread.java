/*
 * Switches to the logo view on its own thread and tells that view to clear to the end only when
 * the switch succeeds. Then it clears busy.
 */
package app.barcode;

import app.result.LogoView;

class LogoThread extends Thread {

    public synchronized void run ()
    {
        if (BarCodeDecoder.getInstance().setView("LogoView")) ((LogoView)BarCodeDecoder.getView(BarCodeDecoder.getInstance())).clearToEnd();
        if (BarCodeDecoder.getInstance() != null) BarCodeDecoder.setBusy(BarCodeDecoder.getInstance(), false);
    }
}
