import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

// The midlet class - entry point to decoding application
// Supports image decoding, UI presentation, resource handling, platform capabilities
public class BarCodeDecoder extends MIDlet implements PlayerListener, StringCallback {

	// Static singleton instance
	private static BarCodeDecoder instance;
	
	// Display reference for UI operations
	private Display display;

	// Current screen
	private DataSource screen;

	// Parsed results of the last decode
	private Vector results;
	
	// History of scanned results
	private HistoryList scanner;
	
	// Application settings
	private Settings settings;
	
	// Media player used for sound playback
	private Player player;
	
	// Message screen currently shown
	private TimedMessageForm loader;
	
	// Image being decoded
	private Image image;
	
	// Flag passed to the result list screen, cleared after it is shown
	private boolean pending;
	
	// Alert handed to the next screen
	private Alert alert;
	
	// Identifier of the last main screen shown (1 to 4, 0 before any)
	private int state;

	private Image splashImage;
	
	// Raw image data set by setImageData()
	private byte[] imageData;
	
	// Flag read from the application descriptor
	private boolean optionEnabled;
	
	// Descriptor value passed to the scan screen
	private String startUrl;

	// Set while the start-up sound is playing
	private boolean playing;
	
	// Lock flag preventing concurrent UI operations during async tasks
	private volatile boolean busy;
	
	// Worker thread variable representing current background thread
	private Thread worker;

	// Resource table names from the descriptor
	private String[] names;
	
	// Descriptor values matching the names entries
	private String[] values;
	
	// Descriptor keys matching the names entries
	private String[] keys;
	
	// Loaded resource table
	private ResourceTable reader;
	
	// Index of the loaded resource table, -1 if none
	private int currentIndex = -1;
	
	// Text passed to the next background thread
	private String pendingText;
	
	// Cleared whenever resources are released
	private boolean paused;
	
	// Launch configuration
	public static LaunchConfig config;
	
	// Debug flag
	public static boolean debug;

	private static String[] STRINGS = {decryptString(decryptChars("")), decryptString(decryptChars("")),
			decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
			decryptString(decryptChars("")), decryptString(decryptChars("")),
			decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
			decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
			decryptString(decryptChars("")), decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
			decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")), decryptString(decryptChars("")),
			decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
			decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
			decryptString(decryptChars("")), decryptString(decryptChars("")),
			decryptString(decryptChars("")), decryptString(decryptChars("")),
			decryptString(decryptChars("")), decryptString(decryptChars("")),
			decryptString(decryptChars("")), decryptString(decryptChars("")),
			decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
			decryptString(decryptChars("")), decryptString(decryptChars("")),
			decryptString(decryptChars("")), decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")), decryptString(decryptChars("")),
			decryptString(decryptChars("")), decryptString(decryptChars("")),
			decryptString(decryptChars("")), decryptString(decryptChars("")),
			decryptString(decryptChars("")), decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")), decryptString(decryptChars("")),
			decryptString(decryptChars("")), decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")), decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")), decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
			decryptString(decryptChars("")), decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")), decryptString(decryptChars("")),
			decryptString(decryptChars(""))};

	static {
		instance = null;
		config = null;
	}

	public BarCodeDecoder() {
		super();
		boolean ok = debug;

		// Debug output
		System.out.println(STRINGS[51] + this + STRINGS[1] + instance);

		config = new LaunchConfig();

		// Toggle debug flag if count field non-zero
		if (ParsedResult.count != 0)
			debug = !ok;
	}

	// MIDlet lifecycle method - startApp()
	// Initializes UI, settings, history, resource tables and shows the first screen
	public void startApp() {
		boolean flag = debug;

		System.out.println(STRINGS[70] + this + STRINGS[1] + instance);

		// Synchronized block for thread safety (UI init)
		synchronized (this) {
			if (instance == null) {
				instance = this;

				display = Display.getDisplay(this);

				try {
					// Switch to startup screen
					boolean bool = switchScreen(STRINGS[6]);

					// Initialize results vector and settings
					results = new Vector();
					settings = new Settings();
					settings.loadSettings();

					// Initialize history list
					int max = Integer.valueOf(getProperty(STRINGS[71]));
					scanner = new HistoryList(max);
					scanner.loadEntries();

					// Count the numbered descriptor entries
					int count = 0;
					int index = 0;
					while (getProperty(STRINGS[73] + index).length() != 0) {
						count++;
						index++;
						if (flag)
							break;
					}

					// Initialize arrays for keys, names, values
					names = new String[count];
					values = new String[count];
					keys = new String[count];
					for (int i = 0; i < count; i++) {
						names[i] = getProperty(STRINGS[76] + i);
						values[i] = getProperty(STRINGS[74] + i);
						keys[i] = getProperty(STRINGS[73] + i);
						if (flag)
							break;
					}

					optionEnabled = isTrueProperty(STRINGS[75]);

					startUrl = getProperty(STRINGS[72]);

					// Load the resource table for the saved setting
					updateCurrentUrl();
					// Activate the startup screen if it was shown
					if (bool && !((MediaCanvas) screen).activate())
						return;
					launchStart();
				} catch (Throwable th) {
					System.out
							.println(STRINGS[77] + th);
				}
			} else if (instance == this) {
				// If already running this instance, handle back navigation
				goBack();
			}
		}
	}

	// MIDlet lifecycle method - pauseApp()
	// Releases active screen resources before pausing
	public void pauseApp() {
		if (instance != this)
			return;
		System.out.println(STRINGS[0] + this + STRINGS[1] + instance);
		// Release screen resources to free CPU and memory
		synchronized (this) {
			releaseResources();
		}
		notifyPaused();
	}

	// MIDlet lifecycle method - destroyApp()
	// Cleans up and saves state
	public void destroyApp(boolean flag) {
		if (instance != this)
			return;

		System.out.println(STRINGS[48] + this + STRINGS[1] + instance);

		synchronized (this) {
			releaseResources();
			settings.saveSettings();

			settings = null;
			scanner.saveEntries();
			scanner = null;
			names = null;
			values = null;
			instance = null;
			notifyDestroyed();
		}
		System.out.println(STRINGS[49]);
	}

	// Returns the title of the current screen, or an empty string
	synchronized String getText() {
		String s = "";
		if (screen != null)
			s = screen.getTitle();
		return s;
	}

	// Resource cleanup - releases screen and cache resources
	void releaseResources() {
		// No-op if already destroyed
		if (instance == null)
			return;
		synchronized (this) { // Thread-safe cleanup
			busy = true; // Indicate busy state to block other operations
			try {
				// Stop playing media or timers
				stopPlayback();

				// Dismiss any pending message screen
				if (loader != null) {
					loader.dismiss();
					loader = null;
				}

				if (screen != null)
					screen.reload();
			} catch (Throwable th) {
				System.out
						.println(STRINGS[83] + th);
			}
			// Release current screen instance reference
			screen = null;
			paused = false;
			Runtime.getRuntime().gc();
			System.gc();
			busy = false;
		}
	}

	// Screen switching logic - switchScreen()
	// Switches UI screens based on parameter
	boolean switchScreen(String s) {
		boolean flag = debug;
		// If not running, ignore
		if (instance == null)
			return false;

		System.out.println(STRINGS[60] + s);

		// Synchronize screen transitions
		synchronized (this) {
			boolean flag1 = false; // Result flag indicating
									// success/failure of switch

			// Outside debug mode the first matching screen ends the search
			search: {
				try {

					releaseResources();
					if (s.equals(STRINGS[6])) { // Startup screen
						screen = new MediaCanvas(alert, display);
						flag1 = ((MediaCanvas) screen).startMedia(
								getProperty(STRINGS[64]),
								getProperty(STRINGS[63]),
								Integer.valueOf(getProperty(STRINGS[59]))
										.intValue());

						if (!flag)
							break search;
					}

					if (s.equals(STRINGS[34])) {
						screen = new ScanCanvas(alert, display);

						flag1 = ((ScanCanvas) screen).startScan(startUrl);
						if (!flag1)
							break search;
						state = 1;
						if (!flag)
							break search;
					}

					// Result list screen
					if (s.equals(STRINGS[22])) {
						screen = new ListCanvas(alert, display);
						flag1 = ((ListCanvas) screen).loadItems(results, pending);
						if (!flag1)
							break search;

						// Reset pending flag after results displayed
						pending = false;
						state = 3;
						if (!flag)
							break search;
					}

					// History screen
					if (s.equals(STRINGS[7])) {
						screen = new EmptyListCanvas(alert, display);
						flag1 = ((EmptyListCanvas) screen).loadItems(scanner,
								false);
						if (!flag1)
							break search;
						state = 4;
						if (!flag)
							break search;
					}

					if (s.equals(STRINGS[45])) {
						screen = new BarcodeForm(alert, display);
						flag1 = ((BarcodeForm) screen)
								.loadImage(getProperty(STRINGS[62]));
						if (!flag)
							break search;
					}
					if (s.equals(STRINGS[29])) { // Manual input screen
						screen = new InputForm(alert, display);
						flag1 = ((InputForm) screen).showInput();
						if (!flag1)
							break search;
						state = 2;
						if (!flag)
							break search;
					}

					if (s.equals(STRINGS[58])) {
						screen = new SettingsForm(keys, alert, display);
						flag1 = ((SettingsForm) screen).loadSettings(settings);
						if (!flag)
							break search;
					}
					if (s.equals(STRINGS[57])) {
						screen = new TextViewer(alert, display);
						String t = currentValue();
						flag1 = ((TextViewer) screen).loadResource(t);
						if (!flag)
							break search;
					}
					if (s.equals(STRINGS[47])) {
						screen = new InputForm2(alert, display);
						flag1 = ((InputForm2) screen).showInput();
					}

				} catch (Throwable th) {
					System.out
							.println(STRINGS[61] + th);
				}
			}
			// Clear alert after display attempt
			alert = null;
			return flag1;
		}
	}

	// Hook run before a scan; always succeeds
	boolean prepare() {
		onAction(STRINGS[68]);
		return true;
	}

	// Stops playback, the message screen and the worker thread
	synchronized void stopPlayback() {
		if (player != null) {
			player.close();
			player = null;
		}

		if (loader != null) {
			loader.dismiss();
			loader = null;
		}

		// Wait for the worker thread if it exists and is not the current thread
		if (worker != null && !Thread.currentThread().equals(worker)) {
			try {
				if (worker.isAlive())
					worker.join();
			} catch (Throwable th) {
				System.out
						.println(STRINGS[42] + th);
			} finally {
				worker = null;
			}
		}

		playing = false;
	}

	// Plays an audio resource file
	boolean playResource(String fileName) {
		if (instance == null)
			return false;

		synchronized (instance) {
			if (settings.audio != 1)
				return false;

			try {
				player = Manager.createPlayer(getClass()
						.getResourceAsStream(fileName), STRINGS[53]);

				player.addPlayerListener(this);
				player.realize();
				player.start();
				return true;
			} catch (Throwable th) {
				System.out
						.println(STRINGS[54] + th);
				return false;
			}
		}
	}

	// Start or restart scanning process
	// Plays the start-up sound if possible, otherwise opens a scan or input screen
	boolean restartScan(boolean flag) {
		if (instance == null)
			return false;

		synchronized (instance) {
			if (!prepare())
				return false;

			stopPlayback();

			// Remove previous results
			results.removeAllElements();
			Runtime.getRuntime().gc();
			System.gc();

			// Play feedback sound/file
			if (playResource(getProperty(STRINGS[55]))) {
				playing = true;
				return true;
			}

			if (!RequestRouter.hasRuntimeA())
				return flag && instance.switchScreen(STRINGS[29]);
			return instance.switchScreen(STRINGS[34]);
		}
	}

	// Player callback for event updates
	public void playerUpdate(Player player, String s, Object obj) {
		// Moves on to scanning on the listed events while the sound plays
		if ((s == STRINGS[35] || s == STRINGS[30]
				|| s == STRINGS[32]
				|| s == STRINGS[33]
				|| s == STRINGS[36] || s == STRINGS[31])
				&& playing) {
			stopPlayback();
			if (!instance.switchScreen(STRINGS[34]))
				instance.switchScreen(STRINGS[29]);
		}
	}

	// Shows a message screen that calls back with callbackArg
	synchronized void startLoading(String message, String title, String callbackArg, int duration) {
		try {
			stopPlayback();

			loader = new TimedMessageForm(title, display, this, callbackArg);
			loader.showMessage(message, duration);
		} catch (Throwable th) {
			System.out
					.println(STRINGS[19] + th);
		}
	}

	/**
	 * Shows a message screen with the default title
	 */
	synchronized void startLoadingDefault(String message, String callbackArg) {
		try {
			stopPlayback();

			loader = new TimedMessageForm(ResourceTable
					.decodeName(STRINGS[23]), display, this, callbackArg);
			loader.showMessage(message, 0);
		} catch (Throwable th) {
			System.out
					.println(STRINGS[67] + th);
		}
	}

	// Callback naming the screen to show next
	public void onMessage(String message) {
		if (instance == null)
			return;

		if (message.length() > 0) {
			// Resume scanning
			if (message == STRINGS[2]) {
				restartScan(true);
				if (!debug)
					return;
			}
			// Show relevant screen
			switchScreen(message);
		}
	}

	// Callback for barcode scan results
	public static void onResult(ParsedResult result) {
		if (instance == null)
			return;
		synchronized (instance) {
			// Add to history if enabled in the settings
			if (instance.settings.history == 1)
				instance.scanner.addEntry(result);

			RequestRouter.dispatch(result);
		}
	}

	// Does nothing
	public static void onEvent(String str) {
	}

	// Runs the text through a background thread
	public static void showErrorNotice(String message) {
		if (instance == null || instance.busy)
			return;

		synchronized (instance) {
			// Indicate busy to avoid concurrent use
			instance.busy = true;
			instance.stopPlayback();

			try {
				instance.pendingText = message;
				instance.worker = new ErrorNoticeThread();
				instance.worker.start();
			} catch (Throwable th) {
				System.out
						.println(STRINGS[84] + th);

				exitApp();
			}
			instance.busy = false;
		}
	}

	// Starts the capture thread
	public static void startCapture() {
		if (instance == null || instance.busy)
			return;

		synchronized (instance) {
			instance.busy = true;
			instance.stopPlayback();

			try {
				instance.worker = new AlertFailureThread();
				
				instance.worker.start();
			} catch (Throwable th) {
				exitApp();
			}
			instance.busy = false;
		}
	}

	// Starts the preview thread
	public static void startPreview() {
		if (instance == null || instance.busy)
			return;

		synchronized (instance) {
			instance.busy = true;
			instance.stopPlayback();

			try {
				instance.worker = new CommandThread();
				instance.worker.start();
			} catch (Throwable th) {
				System.out
						.println(STRINGS[21] + th);

				exitApp();
			}
			instance.busy = false;
		}
	}

	// Continues from the startup screen
	public static void launchStart() {
		if (instance == null || instance.busy)
			return;

		synchronized (instance) {

			if (!instance.prepare()) {
				exitApp();
			}

			// Restart scanning
			if (instance.getText().equals(STRINGS[6]))
				if (instance.settings.shortHelp) {	
					instance.releaseResources();
					instance.startLoading(ResourceTable.decodeName(STRINGS[3]),
							ResourceTable.decodeName(STRINGS[4]), STRINGS[2],
							Integer.valueOf(getProperty(STRINGS[5])).intValue());
					if (debug)
						instance.restartScan(true);
				} else {
					instance.restartScan(true);
				}
		}
	}

	// Decodes a barcode from the image; returns success status
	// Puts the parsed results in the instance results Vector
	public static boolean decodeImage(Image img) {
		boolean ok = debug;

		if (instance == null || instance.busy)
			return false;

		instance.busy = true;
		synchronized (instance) {
			instance.stopPlayback();

			try {
				// Get image dimensions
				instance.image = img;
				int h = instance.image.getHeight();
				int w = instance.image.getWidth();

				System.out.println(STRINGS[27] + w + "" + h);

				// Half of the green channel per pixel, bottom row first
				byte[] pixels = new byte[w * h];
				int[] row = new int[w];
				for (int y = 0; y < h; y++) {
					instance.image.getRGB(row, 0, w, 0, y, w, 1);
					int offset = (h - y - 1) * w;
					for (int x = 0; x < w; x++) {
						pixels[offset + x] = (byte) ((row[x] & 0xff00) / 512);

						if (ok)
							break;
					}

					if (ok)
						break;
				}

				row = null;
				instance.image = null;
				PackedImage pi = new PackedImage(w, h, pixels);

				String text = new ValueLookup().readValue(pi);
				
				pixels = null;
				pi = null;
				img = null;
				if (text == null) {

					// If decode failed, try the scan thread when enabled
					if (isReady()) {
						instance.startScanThread();
						return true;
					}

				} else {
					System.out.println(STRINGS[26] + text);
					if (text.length() > 0) {
						// Parse all barcode values (can be multiple)
						ParsedResult[] parsed = ParsedResult.parse(text);
						System.out.println(STRINGS[24] + (parsed == null ? 0 : parsed.length));

						int i = 0;
						while (parsed != null && i < parsed.length) {
							System.out.println(STRINGS[25] + i + "" + parsed[i]);
							instance.results.addElement(parsed[i]);
							i++;

							if (ok)
								break;
						}

						// Start result thread
						instance.worker = new StartupThread();
						instance.worker.start();
						return true;
					}

				}

				instance.busy = false;
				return false;
			} catch (Throwable th) {
				System.out.println(STRINGS[28] + th);

				instance.busy = false;
				startCapture();
			}
		}
		return false;
	}

	// Parses the text into results and shows them from a background thread
	public static void showList(String keyTitle) {
		boolean ok = debug;

		if (instance == null || instance.busy)
			return;

		instance.busy = true;
		synchronized (instance) {
			instance.stopPlayback();

			if (keyTitle.length() > 0)
				try {
					instance.results.removeAllElements();
					ParsedResult[] parsed = ParsedResult.parse(keyTitle);
					for (int i = 0; parsed != null && i < parsed.length; i++) {
						instance.results.addElement(parsed[i]);
						if (ok)
							break;
					}

					instance.worker = new LoaderThread();
					instance.worker.start();
					return;
				} catch (Throwable th) {
					System.out
							.println(STRINGS[52] + th);
				}
			instance.switchScreen(STRINGS[22]);
		}
	}

	// Sends a text with application details to the given recipient
	public static void sendEmail(String recipient) {
		boolean ok = debug;

		if (instance == null || instance.busy)
			return;

		synchronized (instance) {
			instance.stopPlayback();

			if (recipient.length() > 0) {
				// Compose content string from descriptor values and the launch configuration
				String contentText;
				compose: {
					if (getProperty(STRINGS[82]).indexOf("") < 0) {
						contentText = new StringBuffer()
								.append(ResourceTable
										.decodeName(STRINGS[78]))
								.append(" ").append(
										getProperty(STRINGS[82]))
								.append(STRINGS[9])
								.append(getProperty(STRINGS[11]))
								.append(STRINGS[8])
								.append(config.extraArg)
								.append(STRINGS[14])
								.append(config.decodedValue).toString();
						if (!ok)
							break compose;
					}
					contentText = new StringBuffer()
							.append(ResourceTable
									.decodeName(STRINGS[78]))
							.append(" ").append(
									getProperty(STRINGS[82]))
							.append(STRINGS[81])
							.append(getProperty(STRINGS[11]))
							.append(STRINGS[8])
							.append(config.extraArg)
							.append(STRINGS[14])
							.append(config.decodedValue).toString();
				}

				if (RequestRouter.sendBasic(recipient, contentText)) {
					onEvent(ResourceTable.decodeName(STRINGS[80]));
					if (ok)
						showErrorNotice(ResourceTable.decodeName(STRINGS[79]));
				} else
					showErrorNotice(ResourceTable.decodeName(STRINGS[79]));
			}

			instance.switchScreen(STRINGS[22]);
		}
	}

	// Open URL in platform browser; returns success status
	public static boolean openUrl(String url, boolean force) {
		
		if (instance == null || instance.busy)
			return false;

		boolean result = false;

		try {
			// Unless forced, ask for confirmation first when the configuration requires it
			if (!force && config.launchedFromProperty) {
				instance.loader = new DeleteConfirmForm(url,
						instance.display, instance, instance.getText());

				result = instance.loader.showMessage(ResourceTable
						.decodeName(STRINGS[16]), 0);
				
			} else {
				instance.platformRequest(url);
				result = true;
			}
		} catch (SecurityException e) {
			System.out.println(STRINGS[18] + e);
			result = !config.debugFlag;

		} catch (Throwable e) {
			System.out.println(STRINGS[17] + e);
		}
		return result;
	}

	// Called for external actions - implemented as no-op
	public static void onAction(String id) {
		if (instance == null || instance.busy)
			return;
	}

	// Shows the text on a message screen
	public static void openShare(String text) {
		if (instance == null || instance.busy)
			return;

		// From the result list, return to the result list afterwards
		if (instance.state == 3) {
			instance.startLoadingDefault(text, STRINGS[22]);
			if (!debug)
				return;
		}
		instance.startLoading(text, ResourceTable.decodeName(STRINGS[23]),
				STRINGS[7], 0);
	}

	// Forwards to openShare()
	public static void shareTo(String text) {
		if (instance == null || instance.busy)
			return;

		openShare(text);
	}

	/**
	 * Feature support check (always false)
	 */
	public static boolean isSupported(String key) {
		if (instance == null || instance.busy)
			return false;
		return false;
	}

	// Switch to manual input screen
	public static void switchToInput() {
		if (instance == null || instance.busy)
			return;

		synchronized (instance) {
			instance.releaseResources();
			instance.switchScreen(STRINGS[29]);
		}
	}

	// Switch to history screen
	public static void switchToHistory() {
		if (instance == null || instance.busy)
			return;

		synchronized (instance) {
			instance.results.removeAllElements();

			instance.releaseResources();
			instance.switchScreen(STRINGS[7]);
		}
	}

	// Open invite screen
	public static void switchToInvite() {
		if (instance == null || instance.busy)
			return;

		synchronized (instance) {
			instance.releaseResources();
			instance.switchScreen(STRINGS[47]);
		}
	}

	// Open settings view
	public static void switchToSettings() {
		if (instance == null || instance.busy)
			return;

		synchronized (instance) {
			instance.releaseResources();
			instance.switchScreen(STRINGS[58]);
		}
	}

	// Opens a URL built from descriptor values and the launch configuration
	public static void checkForUpdates() {
		if (instance == null || instance.busy)
			return;

		synchronized (instance) {
			String url = new StringBuffer().append(
					getProperty(STRINGS[15])).append(
					STRINGS[9]).append(getProperty(STRINGS[11]))
					.append(STRINGS[13]).append(config.launchArg)
					.append(STRINGS[8]).append(config.extraArg)
					.append(STRINGS[14]).append(config.decodedValue)
					.append(STRINGS[10]).append(getProperty(STRINGS[12]))
					.toString();

			openUrl(url, false);
		}
	}

	// Open help screen
	public static void switchToHelp() {
		if (instance == null || instance.busy)
			return;

		synchronized (instance) {
			instance.releaseResources();
			instance.switchScreen(STRINGS[57]);
		}
	}

	// Opens the barcode form, or goes back with an info alert if it fails
	public static void showAbout() {
		if (instance == null || instance.busy)
			return;

		synchronized (instance) {
			instance.releaseResources();
			if (!instance.switchScreen(STRINGS[45])) {
				instance.alert = new Alert(ResourceTable
						.decodeName(STRINGS[40]),
						ResourceTable.decodeName(STRINGS[46]), null,
						AlertType.INFO);
				instance.alert.setTimeout(3000);

				goBack();
			}
		}
	}

	// Forwards an action to onAction()
	public static void retryFetch(String msg) {
		if (instance == null || instance.busy)
			return;

		synchronized (instance) {
			try {
				onAction(STRINGS[44]);
			} catch (Throwable e) {
				System.out
						.println(STRINGS[43] + e);
			}
		}
	}

	// Reset history list
	public static void resetHistory() {
		if (instance == null || instance.busy)
			return;

		synchronized (instance) {
			instance.scanner.reset();

			switchToHistory();
		}
	}

	// Go back to the screen matching the last state
	public static void goBack() {
		boolean flag = debug;

		if (instance == null || instance.busy)
			return;

		synchronized (instance) {
			instance.releaseResources();
			switch (instance.state) {
			case 0:
			case 1:
				instance.restartScan(true);
				if (!flag)
					break;

			case 4:
				instance.switchScreen(STRINGS[7]);
				if (!flag)
					break;

			default:
				instance.switchScreen(STRINGS[22]);
				break;
			}
		}
	}

	// Retry scanning or exit application
	public static void retryOrExit() {
		if (instance == null || instance.busy)
			return;
		synchronized (instance) {
			instance.releaseResources();
			if (!instance.restartScan(false)) {
				exitApp();
			}
		}
	}

	// Exit application gracefully
	public static void exitApp() {
		System.out.println(STRINGS[66]);

		if (instance == null || instance.busy) {
			return;
		}

		synchronized (instance) {
			instance.releaseResources();
			instance.destroyApp(false);
		}
		System.out.println(STRINGS[65]);
	}

	// Check if the application property equals the value, ignoring case
	public static boolean isTrueProperty(String param) {
		return getProperty(param).equalsIgnoreCase(STRINGS[50]);
	}

	// Always returns an empty string
	public static final String blankOf(String input) {
		return "";
	}

	// Loads the resource table selected by the settings
	public static void updateCurrentUrl() {
		boolean flag = debug;
		try {

			if (instance.keys.length <= 0)
				return;

			int i = instance.settings.languageIndex;

			if (i < 0 || i >= instance.keys.length) {
				for (int j = 0; j < instance.keys.length; j++) {

					// Look for the key matching the launch configuration
					if (instance.keys[j]
							.equalsIgnoreCase(config.extraArg)) {
						i = j;
						if (!flag)
							break;
					}
					if (flag)
						break;
				}

			}
			
			if (i < 0 || i >= instance.keys.length) {
				i = 0;
			}

			// Keep the resource table if it is already loaded for this index
			if (instance.reader != null) {
				if (instance.currentIndex == i) {
					return;
				}
				
				instance.currentIndex = -1;
				instance.reader = null;
				
				Runtime.getRuntime().gc();
				System.gc();
			}
			
			String value = getProperty(STRINGS[76] + i);
			instance.reader = new ResourceTable(value);
			instance.currentIndex = i;
			
		} catch (Throwable th) {
			exitApp();
		}
	}

	// Lookup text resource by key
	public static final String lookupText(String key) {
		String result = null;

		try {
			if (instance.reader == null) {
				return null;
			}
			// Lookup value from resource table instance
			result = instance.reader.getValue(key);
		} catch (Throwable e) {
			System.out.println(STRINGS[20]
					+ e);
		}

		if (result == null) {
			result = "";
			System.out.println(STRINGS[69] + key);
			if (!debug)
				return result;
		}

		result = result.trim();
		return result;
	}

	// Value for the loaded resource table index
	public static final String currentValue() {
		try {
			int index = instance.currentIndex;
			if (index < 0 || index >= instance.values.length) {
				return null;
			} else {
				return instance.values[index];
			}
		} catch (Throwable e) {
			System.out.println(STRINGS[20]
					+ e);
			return null;
		}
	}

	// Retrieve property from application descriptor
	public static final String getProperty(String key) {
		String result = null;

		try {
			result = instance.getAppProperty(key);

		} catch (Throwable e) {
			System.out.println(STRINGS[85]
					+ e);
		}

		if (result == null) {
			result = "";
			System.out.println(STRINGS[86]
					+ key);
			if (!debug)
				return result;
		}

		result = result.trim();
		return result;
	}

	// Check if autoResolution setting enabled
	public static boolean isAutoResolution() {
		return instance.settings.autoResolution;
	}

	// Check if the scanMode setting is non-zero
	public static boolean isContinuous() {
		return instance.settings.scanMode != 0;
	}

	public static boolean isReady() {
		return instance.optionEnabled;
	}

	// Stores raw image data
	public static void setImageData(Image img, byte[] image) {
		instance.imageData = image;
	}
	
	public static void startScan() {
		System.out.println(STRINGS[56]);
		if (instance == null || instance.busy) {
			return;
		}
		instance.startScanThread();
	}
	
	// Start scan thread worker
	private void startScanThread() {
		
		System.out.println(STRINGS[41]);

		synchronized (instance) {
			instance.busy = true;
			instance.stopPlayback();

			try {
				instance.worker = new AlertThread(this);
				instance.worker.start();
			} catch (Throwable th) {
				System.out.println(STRINGS[37] + th);

				instance.results.removeAllElements();
				instance.releaseResources();

				instance.alert = new Alert(ResourceTable
						.decodeName(STRINGS[40]),
						STRINGS[38], null, AlertType.ERROR);
				instance.alert.setTimeout(3000);
				instance.busy = false;

				goBack();
			}
		}
		System.out.println(STRINGS[39]);
	}

	static BarCodeDecoder getInstance() {
		return instance;
	}

	static Vector getResults(BarCodeDecoder _this) {
		return _this.results;
	}

	static Alert setAlert(BarCodeDecoder _this, Alert arg) {
		return _this.alert = arg;
	}

	static String getPendingText(BarCodeDecoder _this) {
		return _this.pendingText;
	}

	static Alert getAlert(BarCodeDecoder _this) {
		return _this.alert;
	}

	static boolean setBusy(BarCodeDecoder _this, boolean arg) {
		return _this.busy = arg;
	}

	static boolean setPending(BarCodeDecoder _this, boolean arg) {
		return _this.pending = arg;
	}

	static byte[] getImageData(BarCodeDecoder _this) {
		return _this.imageData;
	}

	// First pass of the string cipher: flips the first char of one-char strings
	private static char[] decryptChars(String s) {
		char[] chars = s.toCharArray();
		int length;
		do {
			length = chars.length;
			if (length >= 2)
				return chars;
		} while (length == 0);
		chars[0] ^= 0x37;
		return chars;
	}

	// Second pass of the string cipher: XOR with a five-value key
	private static String decryptString(char[] chars) {
		int length = chars.length;
		int i = 0;
		do {
			int key;
			switch (i % 5) {
			case 0:
				key = 3;
				break;
			case 1:
				key = 126;
				break;
			case 2:
				key = 61;
				break;
			case 3:
				key = 108;
				break;
			default:
				key = 55;
				break;
			}
			chars[i] ^= key;
			i++;
		} while (i < length);
		return new String(chars).intern();
	}
}
