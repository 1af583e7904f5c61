/*
 * A form that takes over the display as soon as it is built and remembers the screen it replaced.
 * show() appends a text and can arm a one-shot timer. dismiss(), reached through the Back command
 * or the timer, cancels the timer, restores the remembered screen and calls the listener with
 * callbackData. The closed flag makes that restore and callback happen once per show.
 */
package app.result;

import app.barcode.Language;
import app.barcode.BarCodeDecoder;
import app.barcode.TimerCallbackTask;
import app.barcode.TimerListener;

import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class PopupForm extends Form implements CommandListener, TimerListener {
    private ResultListener callback = null;
    private Display display = null;
    private Displayable previous = null;
    /**
     * Starts true, so a dismiss before any successful show only cancels the timer and neither
     * restores a screen nor calls back.
     */
    private boolean closed = true;
    private Timer timer = null;
    private TimerCallbackTask timerTask = null;
    private String callbackData;
    private Command dismissCommand = null;
    private final Command copyCommand = new Command(Language.translate("STR_MENU_COPY"), Command.SCREEN, 2);
    private TextField textField = null;

    public PopupForm(String dismissCaption, Display d, ResultListener callback, String callbackData) {
        super(Language.translate("STR_APP_CAPTION"));
        display = d;
        this.callback = callback;
        this.callbackData = callbackData;
        dismissCommand = new Command(dismissCaption, Command.BACK, 1);
        addCommand(dismissCommand);
        setCommandListener(this);
        // The current screen is read before setCurrent(this); in the other order the form would
        // remember itself.
        previous = d.getCurrent();
        d.setCurrent(this);
    }

    /**
     * dismiss() runs first, which cancels any earlier timer and, if the popup was open, restores
     * the previous screen and fires the callback. The text is appended, so earlier text stays on
     * the form. For example, delayMs 3000 closes the popup after three seconds through onTimer; 0
     * or a negative value keeps it open until dismissed.
     */
    public synchronized boolean show(String text, int delayMs) {
        dismiss();
        boolean success = false;
        try {
            append(text);
            if (delayMs > 0) {
                timer = new Timer();
                timerTask = new TimerCallbackTask(timer, this);
                timer.schedule(timerTask, delayMs);
            }
            success = true;
            // closed is cleared only after every step succeeded, so a failed show leaves a later
            // dismiss with nothing to restore.
            closed = false;
        } catch (Throwable t) {
            System.out.println("Popup.Open: " + t);
        }
        return success;
    }

    public synchronized void dismiss() {
        try {
            // The timer is cancelled even when the popup is already closed.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (!closed) {
                if (previous != null) {
                    display.setCurrent(previous);
                }
                closed = true;
                if (callback != null) {
                    callback.parse(callbackData);
                }
            }
        } catch (Throwable t) {
            System.out.println("Popup.Close: " + t);
        }
    }

    public void commandAction(Command c, Displayable d) {
        // Ignores commands raised for any other displayable.
        if (d != this) {
            return;
        }
        if (c == dismissCommand) {
            dismiss();
        }
        if (c == copyCommand && textField != null) {
            BarCodeDecoder.copyToClipboard(textField.getString());
        }
    }

    /**
     * Runs on the timer's thread; dismiss() is synchronized with show().
     */
    public void onTimer(Timer timer) {
        dismiss();
    }
}
