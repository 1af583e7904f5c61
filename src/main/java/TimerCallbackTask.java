/*
 * Adapts a TimerCallback to a TimerTask: each run forwards to onTick with the Timer given at
 * construction, and does nothing when the callback is null.
 */
import java.util.Timer;
import java.util.TimerTask;

public class TimerCallbackTask extends TimerTask
{
    private TimerCallback callback;
    private Timer timer;

    public TimerCallbackTask(Timer timerRef, TimerCallback cb)
    {
        super();

        callback = cb;
        timer = timerRef;
    }

    public void run()
    {
        if (callback != null)
        {
            callback.onTick(timer);
        }
    }
}
