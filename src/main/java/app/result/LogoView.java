package app.result;

import app.barcode.BarCodeDecoder;
import app.barcode.Language;
import app.barcode.TimerCallbackTask;
import app.barcode.TimerListener;
import app.barcode.VideoDisplay;

import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// LogoView is a ViewPage that displays the application logo
//  for the specified amount of time before taking an action.
public class LogoView extends Canvas implements CommandListener, TimerListener, ViewPage
{
	public final String getViewName()
	{
		return "LogoView";
	}

	// These variables are used for the application logo.
	private Player player = null;
	private VideoDisplay animation = null;
	private Image image = null;

	// These variables track the display timeout.
	private Timer timer = null;
	private TimerCallbackTask timeoutTask = null;

	// These variables track the location and status of the Skip command.
	//  This command is only shown if isNokiaDevice is set.
	private Command skipCommand = null;
	/**
	 * Set only by clearToEnd; before that, keys and timer expiry are only recorded.
	 */
	private boolean started = false;
	/**
	 * Records expiry before clearToEnd so it can report it to the caller.
	 */
	private boolean timedOut = false;
	/**
	 * A 0 key pressed before start is kept here and served by clearToEnd and onTimer.
	 */
	private boolean debugRequested = false;
	/**
	 * Keeps onLogoDone and startDeviceDebug from running a second time.
	 */
	private boolean finished = false;

	// The LogoView constructor shows itself on the display.
	public LogoView(Alert otherScreen, Display display)
	{
		// The alert is shown first and this canvas follows when it is dismissed.
		if (otherScreen != null)
		{
			display.setCurrent(otherScreen, this);
			if (ScanView.skipBranches)
				display.setCurrent(this);
		}
		else
			display.setCurrent(this);
	}

	// The Open command starts displaying the logo file for
	//  the desired length of time.  If it returns false,
	//  then the calling class should start the next page immediately.
	public synchronized boolean open(String filename_gif, String filename_jpg, int duration)
	{
		// Releases any player and timer left from an earlier open.
		reset();
		try
		{
			try
			{
				// Load the specified logo file.
				player = Manager.createPlayer(getClass().getResourceAsStream(filename_gif), "image/gif");
				player.realize();
				animation = new VideoDisplay(player, getWidth(), getHeight(), false, this);
				animation.setVisible(true);
				// A loop count of -1 repeats the GIF until reset stops the player.
				player.setLoopCount(-1);
				player.start();
			}
			catch (Throwable ex)
			{
				System.out.println("LogoView.Open1: " + ex);

				// There was a problem loading the logo;
				// display a backup logo instead.
				InputStream stream = getClass().getResourceAsStream(filename_jpg);
				byte logo[] = BarCodeDecoder.readToEnd(stream);
				stream.close();
				image = Image.createImage(logo, 0, logo.length);
				repaint();
			}

			// Start the timer for duration and return.
			timer = new Timer();
			timeoutTask = new TimerCallbackTask(timer, this);
			timer.schedule(timeoutTask, duration);
		}
		catch (Throwable ex)
		{
			System.out.println("LogoView.Open2: " + ex);
			reset();
			return false;
		}

		return true;
	}
	
	// Reset closes the logo media and the timer.
	public synchronized void reset()
	{
		// Each resource is cleared after release, so a second reset does nothing.
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		if (timeoutTask != null)
		{
			timeoutTask.cancel();
			timeoutTask = null;
		}
		if (player != null)
		{
			try {
				// A failed stop is ignored so the player is still closed.
				player.stop();
			} catch (Throwable ex) {
				// Failures while stopping the player are ignored.
			}
			player.close();
			player = null;
		}
		if (animation != null)
			animation = null;
	}

	// The Paint command is called whenever the system has determined
	//  that the screen needs to be updated.
	public void paint(Graphics g)
	{
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (image != null)
			g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
	}

	// The KeyPressed command is called whenever the user
	//  presses a key on the device keypad or keyboard.
	// We're interested in three cases:
	// 1. If the user presses End, we exit the application.
	// 2. If the user presses Fire, we finish the logo.
	// 3. If the user presses 0, we go to the debug menu.
	public synchronized void keyPressed(int keyCode)
	{
		String keyName;
		int gameAction;

		// determine the code for the key
		try {
			keyName = getKeyName(keyCode);
		} catch (Throwable ex) {
			keyName = "Exception";
		}
		try {
			gameAction = getGameAction(keyCode);
		} catch (Throwable ex) {
			gameAction = -9999;
		}

		// If the user pressed End, then exit the application if allowed.
		if ((keyName.equals("END")) ||
			(keyCode == -11))
		{
			// End is ignored until started and while a debug request is pending.
			if ((!started) ||
				(debugRequested))
				return;
			reset();
			BarCodeDecoder.exitApp();
			// With skipBranches set, the key also goes through the checks below.
			if (!ScanView.skipBranches)
				return;
		}
		
		// If the user pressed Fire, then finish the logo if allowed.
		if ((keyName.equals("SELECT")) ||
			(gameAction == Canvas.FIRE) ||
			(keyCode == -5))
		{
			if ((!started) ||
				(debugRequested) ||
				(finished))
				return;
			reset();
			BarCodeDecoder.onLogoDone();
			finished = true;
			if (!ScanView.skipBranches)
				return;
		}

		// If the user pressed 0, then go to the debug menu now,
		//  or remember the request for later.
		if ((keyName.equals("0")) ||
			(keyCode == Canvas.KEY_NUM0))
		{
			// Before start, or once finished, 0 only sets debugRequested.
			if ((started) &&
				(!finished))
			{
				reset();
				BarCodeDecoder.startDeviceDebug();
				finished = true;
				if (!ScanView.skipBranches)
					return;
			}
			debugRequested = true;
		}
	}

	// The OnTimer method is called when the timer expires.
	//  The callbacks are only made once the view has been started.
	public synchronized void onTimer(Timer t)
	{
		// Set even before start so clearToEnd can return true.
		timedOut = true;

		if (t != null)
		{
			t.cancel();
		}
		if (timeoutTask != null)
		{
			timeoutTask.cancel();
			timeoutTask = null;
		}
		
		// Before start, expiry does nothing more; clearToEnd reports it instead.
		if ((started) &&
			(!finished))
		{
			reset();
			// A pending debug request replaces onLogoDone, unless skipBranches is set, when both
			// run.
			if (debugRequested)
			{
				BarCodeDecoder.startDeviceDebug();
				if (ScanView.skipBranches)
					BarCodeDecoder.onLogoDone();
			}
			else
				BarCodeDecoder.onLogoDone();
			finished = true;
		}
	}

	// The ClearToEnd method marks the view as started, so that later timer
	//  and key events take effect.  It returns true if the timeout has already passed.
	//  This method also adds the Skip command if allowed.
	public synchronized boolean clearToEnd()
	{
		started = true;
		
		// A pending debug request is served through a 100 ms timer so onTimer calls
		// startDeviceDebug; false tells the caller to wait.
		if (debugRequested)
		{
			timer = new Timer();
			timeoutTask = new TimerCallbackTask(timer, this);
			timer.schedule(timeoutTask, 100L);
			return false;
		}
		
		// Timeout already passed: the caller moves on itself and no Skip command is added.
		if (timedOut)
			return true;

		try {
			skipCommand = new Command(Language.translate("STR_MENU_SKIP"), Command.ITEM, 1);
			setCommandListener(this);
			// Skip appears only when the session allows it; failures here are logged and ignored.
			if (BarCodeDecoder.session.isNokiaDevice)
				addCommand(skipCommand);
		} catch (Throwable ex) {
			 System.out.println("LogoView.ClearToEnd: " + ex);
		}
		
		return false;
	}
	
	// The CommandAction method is called whenever the user
	//  selects a command from the options menu.
	public synchronized void commandAction(Command c, Displayable s)
	{
		// If the Skip item was pressed, proceed directly to the application.
		if ((s == this) &&
			(c == skipCommand) &&
			(started) &&
			(!debugRequested) &&
			(!finished))
		{
			reset();
			BarCodeDecoder.onLogoDone();
			finished = true;
		}
	}
}
