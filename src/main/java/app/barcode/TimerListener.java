/*
 * Callback that receives the Timer whose scheduled task has fired.
 */
package app.barcode;

import java.util.Timer;

public interface TimerListener {
    void onTimer (Timer timer);
}
