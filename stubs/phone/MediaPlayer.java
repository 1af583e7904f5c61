// Stands in for the phone's media playback: the stream is read and nothing is played; on start
// the listeners hear STARTED and, a short sound's length later, END_OF_MEDIA (or ERROR for an
// unreadable stream) on another thread, as a phone's player reports them. What was started is
// kept in played, for a test to see, and printed.
package phone;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Control;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class MediaPlayer implements Player {
    /** The content types of the players started, oldest first. */
    public static final Vector played = new Vector();
    private final Vector listeners = new Vector();
    private boolean unreadable;
    private int state = UNREALIZED;
    private String type = "";

    MediaPlayer() {
    }

    public MediaPlayer(InputStream stream, String type) {
        this.type = type;
        try {
            byte[] buffer = new byte[4096];
            while (stream.read(buffer) > 0) ;
            stream.close();
        } catch (Exception e) {
            unreadable = true;
        }
    }

    public void start() {
        state = STARTED;
        played.addElement(type);
        System.out.println("Media: playing " + type);
        new Thread() {
            public void run() {
                if (unreadable) report(PlayerListener.ERROR, null);
                else {
                    report(PlayerListener.STARTED, new Long(0));
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                    report(PlayerListener.END_OF_MEDIA, new Long(0));
                }
            }
        }.start();
    }

    void report(String event, Object data) {
        for (int i = 0; i < listeners.size(); i++)
            ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, data);
    }

    public void realize() { if (state == UNREALIZED) state = REALIZED; }
    public void prefetch() { realize(); }
    public void stop() { if (state == STARTED) state = PREFETCHED; }
    public void deallocate() { }
    public void close() { state = CLOSED; }
    public long setMediaTime(long now) { return 0; }
    public long getMediaTime() { return 0; }
    public int getState() { return state; }
    public long getDuration() { return 0; }
    public String getContentType() { return ""; }
    public void setLoopCount(int count) { }
    public void addPlayerListener(PlayerListener listener) { listeners.addElement(listener); }
    public void removePlayerListener(PlayerListener listener) { listeners.removeElement(listener); }
    public Control[] getControls() { return new Control[0]; }
    public Control getControl(String type) { return null; }
}
