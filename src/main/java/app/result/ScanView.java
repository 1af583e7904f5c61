/*
 * Shows a camera or animated-GIF feed on a canvas, captures barcode frames and plays a scan-line
 * animation while a frame is processed. startFromResource or a wake schedules startScanning, which
 * resets state, calls openCamera, adds the commands and then starts a continuous worker or waits
 * for a snapshot key or command. Every timer calls back into onTimer, which tells the timers apart
 * by comparing the firing Timer with each field. The player, VideoDisplay, camera controller and
 * timerLock are static and shared by all instances. Per-view state changes under the instance
 * monitor, and the standby and wake timers also change under timerLock. Worker threads reach
 * private fields through the static accessors at the end.
 */
package app.result;

import app.barcode.BarCodeDecoder;
import app.barcode.CameraController;
import app.barcode.Language;
import app.barcode.TimerCallbackTask;
import app.barcode.TimerListener;
import app.barcode.VideoDisplay;

import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Acts as its own CommandListener for both the canvas and the menu List, and as the PlayerListener
 * and TimerListener for everything it creates.
 */
public class ScanView
extends Canvas
implements CommandListener, PlayerListener, TimerListener, ViewPage
{
	/**
	 * Places each drawn string with its bottom edge and horizontal centre on the given point.
	 */
	private final int textAnchor;

	/**
	 * Shared by all instances: one player, display and camera controller per process, reused across
	 * opens in camera mode 1.
	 */
	private static Player activePlayer;
	/**
	 * Created at the first open with this canvas's size. Later opens only toggle its visibility
	 * until a mode 0 close sets it back to null.
	 */
	private static VideoDisplay scanner;
	// Never set: false keeps every view on its normal path, as BarCodeDecoder.guard at 0 does.
	static boolean skipBranches = false;

	/**
	 * Holds the snapshot or continuous thread. resetScan joins it unless resetScan is running on
	 * that same thread.
	 */
	private Thread worker;

	/**
	 * Scheduled for exitTimeout ms once the camera opens. While it is non-null the END key is
	 * ignored, and when it fires onTimer only cancels it.
	 */
	private Timer exitTimer;
	private TimerCallbackTask exitTask;

	/**
	 * One-shot 1 ms timer, so that startScanning runs on a timer thread rather than on the caller
	 * of startFromResource.
	 */
	private Timer startTimer;
	private TimerCallbackTask startTask;

	/**
	 * Set only through setRestartTimer. When it fires, startScanning runs again, and
	 * BarCodeDecoder.restartScan is called if that fails.
	 */
	private Timer restartTimer;
	private TimerCallbackTask restartTask;

	/**
	 * Fires every 33 ms while a snapshot is being processed and moves the scan lines one step per
	 * tick.
	 */
	private Timer animTimer;
	private TimerCallbackTask animTask;

	/**
	 * Fires after standbyTimeout ms with no key press. keyPressed starts its countdown again on
	 * each key.
	 */
	private Timer standbyTimer;
	private TimerCallbackTask standbyTask;

	/**
	 * 1 ms one-shot that restarts scanning after standby, a resume command or showNotify.
	 */
	private Timer wakeTimer;
	private TimerCallbackTask wakeTask;

	/**
	 * Gives autofocus 3000 ms before the snapshot is taken.
	 */
	private Timer delayTimer;
	private TimerCallbackTask delayTask;

	/**
	 * Written before the monitor is taken, so worker loops and the row loop in createSnapImage can
	 * see it without locking and stop early. resetScan clears it again at its end.
	 */
	private volatile boolean stopping;
	/**
	 * Scaled copy of the captured frame that paint centres on screen. pendingImage is written by
	 * workers through setPendingImage.
	 */
	private Image snapImage;
	private Image pendingImage;
	/**
	 * Together with snapDelayed, makes scheduleSnapshot ignore a second request until resetScan
	 * clears both flags.
	 */
	private boolean snapping;
	private boolean snapDelayed;
	private String message;

	/**
	 * Offsets from the canvas centre of the horizontal and vertical scan lines. Direction flags
	 * decide the sign of each step.
	 */
	private int offsetY;
	private boolean movingDown;

	private int offsetX;
	private boolean movingRight;

	/**
	 * Pixels moved per animation frame, which is also the thickness of each scan line. margin is
	 * the gap between the image and its frame.
	 */
	private final int stepX;
	private final int stepY;
	private final int margin;

	private boolean animating;

	/**
	 * Picks the starting directions of the scan lines on each resetScan.
	 */
	private Random random;
	
	private String resourceName;

	/**
	 * True while openCamera runs. paint then shows the initializing text, and END only sets
	 * exitRequested instead of exiting.
	 */
	private boolean initializing;
	/**
	 * Checked after the camera opens in startScanning; when set, the view resets and the app
	 * exits.
	 */
	private boolean exitRequested;
	/**
	 * Result of the last openCamera. It decides whether the snapshot command is added or removed
	 * and whether it is listed in the menu.
	 */
	private boolean cameraOpen;

	private boolean standby;

	/**
	 * One lock shared by every instance, taken by key, timer and notification paths whenever the
	 * standby or wake timer fields change.
	 */
	private static Object timerLock;
	private static CameraController cameraController;

	/**
	 * Millisecond values parsed from settings. A value of 0 or below disables the exit or standby
	 * timer. messageTimeout is only read through getMessageTimeout.
	 */
	private int exitTimeout;
	private int messageTimeout;
	private int standbyTimeout;

	/**
	 * True only when the player was created from the GIF resource. closeCamera clears it on every
	 * call.
	 */
	private boolean fromResource;

	private final Command resumeCommand;
	private final Command exitCommand;
	private final Command snapCommand;
	private final Command enterCodeCommand;
	private final Command historyCommand;
	private final Command inviteCommand;
	private final Command settingsCommand;
	private final Command updateCommand;
	private final Command helpCommand;
	private final Command aboutCommand;
	private final Command sendOtaCommand;
	private final Command menuCommand;	
	private final Command backCommand;
	/**
	 * Implicit List filled on demand when the menu command is used and emptied again whenever the
	 * menu is left.
	 */
	private List menu;
	private Display display;
	/**
	 * The displayable that was current before the menu was shown, restored when the menu closes.
	 */
	private Displayable previous;

	/**
	 * True for the whole of openCamera and closeCamera, on their failure paths too. hideNotify and
	 * showNotify do nothing while it is set.
	 */
	private boolean busy;

	public final String getViewName()
	{	
		return "ScanView";
	}

	static
	{
		ScanView.scanner = null;
		ScanView.activePlayer = null;
	
		ScanView.timerLock = new Object();

		ScanView.cameraController = null;
	}

	/**
	 * The settings must parse as integers, since Integer.valueOf throws on anything else and
	 * construction then fails. The command listener is registered before the canvas is made
	 * current.
	 */
	public ScanView(final Alert splash, final Display display)
	{
		this.textAnchor = Graphics.BOTTOM | Graphics.HCENTER;

		this.worker = null;

		this.exitTimer = null;
		this.exitTask = null;

		this.startTimer = null;
		this.startTask = null;	
		this.restartTimer = null;
		this.restartTask = null;		
	
		this.animTimer = null;
		this.animTask = null;	

		this.standbyTimer = null;
		this.standbyTask = null;
		
		this.wakeTimer = null;
		this.wakeTask = null;

		this.delayTimer = null;
		this.delayTask = null;
		
		this.snapImage = null;
		this.pendingImage = null;
		this.stopping = false;		
		this.snapping = false;
		this.snapDelayed = false;
		this.message = null;

		this.offsetY = 0;
		this.movingDown = true;

		this.offsetX = 0;
		this.movingRight = true;

		this.stepX = 4;
		this.stepY = 4;
		this.margin = 10;

		this.animating = false;

		this.random = new Random();
		
		this.resourceName = null;

		this.initializing = false;
		this.exitRequested = false;
		this.cameraOpen = false;

		this.standby = false;

		this.exitTimeout = Integer.valueOf(BarCodeDecoder.getSetting("General.ExitTimeout")).intValue();
		this.messageTimeout = Integer.valueOf(BarCodeDecoder.getSetting("General.MessageTimeout")).intValue();
		this.standbyTimeout = Integer.valueOf(BarCodeDecoder.getSetting("General.StandbyTimeout")).intValue();	
		
		this.fromResource = false;

		this.resumeCommand = new Command(Language.translate("STR_DLG_RESUME"), Command.SCREEN, 1);
		this.exitCommand = new Command(Language.translate("STR_MENU_EXIT"), Command.EXIT, 1);
		this.snapCommand = new Command(Language.translate("STR_MENU_SNAPSHOT"), Command.SCREEN, 1);
		this.enterCodeCommand = new Command(Language.translate("STR_MENU_ENTER_SHORT_CODE"), Command.SCREEN, 2);
		this.historyCommand = new Command(Language.translate("STR_MENU_HISTORY"), Command.SCREEN, 2);
		this.inviteCommand = new Command(Language.translate("STR_MENU_INVITE_FRIEND"), Command.SCREEN, 2);
		this.settingsCommand = new Command(Language.translate("STR_MENU_SETTINGS"), Command.SCREEN, 2);
		this.updateCommand = new Command(Language.translate("STR_MENU_CHECK_FOR_UPDATES"), Command.SCREEN, 2);
		this.helpCommand = new Command(Language.translate("STR_MENU_HELP"), Command.HELP, 4);
		this.aboutCommand = new Command(Language.translate("STR_MENU_ABOUT"), Command.SCREEN, 4);
		// The only label not translated. The command is added only in debug mode.
		this.sendOtaCommand = new Command("Send Bmp OTA", Command.SCREEN, 5);
		this.menuCommand = new Command(Language.translate("STR_MENU_MENU"), Command.SCREEN, 2);

		this.backCommand = new Command(Language.translate("STR_MENU_BACK"), Command.BACK, 1);
		this.menu = new List(Language.translate("STR_MENU_MENU"), List.IMPLICIT);
		this.display = null;
		this.previous = null;

		this.busy = false;

		this.display = display;		
		this.setCommandListener(this);

		if (splash != null)
		{
			// Shows the splash alert first, and this canvas becomes current once the alert is
			// dismissed.
			display.setCurrent(splash, this);
		}
		else
		{
			display.setCurrent(this);
		}
	}

	/**
	 * Returns true as soon as the start timer is scheduled. The resource is opened later on the
	 * timer thread, so a failed open does not show in the return value.
	 */
	public synchronized boolean startFromResource(final String resourceName)
	{
		this.reset();

		this.resourceName = resourceName;

		if (!this.scheduleStart())
		{
			return false;
		}

		return true;
	}

	/**
	 * stopping is set before the lock is taken so that a running worker sees it and can finish
	 * while this thread waits for the monitor.
	 */
	public void reset()
	{
		this.stopping = true;

		synchronized (this)
		{
			this.resetScan(true);
			this.closeCamera();
		}
	}

	/**
	 * Closes any previous capture, then either creates and realizes a new player or reuses the
	 * shared one, and makes the shared VideoDisplay visible. It returns true on success and false
	 * on any Throwable, and initializing and busy are cleared on both paths.
	 */
	private synchronized boolean openCamera()
	{
		this.closeCamera();
		
		this.busy = true;		

		this.initializing = true;

		// Forces the initializing text onto the screen before the player calls below block.
		this.repaint();
		this.serviceRepaints();
		
		try
		{
			if ((ScanView.activePlayer == null))
			{			
				// A failed resource player leaves fromResource false, so the code falls back to
				// the camera capture locator below.
				if (this.resourceName != null && this.resourceName.length() > 0)
				{
					try
					{
						ScanView.activePlayer = Manager.createPlayer(this.getClass().getResourceAsStream(this.resourceName), "image/gif");
						this.fromResource = true;
					}
					catch (final Throwable e)
					{
						System.out.println("ScanView.OpenPlayer4: " + e);
					}	
				}

				if (!this.fromResource)
				{
					ScanView.activePlayer = Manager.createPlayer(BarCodeDecoder.session.captureLocator);
				}
				else
				{
					// Only the resource player gets this listener, so playerUpdate reacts to
					// errors of the GIF player only.
					ScanView.activePlayer.addPlayerListener(this);				
				}
								
				ScanView.activePlayer.realize();

				if (!this.fromResource)
				{
					// The controller is created once per new camera player and only when closeup
					// is enabled. It is what later makes scheduleSnapshot wait for autofocus.
					if ((ScanView.cameraController == null) && BarCodeDecoder.isCloseupEnabled())
					{			
						ScanView.cameraController = new CameraController(ScanView.activePlayer);

						ScanView.cameraController.enableMacro();

						if (BarCodeDecoder.session.isSonyK800)
						{
							ScanView.cameraController.enableZoom();
						}
					}
				}

				// With startPlayerAfterVC the start is deferred until the VideoDisplay has been
				// made visible below.
				if (!BarCodeDecoder.session.startPlayerAfterVC)
				{
					ScanView.activePlayer.start();
				}
			}
			else
			{
				// An existing player is only restarted in camera mode 1
				switch (BarCodeDecoder.session.snapshotFlow)
				{
					case 1:
					{
						if (!BarCodeDecoder.session.startPlayerAfterVC)
						{
							ScanView.activePlayer.start();
						}
					}
					break;
				}
			}

			if (ScanView.scanner == null)
			{
				ScanView.scanner = new VideoDisplay(ScanView.activePlayer, this.getWidth(), this.getHeight(), !this.fromResource, this);
			}

			ScanView.scanner.setVisible(true);

			// A resource player is always started here, after the display exists.
			if (this.fromResource || BarCodeDecoder.session.startPlayerAfterVC)
			{
				ScanView.activePlayer.start();
			}

			this.initializing = false;
			this.repaint();

			this.busy = false;

			return true;
		}
		catch (final Throwable e)
		{
			System.out.println("ScanView.OpenPlayer3: " + e);
		}

		this.initializing = false;
		this.repaint();

		this.busy = false;

		return false;
	}	

	/**
	 * Mode 0 releases the player, scanner and camera controller, so the next open creates fresh
	 * ones. Mode 1 only stops the player and keeps both for reuse. With startPlayerAfterVC the player
	 * is stopped and the scanner is left visible.
	 */
	private synchronized void closeCamera()
	{
		this.busy = true;

		// Read once, so every branch below uses the same mode. Any mode other than 0 or 1 only
		// hides the scanner, if it does even that, and leaves the player running.
		final int mode = BarCodeDecoder.session.snapshotFlow;

		try
		{
			if (BarCodeDecoder.session.startPlayerAfterVC && (ScanView.activePlayer != null))
			{
				ScanView.activePlayer.stop();
			}
			else if (ScanView.scanner != null)
			{
				ScanView.scanner.setVisible(false);

				switch (mode)
				{
					case 0:
					{
						ScanView.scanner = null;
					}
					break;
				}
			}

			if (ScanView.activePlayer != null)
			{
				switch (mode)
				{
				case 0:
				{
					ScanView.activePlayer.close();
					ScanView.activePlayer = null;

					if (ScanView.cameraController != null)
					{
						ScanView.cameraController.disableAutoFocus();
						ScanView.cameraController.disableMacro();

						if (BarCodeDecoder.session.isSonyK800)
						{
							ScanView.cameraController.disableZoom();
						}
						ScanView.cameraController = null;
					}
				}
				break;

				case 1:
				{
					ScanView.activePlayer.stop();
				}
				break;
				}
			}

			if (BarCodeDecoder.session.startPlayerAfterVC)
			{
				if (ScanView.scanner != null)
				{
					switch (mode)
					{
					case 0:
					{
						ScanView.scanner = null;
					}
					break;
					}
				}
			}
		}
		catch (final Throwable e)
		{
			System.out.println("ScanView.Close: " + e);
		}

		// Cleared after every close, so the next open takes the resource path only if creating the
		// resource player succeeds again.
		this.fromResource = false;

		this.busy = false;
	}

	/**
	 * Always returns true. Because the 1 ms delay runs startScanning on the timer thread, it waits
	 * there for the monitor instead of nesting inside the caller's lock.
	 */
	private boolean scheduleStart()
	{
		this.startTimer = new Timer();
		this.startTask = new TimerCallbackTask(this.startTimer, this);
		this.startTimer.schedule(this.startTask, 1L);

		return true;
	}

	/**
	 * Returns true only when the camera opened and no exit was requested during initialization.
	 */
	private boolean startScanning()
	{
		this.stopping = true;

		synchronized (this)
		{
			this.resetScan(true);

			// cameraOpen records whether the camera opened. addCommands reads it to decide on the
			// snapshot command, so it must be set first.
			this.cameraOpen = this.openCamera();

			this.addCommands();

			if (this.cameraOpen)
			{
				// In continuous mode a worker starts at once; otherwise capture waits for the
				// snapshot key or command.
				if (BarCodeDecoder.isContinuous())
				{
				this.startContinuous();
				}

				try
				{
					if (this.exitTimeout > 0)
					{
						this.exitTimer = new Timer();
						this.exitTask = new TimerCallbackTask(this.exitTimer, this);
						this.exitTimer.schedule(this.exitTask, this.exitTimeout);
					}			
	
					synchronized (ScanView.timerLock)
					{				
						if (this.standbyTimeout > 0)
						{				
							this.standbyTimer = new Timer();
							this.standbyTask = new TimerCallbackTask(this.standbyTimer, this);
							this.standbyTimer.schedule(this.standbyTask, this.standbyTimeout);
						}
					}
				}
				catch (final Throwable e)
				{
					System.out.println("ScanView.Start2: " + e);
				}				

				// END pressed while initializing only set exitRequested, so the exit is carried
				// out here once opening has finished.
				if (this.exitRequested)
				{			
					this.reset();				
					BarCodeDecoder.exitApp();
					return false;
				}

				return true;
			}			
		}

		return false;
	}

	/**
	 * Stops the worker and cancels every timer this view owns. clean decides whether the camera is
	 * closed as well; takeSnapshot passes false so the snapshot thread can still use the camera.
	 */
	private synchronized void resetScan(final boolean clean)
	{
		this.stopping = true;

		// Joining the current thread would never return, so a worker that resets itself skips the
		// join.
		if ((this.worker != null) && !Thread.currentThread().equals(this.worker))
		{		
			try
			{
				if (this.worker.isAlive())
				{
					this.worker.join();
				}
			}
			catch (final Throwable e)
			{
				System.out.println("ScanView.Stop2: " + e);
			}
			finally
			{
				this.worker = null;
			}
		}

		this.pendingImage = null;
		this.snapImage = null;
		this.message = null;

		if (this.standby)
		{
			this.standby = false;

			try
			{
				// A removal that fails is ignored so the rest of the reset still runs.
				this.removeCommand(this.resumeCommand);
			}
			catch (final Throwable e)
			{}
		}

		try
		{
			if (clean)
			{
				this.closeCamera();
			}

			if (this.exitTimer != null)
			{
				this.exitTimer.cancel();
				this.exitTimer = null;
			}

			if (this.exitTask != null)
			{
				this.exitTask.cancel();
				this.exitTask = null;
			}

			if (this.startTimer != null)
			{
				this.startTimer.cancel();
				this.startTimer = null;
			}

			if (this.startTask != null)
			{
				this.startTask.cancel();
				this.startTask = null;
			}

			synchronized (ScanView.timerLock)
			{	
				if (this.standbyTimer != null)
				{
					this.standbyTimer.cancel();
					this.standbyTimer = null;
				}

				if (this.standbyTask != null)
				{
					this.standbyTask.cancel();
					this.standbyTask = null;
				}

				if (this.wakeTimer != null)
				{
					this.wakeTimer.cancel();
					this.wakeTimer = null;
				}

				if (this.wakeTask != null)
				{
					this.wakeTask.cancel();
					this.wakeTask = null;
				}
			}			

			if (this.restartTimer != null)
			{
				this.restartTimer.cancel();
				this.restartTimer = null;
			}

			if (this.restartTask != null)
			{
				this.restartTask.cancel();
				this.restartTask = null;
			}

			if (this.animTimer != null)
			{
				this.animTimer.cancel();
				this.animTimer = null;
			}

			if (this.animTask != null)
			{
				this.animTask.cancel();
				this.animTask = null;
			}

			if (this.delayTimer != null)
			{
				this.delayTimer.cancel();
				this.delayTimer = null;
			}

			if (this.delayTask != null)
			{
				this.delayTask.cancel();
				this.delayTask = null;
			}
		}
		catch (final Throwable e)
		{
			System.out.println("ScanView.Stop3: " + e);
		}

		// Runs while cameraOpen still holds its old value, so the snapshot command is removed
		// exactly when addCommands added it.
		this.removeCommands();

		this.snapping = false;
		this.snapDelayed = false;
		this.animating = false;

		this.offsetY = 0;
		this.offsetX = 0;

		// Directions come from two bits of one random int. For example 0x11 gives down and right,
		// 0x10 gives up and right, and 0 gives up and left.
		final int rand = this.random.nextInt();

		this.movingDown = (rand & 0x01) != 0;
		this.movingRight = (rand & 0x10) != 0;

		this.stopping = false;
		// Cleared only after removeCommands has used the old value.
		this.cameraOpen = false;
		this.initializing = false;

		System.gc();
		Runtime.getRuntime().gc();
	}

	/**
	 * The for loop runs once and uses break as an early exit. Any failure stops adding commands
	 * but is only logged.
	 */
	private void addCommands()
	{
		try
		{
			for (;;)
			{
				this.addCommand(this.exitCommand);

				// When that session flag is set, only exit and a single menu command are added,
				// and the other entries are offered through the List built in commandAction.
				if (BarCodeDecoder.session.isSamsung)
				{
					this.addCommand(this.menuCommand);

					break;
				}

				if (BarCodeDecoder.isYes("Setup.EnableManual"))
				{
					this.addCommand(this.enterCodeCommand);
				}
				this.addCommand(this.historyCommand);
				this.addCommand(this.inviteCommand);
				this.addCommand(this.settingsCommand);
				this.addCommand(this.updateCommand);
				this.addCommand(this.helpCommand);
				this.addCommand(this.aboutCommand);

				if (this.cameraOpen)
				{
					this.addCommand(this.snapCommand);
				}

				if (BarCodeDecoder.isDebugMode())
				{
					this.addCommand(this.sendOtaCommand);
				}

				break;
			}
		}
		catch (final Throwable e)
		{
			System.out.println("ScanView.Start1: " + e);
		}
	}

	/**
	 * Mirrors addCommands. Removing a command the canvas does not hold is ignored, so
	 * enterCodeCommand is removed whatever the manual setting is.
	 */
	private void removeCommands()
	{
		try
		{
			for (;;)
			{
				this.removeCommand(this.exitCommand);

				if (BarCodeDecoder.session.isSamsung)
				{
					this.removeCommand(this.menuCommand);

					break;
				}

				if (this.cameraOpen)
				{
					this.removeCommand(this.snapCommand);
				}

				this.removeCommand(this.enterCodeCommand);
				this.removeCommand(this.historyCommand);
				this.removeCommand(this.inviteCommand);
				this.removeCommand(this.settingsCommand);
				this.removeCommand(this.updateCommand);
				this.removeCommand(this.helpCommand);
				this.removeCommand(this.aboutCommand);

				if (BarCodeDecoder.isDebugMode())
				{
					this.removeCommand(this.sendOtaCommand);
				}

				break;
			}
		}
		catch (final Throwable e)
		{
			System.out.println("ScanView.Stop4: " + e);
		}
	}

	public void playerUpdate(final Player player, final String event, final Object data)
	{		
		// The event is compared by identity with the PlayerListener constant.
		if (event == PlayerListener.ERROR)
		{
			System.out.println("disable best resoultion8");
			BarCodeDecoder.restartScan();
		}
	}

	/**
	 * The screen is cleared to white and then at most one state is drawn: initializing text first,
	 * then standby text, then the message and snapshot.
	 */
	public void paint(final Graphics g)
	{
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		g.setColor(0x000000);

		if (this.initializing)
		{ 
			g.drawString(Language.translate("STR_DLG_INITIALIZING_CAMERA"), this.getWidth() >> 1, this.getHeight() >> 1, this.textAnchor);
		}		
		else if (this.standby)
		{
			g.drawString(Language.translate("STR_DLG_CAMERA_STANDBY"), this.getWidth() >> 1, this.getHeight() >> 1, this.textAnchor);
		}
		else if ((this.snapImage != null) || (this.message != null))
		{
			synchronized (this)
			{			
				if (this.message != null)
				{
					g.drawString(this.message, this.getWidth() >> 1, this.getHeight(), this.textAnchor);		
				}

				if (this.snapImage != null)
				{
					// For a 240x320 canvas and a 160x120 image: snapPosY = 100, boundPosY = 90,
					// boundHeight = 140, snapPosX = 40, boundPosX = 30, boundWidth = 180. That
					// leaves a 10 px frame on every side, clamped at 0 for images close to screen
					// size.
					final int snapHeight = this.snapImage.getHeight();
					final int snapPosY = (this.getHeight() - snapHeight) >> 1;
					final int boundPosY = Math.max(snapPosY - this.margin, 0);
					final int boundHeight = this.getHeight() - (boundPosY << 1);

					final int snapWidth = this.snapImage.getWidth();
					final int snapPosX = (this.getWidth() - snapWidth) >> 1;
					final int boundPosX = Math.max(snapPosX - this.margin, 0);
					final int boundWidth = this.getWidth() - (boundPosX << 1);				

					g.drawRect(boundPosX, boundPosY, boundWidth, boundHeight);

					g.drawImage(this.snapImage, this.getWidth() >> 1, this.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);

					if (this.animating)
					{
						final int[] colors = 
						{
							0x009F00,
							0x0BF000,
							0x00DF00,
							0x00FF00
						};

						// Scan lines bounce between the edges of the snapshot image
						int posY = (this.getHeight() >> 1) + this.offsetY;			

						// Bounces at the image edges. With the image spanning 100..220 and stepY
						// 4, offsetY 56 gives posY 216, which is clamped to 216; the direction
						// flips and the offset steps back to 52.
						if (posY >= (snapPosY + snapHeight - this.stepY))
						{
							posY = snapPosY + snapHeight - this.stepY;
							this.movingDown = false;

							this.offsetY -= this.stepY;
						}
						else if (posY <= (snapPosY + this.stepY))
						{
							posY = snapPosY;
							this.movingDown = true;

							this.offsetY += this.stepY;
						}

						// With stepY 4 and four colours each band is 1 px tall. The colours run
						// from index 0 upward when moving down and in reverse when moving up. A
						// step smaller than the colour count would give 0 px bands.
						final int vStep = this.stepY / colors.length;
						int colorId = (this.movingDown ? 0 : colors.length - 1);

						for (int i = 0; i < colors.length; ++i)
						{
							g.setColor(colors[colorId]);
							g.fillRect(boundPosX, posY, boundWidth, vStep);				

							posY += vStep;

							colorId += this.movingDown ? 1 : -1;
						}

						int posX = (this.getWidth() >> 1) + this.offsetX;

						if (posX >= (snapPosX + snapWidth - this.stepX))
						{
							posX = snapPosX + snapWidth - this.stepX;
							this.movingRight = false;

							this.offsetX -= this.stepX;
						}
						else if (posX <= (snapPosX + this.stepX))
						{
							posX = snapPosX;
							this.movingRight = true;

							this.offsetX += this.stepX;
						}

						// Same banding for the vertical line, using stepX.
						final int hStep = this.stepX / colors.length;
						colorId = (this.movingRight ? 0 : colors.length - 1);

						for (int i = 0; i < colors.length; ++i)
						{
							g.setColor(colors[colorId]);
							g.fillRect(posX, boundPosY, hStep, boundHeight);				

							posX += hStep;

							colorId += this.movingRight ? 1 : -1;
						}
					}				
				}
			}
		}
	}	

	/**
	 * Without a camera controller the snapshot is taken at once on the calling thread.
	 */
	private void scheduleSnapshot()
	{
		if ((this.snapping || this.snapDelayed))
		{
			return;
		}

		if (ScanView.cameraController != null)
		{
			// With a camera controller, autofocus gets 3000 ms before the delay timer calls
			// takeSnapshot.
			this.snapDelayed = true;
			ScanView.cameraController.enableAutoFocus();

			this.delayTimer = new Timer();
			this.delayTask = new TimerCallbackTask(this.delayTimer, this);
			this.delayTimer.schedule(this.delayTask, 3000L);
		}
		else
		{
			this.takeSnapshot();
		}
	}

	/**
	 * resetScan(false) stops the previous worker and cancels every timer, the delay timer
	 * included. It also clears snapping, which is why snapping is set again only after it.
	 */
	private void takeSnapshot()
	{
		this.stopping = true;

		synchronized (this)
		{
			try
			{
				this.resetScan(false);

				this.worker = new SnapshotThread(this, this);

				this.snapping = true;
				this.worker.start();
			}
			catch (final Throwable e)
			{
				System.out.println("ScanView.Snapshot.run3: " + e);
				System.out.println("disable best resoultion5");
				BarCodeDecoder.restartScan();
			}
		}
	}

	/**
	 * Called under startScanning's lock. If the thread cannot start, the whole scan is restarted
	 * through BarCodeDecoder.
	 */
	private void startContinuous()
	{
		try
		{
			this.worker = new ContinuousScanThread(this);

			this.worker.start();
		}
		catch (final Throwable e)
		{
			System.out.println("ScanView.Continuous.run2: " + e);
			System.out.println("disable best resoultion7");
			BarCodeDecoder.restartScan();
		}
	}

	/**
	 * Fits the frame into two thirds of the canvas, keeping its aspect ratio, with
	 * nearest-neighbour sampling. For a 240x320 canvas and a 640x480 frame: snapWidth = 159 and
	 * snapHeight = min(119, 213) = 119, so each output pixel takes roughly every fourth source row
	 * and column.
	 */
	private void createSnapImage(final Image image)
	{	
		this.snapImage = null;	
		int snapWidth, snapHeight;

		try
		{
			final double imgWidth = image.getWidth();
			final double imgHeight = image.getHeight();

			if (imgWidth > imgHeight)
			{
				snapWidth = (int)(this.getWidth() * 0.6666);
				snapHeight = Math.min((int)(snapWidth * imgHeight / imgWidth), (int)(this.getHeight() * 0.6666));
			}
			else
			{
				snapHeight = (int)(this.getHeight() * 0.6666);
				snapWidth = Math.min((int)(snapHeight * imgWidth / imgHeight), (int)(this.getWidth() * 0.6666));
			}

			// A frame that already fits in both dimensions is shown unscaled rather than enlarged.
			if ((snapWidth < (int)imgWidth) || (snapHeight < (int)imgHeight))
			{
				final double ratioWidth = imgWidth / snapWidth;
				final double ratioHeight = imgHeight / snapHeight;

				final int[] snapBuffer = new int[snapWidth * snapHeight];
				final int[] srcBuffer = new int[(int)imgWidth];

				double j = 0.0;

				// Stops early once stopping is set, and rows not yet filled stay zero in the
				// buffer.
				for (int i = 0; !this.stopping && i < snapHeight; ++i, j += ratioHeight)
				{
					int index = i * snapWidth;		
					// Reads one source row at a time; the row index is clamped to the last row
					// because rounding can step past it.
					image.getRGB(srcBuffer, 0, (int)imgWidth, 0, (int)Math.min(j, imgHeight - 1), (int)imgWidth, 1);

					double l = 0.0;

					for (int k = 0; k < snapWidth; ++k, l += ratioWidth)
					{
						snapBuffer[index + k] = srcBuffer[(int)Math.min(l, imgWidth - 1)];			
					}
				}

				this.snapImage = Image.createRGBImage(snapBuffer, snapWidth, snapHeight, false);
			}
			else
			{
				this.snapImage = image;

				System.out.println("snapimage=image " + snapWidth + "x" + snapHeight);
			}
		}
		catch (final Throwable e)
		{
			System.out.println("SnapView.CreateSnapimage " + e);

			// If scaling fails, the original frame is shown instead.
			this.snapImage = image;
		}		

		this.message = Language.translate("STR_DLG_PROCESSING_PLEASE_WAIT");
		this.animTimer = new Timer();
		this.animTask = new TimerCallbackTask(this.animTimer, this);				
		// Starts the roughly 30 frames per second scan-line animation while the frame is
		// processed.
		this.animTimer.scheduleAtFixedRate(this.animTask, 33L, 33L);

		this.animating = true;

		this.repaint();
	}

	/**
	 * Only advances the offsets; paint clamps them and flips direction at the edges.
	 * serviceRepaints makes each frame finish drawing before the next tick.
	 */
	private void animateFrame()
	{				
		this.offsetY += this.stepY * (this.movingDown ? 1 : -1);
		this.offsetX += this.stepX * (this.movingRight ? 1 : -1);
		this.repaint();
		this.serviceRepaints();
	}

	/**
	 * Each branch compares the firing timer with the current field, so a timer that has already
	 * been replaced or cleared matches nothing and is ignored.
	 */
	public void onTimer(final Timer timer)
	{
		if (timer == this.restartTimer)
		{
			if (this.startScanning())
			{
				return;
			}

			System.out.println("disable best resoultion9");
			BarCodeDecoder.restartScan();
			return;
		}

		if (timer == this.animTimer)
		{      
			this.animateFrame();
			return;
		}


		if (timer == this.startTimer)
		{      
			this.startScanning();
			return;
		}

		if (timer == this.exitTimer)
		{
			// The exit timer only clears itself. Once it is null, keyPressed handles END again.
			if (this.exitTimer != null)
			{
				this.exitTimer.cancel();
				this.exitTimer = null;
			}

			if (this.exitTask == null)
			{
				return;
			}

			this.exitTask.cancel();
			this.exitTask = null;
			return;
		}

		if (timer == this.standbyTimer)
		{ 
			this.enterStandby();
			return;
		}

		if (timer == this.wakeTimer)
		{ 
			this.startScanning();
			return;
		}

		if (timer == this.delayTimer)
		{
			if (this.delayTimer != null)
			{
				this.delayTimer.cancel();
				this.delayTimer = null;
			}

			if (this.delayTask != null)
			{
				this.delayTask.cancel();
				this.delayTask = null;
			}
			this.takeSnapshot();
		}
	}

	/**
	 * Lookup failures fall back to "Exception" for the name and -9999 for the action, so the
	 * comparisons below simply do not match.
	 */
	public void keyPressed(final int code)
	{
		String keyName;

		try
		{
			keyName = this.getKeyName(code);
		}
		catch (final Throwable e)
		{
			keyName = new String("Exception");
		}

		int action;

		try
		{
			action = this.getGameAction(code);
		}
		catch (final Throwable e)
		{
			action = -9999;
		}		

		// END or key code -11 exits immediately unless the exit timer is pending or the camera is
		// still initializing.
		if (keyName.equals("END") || (code == -11))
		{		
			if (this.exitTimer != null)
			{
				return;
			}

			if (this.initializing)
			{
				this.exitRequested = true;

				return;
			}

			this.reset();				
			BarCodeDecoder.exitApp();		
			return;
		}

		// In standby any other key only wakes the view and is not processed further.
		if (this.standby)
		{
			this.scheduleWake();
			return;
		}

		try
		{
			// Every key press starts the standby countdown again under the shared lock.
			synchronized (ScanView.timerLock)
			{
				if (this.standbyTimer != null)
				{
					this.standbyTimer.cancel();
					this.standbyTimer = null;
				}

				if (this.standbyTask != null)
				{
					this.standbyTask.cancel();
					this.standbyTask = null;
				}				

				if (this.standbyTimeout > 0)
				{
					this.standbyTimer = new Timer();
					this.standbyTask = new TimerCallbackTask(this.standbyTimer, this);
					this.standbyTimer.schedule(this.standbyTask, this.standbyTimeout);
				}
			}	
		}
		catch (final Throwable e)
		{
			System.out.println("ScanView.keyPressed: " + e);
		}

		if (keyName.equals("SELECT") || (action == Canvas.FIRE) || (code == -5))
		{
			this.scheduleSnapshot();
		}
	}

	/**
	 * Handles two displayables. Menu entries are matched by label text against the commands'
	 * labels, and canvas commands by identity. Each path except snapshot resets scanning before
	 * leaving.
	 */
	public void commandAction(final Command c, final Displayable d)
	{		
		if (d == this.menu)
		{
			if (c == List.SELECT_COMMAND)
			{
				String command;
				command = this.menu.getString(this.menu.getSelectedIndex());

				this.reset();
				this.menu.deleteAll();
				this.menu.removeCommand(this.backCommand);
				// The previous screen is restored before the chosen action runs, so that action
				// can replace it.
				this.display.setCurrent(this.previous);

				for (;;)
				{
					
					if (command.equals(this.aboutCommand.getLabel()))
					{
						BarCodeDecoder.openAbout();
						
						break;
					}
					
					if (command.equals(this.helpCommand.getLabel()))
					{				
						BarCodeDecoder.openHelp();				
						break;
					}
					
					if (command.equals(this.updateCommand.getLabel()))
					{
						BarCodeDecoder.checkUpdates();					
						break;
					}
					
					if (command.equals(this.settingsCommand.getLabel()))
					{
						BarCodeDecoder.openSettings();					
						break;
					}
					
					if (command.equals(this.inviteCommand.getLabel()))
					{
						BarCodeDecoder.openInvite();					
						break;
					}
					
					if (command.equals(this.historyCommand.getLabel()))
					{
						BarCodeDecoder.showHistory();
						
						break;
					}
						
					if (command.equals(this.enterCodeCommand.getLabel()))
					{
						BarCodeDecoder.openManual();					
						break;
					}
					
					if (command.equals(this.sendOtaCommand.getLabel()))
					{						
						BarCodeDecoder.openDebugView();
						break;
					}
	
				break;
				}
			}	

			if (c == this.backCommand)
			{			
				this.reset();
				this.menu.deleteAll();
				this.menu.removeCommand(this.backCommand);
				this.display.setCurrent(this.previous);
				BarCodeDecoder.returnToPrevious();
			}		
		}		
		
		// Menu events end here, because the List is not this canvas.
		if (d != this)
		{
			return;
		}

		if ((c == this.snapCommand))
		{
			this.scheduleSnapshot();
		}
		else
		{			
			// Resume works through this reset: the camera is released and the wake timer then runs
			// startScanning afresh.
			this.reset();

			for (;;)
			{
				if (c == this.resumeCommand)
				{
					this.scheduleWake();
					break;
				}

				if (c == this.menuCommand)
				{
					if (BarCodeDecoder.isYes("Setup.EnableManual"))
					{
					this.menu.append(this.enterCodeCommand.getLabel(), null);
					}

					this.menu.append(this.historyCommand.getLabel(), null);
					this.menu.append(this.inviteCommand.getLabel(), null);
					this.menu.append(this.settingsCommand.getLabel(), null);
					this.menu.append(this.updateCommand.getLabel(), null);
					this.menu.append(this.helpCommand.getLabel(), null);
					this.menu.append(this.aboutCommand.getLabel(), null);

					if (this.cameraOpen)
					{
						this.menu.append(this.snapCommand.getLabel(), null);
					}

					if (BarCodeDecoder.isDebugMode())
					{
						this.menu.append(this.sendOtaCommand.getLabel(), null);
					}

					this.menu.addCommand(this.backCommand);					
					this.menu.setCommandListener(this);

					// Remembered so that both the menu's select and back paths can restore it.
					this.previous = this.display.getCurrent();				
					this.display.setCurrent(this.menu);

					break;
				}

				if (c == this.exitCommand)
				{
					BarCodeDecoder.exitApp();
					break;
				}

				if (c == this.aboutCommand)
				{
					BarCodeDecoder.openAbout();
					break;
				}

				if (c == this.helpCommand)
				{				
					BarCodeDecoder.openHelp();				
					break;
				}

				if (c == this.updateCommand)
				{
					BarCodeDecoder.checkUpdates();					
					break;
				}

				if (c == this.settingsCommand)
				{
					BarCodeDecoder.openSettings();					
					break;
				}

				if (c == this.inviteCommand)
				{
					BarCodeDecoder.openInvite();	
					break;
				}

				if (c == this.historyCommand)
				{
					BarCodeDecoder.showHistory();
					break;
				}	

				if (c == this.enterCodeCommand)
				{
					BarCodeDecoder.openManual();					
					break;
				}				

				if (c == this.sendOtaCommand)
				{						
					BarCodeDecoder.openDebugView();
					break;
				}				

			break;
			}
		}
	}

	/**
	 * resetScan clears standby, so the flag and the resume command are set only after it. The
	 * repaint outside the lock then shows the standby text.
	 */
	private void enterStandby()
	{
		synchronized (this)
		{
			try
			{
				this.resetScan(true);

				this.standby = true;
				this.addCommand(this.resumeCommand);
			}
			catch (final Throwable e)
			{
				System.out.println("ScanView.Standby: " + e);
			}
		}

		this.repaint();
	}

	/**
	 * Replaces any pending wake, so several presses in quick succession still lead to a single
	 * start.
	 */
	private void scheduleWake()
	{
		synchronized (ScanView.timerLock)
		{
			if (this.wakeTimer != null)
			{
				this.wakeTimer.cancel();
				this.wakeTimer = null;
			}

			if (this.wakeTask != null)
			{
				this.wakeTask.cancel();
				this.wakeTask = null;
			}

			this.wakeTimer = new Timer();
			this.wakeTask = new TimerCallbackTask(this.wakeTimer, this);
			this.wakeTimer.schedule(this.wakeTask, 1L);
		}
	}

	/**
	 * Acts only when ignoreCanvasNotifications is false, and not while the camera is being opened or closed.
	 */
	protected void hideNotify()
	{
		if (!BarCodeDecoder.session.ignoreCanvasNotifications)
		{
			if (this.busy)
			{
				return;
			}

			this.enterStandby();
		}
	}	

	/**
	 * Becoming visible schedules a wake, unless notifications are ignored or the camera is being
	 * opened or closed.
	 */
	protected void showNotify()
	{	
		if (!BarCodeDecoder.session.ignoreCanvasNotifications)
		{
			if (this.busy)
			{
				return;
			}

			this.scheduleWake();
		}
	}

	/**
	 * Package-level static accessors used by the worker threads. They do no locking of their own,
	 * and each setter returns the value it stored.
	 */
	static boolean isFromResource(ScanView s)
	{
		return s.fromResource;
	}
	static String getResourceName(ScanView s)
	{
		return s.resourceName;
	}

	static VideoDisplay getScanner()
	{
		return scanner;
	}

	static boolean isStopping(ScanView s)
	{
		return s.stopping;
	}

	static void closeCameraFor(ScanView s)
	{
		s.closeCamera();
	}

	static Image setPendingImage(ScanView s, Image image)
	{
		s.pendingImage = image;
		return image;
	}

	static Image getPendingImage(ScanView s)
	{
		return s.pendingImage;
	}

	static void createSnapImageFor(ScanView s, Image image)
	{
		s.createSnapImage(image);
	}

	static boolean setAnimating(ScanView s, boolean animating)
	{
		s.animating = animating;
		return animating;
	}

	static Timer getAnimTimer(ScanView s)
	{
		return s.animTimer;
	}

	static Timer setAnimTimer(ScanView s, Timer timer)
	{
		s.animTimer = timer;
		return timer;
	}

	static TimerCallbackTask getAnimTask(ScanView s)
	{
		return s.animTask;
	}

	static TimerCallbackTask setAnimTask(ScanView s, TimerCallbackTask task)
	{
		s.animTask = task;
		return task;
	}

	static String setMessage(ScanView s, String message)
	{
		s.message = message;
		return message;
	}

	static Timer setRestartTimer(ScanView s, Timer timer)
	{
		s.restartTimer = timer;
		return timer;
	}

	static TimerCallbackTask setRestartTask(ScanView s, TimerCallbackTask task)
	{
		s.restartTask = task;
		return task;
	}

	static Timer getRestartTimer(ScanView s)
	{
		return s.restartTimer;
	}

	static TimerCallbackTask getRestartTask(ScanView s)
	{
		return s.restartTask;
	}

	/**
	 * The only read of messageTimeout in this class.
	 */
	static int getMessageTimeout(ScanView s)
	{
		return s.messageTimeout;
	}
}
