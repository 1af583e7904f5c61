/*
 * Adapts a TimerTask to a TimerListener: each run passes the Timer it was built with to onTimer,
 * and does nothing when no listener was given.
 */
package app.barcode;

import java.util.Timer;
import java.util.TimerTask;

public class TimerCallbackTask extends TimerTask {
    private TimerListener callback;
    private Timer timer;
        
    public TimerCallbackTask (Timer timer, TimerListener callback) {
        this.callback = callback;
        this.timer = timer;
    }

    public void run () {
        if (callback != null) callback.onTimer (timer);
    }
}
