/*
 * Callback run when a timer fires, receiving the Timer that ran it.
 */
import java.util.Timer;

public interface TimerCallback
{
    void onTick(Timer timer);
}
