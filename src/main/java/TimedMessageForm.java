/*
 * Shows a message form that can close by itself after a timeout and, on closing, restores the
 * screen that was current when it was built and reports its parameter to a StringCallback.
 * showMessage first dismisses anything pending, then appends the text and optionally starts a
 * one-shot Timer whose tick calls dismiss. dismiss can be reached from the OK command, from onTick
 * on the timer thread and from showMessage, so both are synchronized. The dismissed flag makes
 * sure the restore and the callback happen once per message.
 */
import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class TimedMessageForm extends Form implements CommandListener, TimerCallback {
	private StringCallback m_listener = null;
	private Display m_display = null;
	/**
	 * Captured before this form becomes current, so dismiss can switch back to it.
	 */
	private Displayable m_previous = null;
	/**
	 * Starts true so a dismiss before the first message neither restores a screen nor calls the
	 * listener.
	 */
	private boolean m_dismissed = true;
	private Timer m_timer = null;
	private TimerCallbackTask m_timer_task = null;
	private String m_param;
	private final Command m_ok_command;
	private final Command m_input_command = new Command(ResourceTable.decodeName(strings[0]), Command.SCREEN, 2);
	private TextField m_input_field = null;
	private static String[] strings = {
		decode(toChars("")), decode(toChars("")), 
		decode(toChars("")), decode(toChars(""))
	};

	public TimedMessageForm(String label, Display display, StringCallback listener, String param) {
		super(ResourceTable.decodeName(strings[1]));
		m_display = display;
		m_listener = listener;
		m_param = param;
		m_ok_command = new Command(label, Command.BACK, 1);
		addCommand(m_ok_command);
		setCommandListener(this);
		m_previous = display.getCurrent();
		display.setCurrent( this);
	}

	public synchronized boolean showMessage(String message, int timeout){
		// Cancels any earlier timer and closes an earlier message before the new one starts.
		dismiss();
		try{
			append(message);
			// A timeout of zero or less leaves the message up until OK is chosen.
			if (timeout > 0) {
				m_timer = new Timer();
				m_timer_task = new TimerCallbackTask( m_timer, this);
				m_timer.schedule(m_timer_task, timeout);
			}
			// Set only after append and scheduling succeed; on failure the form stays marked
			// dismissed and false is returned.
			m_dismissed = false;
			return true;
		}
		catch(Throwable t){
			System.out.println(strings[2] + t);
		}
		return false;
	}

	public synchronized void dismiss() {
		try {
			if (m_timer != null) {
				m_timer.cancel();
				m_timer = null;
			}
			if (!m_dismissed) {
				if(m_previous != null)
					m_display.setCurrent(m_previous);
				// Marked before the listener runs, so a dismiss called again from the callback
				// does not notify a second time.
				m_dismissed = true;
				if(m_listener != null)
					m_listener.onMessage(m_param);
			}
		}
		catch(Throwable t){
			System.out.println(strings[3] + t);
		}
	}

	public void commandAction(javax.microedition.lcdui.Command command,
                                                                          Displayable displayable) {
		if (displayable != this) {
			return;
		}
		if (command == m_ok_command) {
			dismiss();
			// With debugLevel 0 the OK command stops here.
			if (ScanCanvas.debugLevel == 0)
				return;
		}
		if(command == m_input_command){
			if(m_input_field != null){
				BarCodeDecoder.retryFetch(m_input_field.getString());
			}
		}
	}

	public void onTick(Timer t) {
		dismiss();
	}

	private static char[] toChars(String s) {
		// strings of two or more characters are only masked by the position key
		char[] chars = s.toCharArray();
		int length;
		do {
			length = chars.length;
			if (length >= 2) {
				return chars;
			}
		} while (length == 0);
		// A one-character input is first XORed with 0x56.
		chars[0] ^= 0x56;
		return chars;
	}

	private static String decode(char[] chars) {
		int i = 0;
		do {
			int key;
			switch (i % 5) {
			case 0:
				key = 59;
				break;
			case 1:
				key = 10;
				break;
			case 2:
				key = 18;
				break;
			case 3:
				key = 15;
				break;
			default:
				key = 86;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

}
