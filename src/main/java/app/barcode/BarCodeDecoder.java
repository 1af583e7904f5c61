/*
 * Runs a barcode-scanning MIDlet: a single static instance owns the current screen, the parsed
 * results, the scan history, the settings, the language tables and the helper threads. Calls from
 * screens, popups and threads arrive through the static methods, and most of them return early
 * while instance is null or busy is set. setView tears down the old screen through closeView and
 * builds the new one by name, and stopMedia closes audio, popups and the worker thread before most
 * transitions. startApp must run first, because it creates session, settings, history and
 * translations, which nearly every other method reads.
 */
package app.barcode;

import app.result.AboutView;
import app.result.DebugView;
import app.result.DeviceDebugView;
import app.result.HelpView;
import app.result.HistoryResultsForm;
import app.result.InviteView;
import app.result.LogoView;
import app.result.ManualView;
import app.result.PopupExitForm;
import app.result.PopupForm;
import app.result.ResultListener;
import app.result.ResultsForm;
import app.result.ScanView;
import app.result.SettingsView;
import app.result.SingleResultView;
import app.result.ViewPage;
import barcode.model.ParsedBarCode;
import bitmap.GrayBitmap;
import engine.Decoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet class also listens to its own logo-sound player, and it is handed to popups as their
 * ResultListener so they can send a view name or command back.
 */
public class BarCodeDecoder extends MIDlet implements PlayerListener, ResultListener {

	/**
	 * The one active MIDlet. startApp sets it on the first call and destroyApp clears it, and
	 * every static method reaches the state through it.
	 */
	private static BarCodeDecoder instance = null;
	
	private Display display;

	/**
	 * The screen being shown. setView replaces it and closeView sets it to null.
	 */
	private ViewPage view;
	/**
	 * Barcodes parsed from the latest scan, manual entry or history load. clearResults empties it
	 * before each new input.
	 */
	private Vector results;
	/**
	 * Index of the result picked by setSelected, or -1 when none is picked. It decides whether the
	 * results view opens a single result or the list.
	 */
	private int selectedIndex;
	/**
	 * Stored raw decoded strings, sized from General.HistorySize. It is loaded in startApp and
	 * saved in destroyApp.
	 */
	private HistoryList history;
	private AppSettings settings;
	/**
	 * Player for the logo sound, created by playAudio and closed by stopMedia.
	 */
	private Player player;
	private PopupForm popup;
	/**
	 * Holds the captured frame only while onFrameCaptured converts it to gray.
	 */
	private Image pendingImage;
	/**
	 * Passed to the constructor of the next view that setView builds, then reset to null, so an
	 * alert set just before a setView call reaches exactly that view.
	 */
	private Alert alert;
	// 1 = scan, 2 = manual, 3 = results, 4 = history
	private int mode;
	private Image logoImage;
	/**
	 * Frame bytes stored by setFrame and read back through getFrameData.
	 */
	private byte[] frameData;
	private boolean debug;
	/**
	 * Value of General.Injection, passed to ScanView.startFromResource. When it is non-empty, a
	 * failed decode does not open the debug view.
	 */
	private String injection;
	/**
	 * True while the logo sound plays before scanning. playerUpdate only reopens ScanView while
	 * this is set.
	 */
	private boolean audioPlaying;
	/**
	 * Volatile and read outside the lock, so a caller can see that another thread holds the app
	 * and return at once instead of waiting on the monitor.
	 */
	private volatile boolean busy;
	/**
	 * Thread started for decoding, errors, results and other long steps. stopMedia waits for it to
	 * finish.
	 */
	private Thread worker;
	/**
	 * Parallel arrays, one slot per language number, filled in startApp from the Languages.*
	 * settings.
	 */
	private String languageResources[], helpResources[];
	private String languageCodes[];
	/**
	 * The loaded language table, with languageIndex as its slot number, or -1 while nothing is
	 * loaded.
	 */
	private Language translations;
	private int languageIndex;
	/**
	 * Message handed to ErrorThread, which reads it through getErrorText.
	 */
	private String errorText;
	private boolean viewReady;

    /**
     * Device facts created once in startApp. Camera, locale and exit checks throughout the class
     * read it.
     */
    public static DeviceInfo session;
    /**
     * True only during the setView call inside openManual, which makes ManualView open with its
     * camera flag.
     */
    private boolean manualMode;

    /**
     * Text shown by DebugView, set by dumpBitmap.
     */
    public String dumpText = "";
    
	/**
	 * When set, startApp and pauseApp call exitApp instead of going on.
	 */
	public static boolean exitPending;
	
	/**
	 * Sets every field to its empty state and gets the Display. guard starts at zero and is raised
	 * here only when ParsedBarCode.parseHits is nonzero.
	 */
	public BarCodeDecoder(){
		super();
		view = null;
		results = null;
		selectedIndex = -1;
		history = null;
		settings = null;
		player = null;
		popup = null;
		pendingImage = null;
		alert = null;
		mode = 0;
		logoImage = null;
		frameData = null;
		debug = false;
		injection = null;
		audioPlaying = false;
		busy = false;
		worker = null;
		languageResources = helpResources = null;
		languageCodes = null;
		translations = null;
		languageIndex = -1;
		errorText = null;
		viewReady = false;
		display = null;
        manualMode = false;
		System.out.println("BarCodeDecoder this=" + this + " bcd=" + instance);
		display = Display.getDisplay(this);
        if (ParsedBarCode.parseHits!=0)guard++;
	}
	
	/**
	 * Tested by many branches below. While it is zero, loops run to completion and each if-chain
	 * stops at its first matching branch through its break or return.
	 */
	public static int guard;
	
	/**
	 * The first call registers this object and builds all shared state. A later call on the same
	 * object, after a pause, either exits because exitPending is set or redraws the screen through
	 * refresh. A call on any other object while an instance exists does nothing.
	 */
	public void startApp() {
		System.out.println("startApp this="+this+" bcd="+instance);
		synchronized(this){
		if(instance != null){
			if(instance == this){
				if(exitPending){
					exitApp();
					if(guard == 0)
						return;
				}
				// pauseApp has already closed the view, so viewText gives "" and setView turns
				// that into ScanView, or into ManualView when no camera is usable.
				refresh();
			}
			return;
		}
		
		instance = this;
		session = new DeviceInfo();
		
		try {
			boolean showDebug = false;
			boolean isOk = false;
			
			if(isYes("Setup.DeviceDebug")){
				showDebug = true;

				// The first view opens before results and settings exist, which works because the
				// LogoView and DeviceDebugView branches of setView touch neither.
				isOk = setView("DeviceDebugView");
			} else {
				isOk = setView("LogoView");
			}
			results = new Vector();
			settings = new AppSettings();
			settings.load();
			
			// An empty or non-numeric General.HistorySize throws here, and the catch at the end of
			// startApp then stops startup with only a log line.
			int historySize = Integer.valueOf(getSetting("General.HistorySize"));
			
			history = new HistoryList( historySize );
			history.load();
			
			int n = 0;
			// Counts consecutive Languages.CodeN settings from 0 until the first one that
			// getSetting reports as "". For example, Code0 and Code1 present and Code2 missing
			// gives n = 2, and any later codes past such a gap are ignored.
			for(int i=0; getSetting("Languages.Code" + i).length() != 0; i++){
				n++;
                if (guard!=0)break;
			}
			languageResources = new String[n];
			helpResources = new String[n];
			languageCodes = new String[n];
			for(int i=0; i<n; i++){
				languageResources[i] = getSetting("Languages.Resource" + i);
				helpResources[i] = getSetting("Languages.HelpResource" + i);
				languageCodes[i] = getSetting("Languages.Code" + i);
                if (guard!=0)break;
			}
			
			debug = isYes("Setup.Debug");
			injection = getSetting("General.Injection");
			// Must come after the language arrays and settings are filled, because loadLanguage
			// reads both.
			loadLanguage();
			
			// Returns while the debug view or a still-running logo is on screen, so onLogoDone is
			// left to be called later. If the view failed to open or the logo reports clearToEnd,
			// startup continues straight into onLogoDone.
			if(isOk && (showDebug || !((LogoView)view).clearToEnd())){
				return;
			}

			onLogoDone();
			
		} catch(Throwable t) {
			System.out.println("BarCodeDecoder.startApp: " + t);
		}
		}
	}

	/**
	 * Only the registered instance reacts. Media, popups and the view are released before
	 * notifyPaused, so startApp rebuilds the screen on resume.
	 */
	public void pauseApp() {
		System.out.println("pauseApp this="+this+" bcd="+instance);
		if(instance != this)
			return;
		
		// Raised before taking the lock so that calls from other threads fail their busy check
		// instead of queuing behind the pause.
		busy = true;
		synchronized(this){
			
			stopMedia();
			closeView();
			busy = false;
			notifyPaused();
			
			// Checked after notifyPaused, so a pending exit still completes when the platform
			// pauses the MIDlet.
			if(exitPending){
				exitApp();
			}
		}
	}

	/**
	 * Saves settings and history, then clears instance, so every static entry point afterwards
	 * returns at its null check. A second call finds instance null and does nothing.
	 */
	public void destroyApp(boolean unconditional) {
		System.out.println("destroyApp this="+this+" bcd="+instance);
		if(instance != this)
			return;
		
		synchronized(this){
			closeView();			
			settings.save();
			settings = null;
			
			history.save();
			history = null;
			
			languageResources = helpResources = null;

			instance = null;
			notifyDestroyed();
		}
		System.out.println("destroyAppEnded");
	}

	/**
	 * Returns the current view's name, or "" with no view. This name is the return target for
	 * popups and the name refresh rebuilds.
	 */
	synchronized String viewText(){
		String viewText = "";
		
		if(view != null){
			viewText = view.getViewName();
		}
		return viewText;
	}
	
	/**
	 * Any failure while stopping media or resetting the view is only logged, and the view is
	 * dropped anyway. busy is false on return whatever it was on entry, so a caller that set busy
	 * before calling closeView or setView no longer has it set afterwards.
	 */
	void closeView(){
		if(instance == null)
			return;
		
		busy = true;
		synchronized(this){
	
			try {
				stopMedia();
				
				if(popup != null){
					popup.dismiss();
					popup = null;
				}

				if(view != null){
					view.reset();
				}
				
			} catch(Throwable t){
				System.out.println("BarCodeDecoder.CloseView: " + t);
			}
			
			view = null;
			viewReady = false;
			
			// Requests collection right after the old screen is released, before the next one is
			// allocated.
			Runtime.getRuntime().gc();
			System.gc();
			
			busy = false;
		}
	}

	/**
	 * Builds the view for a name and returns what the view's own open or load call reported. mode
	 * changes only when the scan, manual, results or history view opens successfully. A null or
	 * empty name means ScanView. An unknown name, or ManualView without Setup.EnableManual set to
	 * yes, leaves no view and returns false, since closeView has already cleared the old one.
	 */
	boolean setView(String name){	
		if(instance == null)
			return false;
		boolean ok = false;
		System.out.println("SetView to " + name);
		if(name == null || name.length() == 0)
			name = "ScanView";
	
		// without camera access the manual entry view replaces the scanner
		if(name == "ScanView" && !(ActionDispatcher.hasVideoControl() && session.allowSnapshot)){
			name = "ManualView";
		}
	
		synchronized(this){
			
			// While guard is zero, each branch leaves this block after building its view, so
			// exactly one view is built.
			select: {
			try {
				closeView();
				
				if(name.equals("DeviceDebugView"))	{
					view = new DeviceDebugView(alert, display);
					ok = ((DeviceDebugView)view).buildForm();
                    if (guard==0)break select;
				}
			
				if(name.equals("LogoView"))	{
					view = new LogoView(alert, display);
					
					String resource = session.smallDisplay ? getSetting("Animations.SmallLogo") : getSetting("Animations.Logo");
					
					ok = ((LogoView)view).open(resource, getSetting("Animations.AlternativeLogo"), Integer.valueOf(getSetting("General.LogoTime")).intValue());
                    if (guard==0)break select;
				}
			
				if(name.equals("ScanView"))	{
					view = new ScanView(alert, display);
					// A failed start skips setting mode, so the previous mode remains for back
					// navigation.
					ok = ((ScanView)view).startFromResource(injection);
                    if (!ok)break select;
					mode = 1;
                    if (guard==0)break select;
				}
			
				// One result opens as a single page. Several results with a valid selection open
				// the selected one. Otherwise the list form opens. For example, three results with
				// selectedIndex 1 show element 1, and selectedIndex -1 shows the list; zero
				// results also reach the list form.
				if(name.equals("ResultsView") || name.equals("OneResultView"))	{
					results: {
					ParsedBarCode res = null;
					if(results.size() == 1){
						res = (ParsedBarCode)results.elementAt(0);
						// The page title comes from captionFor, matched against the result's
						// toString text.
						view = new SingleResultView(captionFor(res.toString()), alert, display);
						ok = ((SingleResultView)view).open(res);
                        if (guard==0)break results;
					} 
					
					if(results.size() > 1 && selectedIndex != -1 && selectedIndex < results.size()){
						res = (ParsedBarCode)results.elementAt(selectedIndex);
						view = new SingleResultView(captionFor(res.toString()), alert, display);
						ok = ((SingleResultView)view).open(res);
                        if (guard==0)break results;
					}
					
					view = new ResultsForm(Language.translate("STR_APP_CAPTION"), alert, display );
					ok = ((ResultsForm)view).openResults(results, selectedIndex);
					}
                    if (!ok)break select;
					mode = 3;
                    if (guard==0)break select;
				}
			
				// Each history string is parsed again into its own inner Vector, so the form
				// receives one list per entry. An entry whose parse returns null becomes an empty
				// list.
				if(name.equals("HistoryView"))	{
					view = new HistoryResultsForm(Language.translate("STR_APP_CAPTION"), alert, display);
					
					Vector res = new Vector();
					for(int i=0; i<history.size(); i++){
						Vector current = new Vector();
						ParsedBarCode cres[] = ParsedBarCode.parse((String)history.elementAt(i));
						for(int j=0; cres != null && j<cres.length; j++){
							current.addElement(cres[j]);
                            if (guard!=0)break;
						}
						res.addElement(current);
                        if (guard!=0)break;
					}
					ok = ((HistoryResultsForm)view).openResults(res, selectedIndex);
                    if (!ok)break select;
					mode = 4;
                    if (guard==0)break select;
				}
			
				if(name.equals("AboutView"))	{
					view = new AboutView(alert, display);
					ok = ((AboutView)view).open(getSetting("Animations.About"));
                    if (guard==0)break select;
				}
			
				if(name.equals("ManualView") && isYes("Setup.EnableManual"))	{
					view = new ManualView(alert, display);
					// The camera flag is true only when a camera is usable and openManual is the
					// caller.
					ok = ((ManualView)view).open(ActionDispatcher.hasVideoControl() && session.allowSnapshot && manualMode);
                    if (!ok)break select;
					mode = 2;
                    if (guard==0)break select;
				}
			
				if(name.equals("SettingsView"))	{
					view = new SettingsView(languageCodes, alert, display);
					ok = ((SettingsView)view).load(settings);
                    if (guard==0)break select;
				}
			
				if(name.equals("HelpView"))	{
					view = new HelpView(alert, display);
					ok = ((HelpView)view).loadText(getHelpResource());
                    if (guard==0)break select;
				}
			
				if(name.equals("InviteView"))	{
					view = new InviteView(alert, display);
					ok = ((InviteView)view).open();
                    if (guard==0)break select;
				}
			
				if(name.equals("DebugView"))	{
					view = new DebugView(alert, display);
					ok = ((DebugView)view).open(dumpText);
				}
			} catch(Throwable t){
				System.out.println("BarCodeDecoder.SetView: " + t);
			}
			}
			// Cleared after every attempt, successful or not, so a queued alert reaches at most
			// one view.
			alert = null;
		}
		return ok;
	}
	
	/**
	 * Maps the result's name to a translated title. Any name not listed keeps the general caption;
	 * for example, "URLBarCode" gives STR_TITLE_URL.
	 */
	private String captionFor(String className){
		String res = Language.translate("STR_APP_CAPTION");
	
		if(className.equals("BinBarCode")) {
			res = Language.translate("STR_TITLE_BINARY");
            if (guard==0)return res;
		}
		
		if(className.equals("TextBarCode")) {
			res = Language.translate("STR_TITLE_TEXT");
            if (guard==0)return res;
		}
		
		if(className.equals("NumberBarCode")) {
			res = Language.translate("STR_TITLE_NUMBER_DIAL");
            if (guard==0)return res;
		}
		
		if(className.equals("SMSBarCode")) {
			res = Language.translate("STR_TITLE_SMS");
            if (guard==0)return res;
		}
		
		if(className.equals("ContactBarCode")) {
			res = Language.translate("STR_TITLE_CONTACT_INFO");
            if (guard==0)return res;
		}
		
		if(className.equals("EmailBarCode")) {
			res = Language.translate("STR_TITLE_EMAIL");
            if (guard==0)return res;
		}
		
		if(className.equals("URLBarCode")) {
			res = Language.translate("STR_TITLE_URL");
            if (guard==0)return res;
		}
		
		if(className.equals("ShortCodeBarCode")) {
			res = Language.translate("STR_TITLE_SHORT_CODE");
		}
		return res;
	}
	
	/**
	 * ignore has no effect beyond its checks, so this returns true in every case and the callers'
	 * failure branches are not reached.
	 */
	boolean checkImei(){
		ignore("CheckIMEI");
		return true;
	}

	/**
	 * Closes the player, dismisses any popup and waits for the worker thread. Synchronized, so it
	 * cannot interleave with setView or the other locked transitions.
	 */
	synchronized void stopMedia(){
		// Cleared before the player closes, so its closing event does not reopen the scan view.
		audioPlaying = false;
		
		if(player != null){
			player.close();
			player = null;
		}
		
		if(popup != null){
			popup.dismiss();
			popup = null;
		}
		
		// Skipped on the worker thread itself, because joining its own thread would never return;
		// in that case worker stays set.
		if(worker != null && !Thread.currentThread().equals(worker)){
			try {
				if(worker.isAlive()){
					worker.join();
				}
				
			} catch(Throwable t) {
				System.out.println("ScanView.Close2: " + t);
			} finally {
				worker = null;
			}
		}
	}
	
	/**
	 * Plays a WAV resource only when audio is set to 1 and a camera is usable. It registers this
	 * object as listener so playerUpdate learns when the sound ends. Returns true once start
	 * succeeds, and false on any failure, which is only logged.
	 */
	boolean playAudio(String resource){

		if(instance == null)
			return false;

		synchronized(instance){
		
			if(settings.audio != 1 || !ActionDispatcher.hasVideoControl() || !session.allowSnapshot){
				return false;
			}

			try {				
				player = Manager.createPlayer(getClass().getResourceAsStream(resource), "audio/x-wav");
				player.addPlayerListener(this);
				player.realize();
				player.start();
				
				return true;
				
			} catch(Throwable t) {
				System.out.println("BarCodeDecoder.Play: " + t);
			}
		
			return false;
		}
	}

	/**
	 * Clears old results, then either starts the logo sound and leaves opening ScanView to
	 * playerUpdate, or opens ScanView now. Returns false when scanning could not begin.
	 */
	boolean startScanFlow(){
		if(instance == null)
			return false;
		
		synchronized(instance){
			
			if(!checkImei())
				return false;
			
			stopMedia();
			clearResults();
			
			if(playAudio(getSetting("Audio.Logo"))){
				// Set only after playAudio returns, so player events that arrive before this line
				// are ignored by playerUpdate.
				audioPlaying = true;
				return true;
			} 

			return instance.setView("ScanView");
		}
	}
	
	/**
	 * Reacts only to events that end playback and only while audioPlaying is set. It then tears
	 * down the player and opens the scan view, so the logo sound hands over to scanning.
	 */
	public void playerUpdate(Player player, String event, Object info) {
		if((event == PlayerListener.CLOSED 
					|| event == PlayerListener.DEVICE_UNAVAILABLE
					|| event == PlayerListener.END_OF_MEDIA
					|| event == PlayerListener.ERROR
					|| event == PlayerListener.STOPPED
					|| event == PlayerListener.STOPPED_AT_TIME)
				&& audioPlaying){
			
			stopMedia();
			instance.setView("ScanView");
		}
	}
	
	/**
	 * The popup gets this object and the command string, and reports the command back when its
	 * button is used. stopMedia runs first so only one popup exists at a time.
	 */
	synchronized void showPopup(String message, String button, String command, int timeout){
		try {
			stopMedia();
			popup = new PopupForm(button, display, this, command);
			popup.show(message, timeout);
			
		} catch(Throwable t) {
			System.out.println("BarCodeDecoder.ShowPopup: " + t);
		}
	}
	
	/**
	 * Shows the text with a Back button that returns to returnView, passing a timeout of 0.
	 */
	synchronized void showEditPopup(String message, String returnView){
		try {
			stopMedia();
			popup = new PopupForm(Language.translate("STR_MENU_BACK"), display, this, returnView);
			popup.show(message, 0);
		} catch(Throwable t){
			System.out.println("BarCodeDecoder.EditPopup: " + t);
		}
	}
	
	// switches to the named view; "PreScanView" starts the scan flow
	public void parse(String rname){
		if(instance == null)
			return;

		// An empty name does nothing. While guard is zero, PreScanView only starts the scan flow,
		// and every other name goes to setView.
		if(rname.length() > 0){
	
			if(rname == "PreScanView"){
				startScanFlow();
                if (guard==0)return;
			}
	                   
			setView(rname);
		}
	}

	/**
	 * setView sets mode to 3 on success, so mode is put back to 4 when the selection came from the
	 * history list; goBack and returnToPrevious then return to history.
	 */
	public static void setSelected(int i){
		instance.selectedIndex = i;
		
		boolean isHistory = instance.mode == 4;
		if(instance.setView("ResultsView") && isHistory){
			instance.mode = 4;
		}
	}

	/**
	 * busy is raised before the lock so that concurrent entry points return at once. The worker
	 * thread gets the result to act on, and busy is lowered on both the success and failure paths.
	 */
	public static void decodeResult(ParsedBarCode res){
		
		if(instance == null || instance.busy)
			return;
		
		instance.busy = true;
		synchronized(instance){
			instance.stopMedia();
			
			try {
				instance.worker = new DecodeThread(res);
				// cleared before the action starts: its message is dropped while busy is set
				instance.busy = false;
				instance.worker.start();
			} catch(Throwable t){
				System.out.println("BarCodeDecoder.OnExcute2: " + t);
			}
			
			// Re-checked because code run inside this method can reach exitApp and clear instance.
			if(instance != null)
				instance.busy = false;
		}
	}

	/**
	 * Shows the message for a timeout of 3000, with a Back button whose command is the current
	 * view's name.
	 */
	public static void showMessage(String msg){
		if(instance == null || instance.busy)
			return;
		
		synchronized(instance){
			try {
				instance.showPopup(msg, Language.translate("STR_MENU_BACK"), instance.viewText(), 3000);
			} catch(Throwable t){
				System.out.println("OnMessage: " + t);
			}
		}

	}

	/**
	 * Rebuilds the current screen by reopening it under its own name.
	 */
	public static void refresh(){
		if(instance == null || instance.busy)
			return;
		
		synchronized(instance){
			try {
				instance.setView(instance.viewText());
	
			} catch(Throwable t){
				System.out.println("OnRefresh: " + t);
			}
		}

	}

	/**
	 * Stores the message where ErrorThread reads it. If the thread cannot start, the app exits.
	 */
	public static void showError(String msg){
		if(instance == null || instance.busy)
           return;
		
		instance.busy = true;
		synchronized(instance){
			
			instance.stopMedia();
			
			try {
				instance.errorText = msg;
				instance.worker = new ErrorThread();
				instance.worker.start();
				
			} catch(Throwable t){
				System.out.println("OnError.Run2: " + t);
				
				exitApp();
			}
			
			if(instance != null)
				instance.busy = false;
		}
	}

	/**
	 * Called after a failed frame conversion. Except on the first run, it switches auto resolution
	 * off before CameraErrorThread retries the camera, and it collects garbage first to free the
	 * failed frame.
	 */
	public static void restartScan(){
		if(instance == null || instance.busy)
			return;
		
		instance.busy = true;
		synchronized(instance){
		
			instance.stopMedia();
			
			if(!session.isFirstRun){
				setAutoResolution(false);
			}
			
			Runtime.getRuntime().gc();
			System.gc();
			
			try {
				instance.worker = new CameraErrorThread();
				instance.worker.start();
				
			} catch(Throwable t){
				exitApp();
			}
			
			if(instance != null)
				instance.busy = false;
		}
	}

	public static void startDeviceDebug(){
		if(instance == null || instance.busy)
			return;
			
		instance.busy = true;
		synchronized(instance){
			
			try {
				instance.worker = new DeviceDebugThread();
				instance.worker.start();
				
			} catch(Throwable t){
				System.out.println("StartDeviceDebug.Run2: " + t);
				
				exitApp();
			}
			
			if(instance != null)
				instance.busy = false;
		}
	}

	/**
	 * On success it returns with busy still set, leaving the started LogoThread as the next step.
	 * Only the failure path lowers busy here.
	 */
	public static void onDeviceDebugDone(){
		if(instance == null || instance.busy)
			return;
		
		instance.busy = true;
		synchronized(instance){
		
			instance.stopMedia();
			
			try {
				instance.worker = new LogoThread();
				instance.worker.start();
				return;

			} catch(Throwable t){
				System.out.println("BarCodeDecoder.OnDeviceDebugDone: " + t);
				
				exitApp();
				
				if(instance != null)
					instance.busy = false;
			}
		}
	}

	/**
	 * Acts only while LogoView is the current view, so a late or repeated call after scanning has
	 * begun does nothing. With shortHelp set, it shows first-run help, choosing the camera or
	 * manual text. The Skip button sends PreScanView, which parse turns into the scan flow, and
	 * the timeout comes from General.ShortHelpTimeout. Without shortHelp, scanning starts now.
	 */
	public static void onLogoDone(){
		if(instance == null || instance.busy)
			return;
		
		synchronized(instance){
			
			if(!instance.checkImei()){
				exitApp();
                if (guard==0)return;
			}
			
			String vtext = instance.viewText();
			
			if(vtext.equals("LogoView")){
				if(instance.settings.shortHelp){
					instance.closeView();
	
					instance.showPopup(ActionDispatcher.hasVideoControl() && session.allowSnapshot ? Language.translate("STR_DLG_1ST_HELP") : Language.translate("STR_DLG_1ST_MANUAL"),
								Language.translate("STR_MENU_SKIP"), "PreScanView", Integer.valueOf(getSetting("General.ShortHelpTimeout")).intValue());
                    if (guard!=0)
						instance.startScanFlow();
				} else {
					instance.startScanFlow();
				}
			}
		}
	}
     
	 /**
	  * Converts the frame to a one-byte-per-pixel gray bitmap and decodes it. Returns true only
	  * when a follow-up thread was started, and in that case busy stays set. A failure lowers busy
	  * and restarts the camera through restartScan.
	  */
	 public static boolean onFrameCaptured(Image image){		
		if(instance == null || instance.busy)
			return false;
		
		instance.busy = true;
		synchronized(instance){

			instance.stopMedia();
			instance.clearResults();
			
			try {
				instance.pendingImage = image;
	
				int height = instance.pendingImage.getHeight();
				int width = instance.pendingImage.getWidth();
                System.out.println("image size is "+ width+"x"+height);
				// With Setup.EnableOptimization, a dimension of 640 or 480 is halved. For example,
				// 640x480 gives factors 2 and 2 and a 320x240 buffer of 76800 bytes, while 320x240
				// keeps factor 1.
				int factor = isYes("Setup.EnableOptimization") && (width == 640 || width == 480) ? 2 : 1;
				int factor2 = isYes("Setup.EnableOptimization") && (height == 480 || height == 640) ? 2 : 1;			
				
				byte pixels[] = new byte[width/factor * (height/factor2)];
				
				int rgb[] = new int[width];
				int idx = 0;
				
				// the green channel of each row is stored bottom-up as 7-bit gray
				if(!isCloseupEnabled() || session.isSonyK800) {
					
					if(factor>1 || factor2>1)
						System.out.println("resizing picture using factors "+factor+"x"+factor2);
					for(int y=0; y<height; y+=factor2) {
						instance.pendingImage.getRGB(rgb, 0, width, 0, y, width, 1);
						// The row index is flipped. For height 480 with factor2 2, y = 0 writes
						// output row (479)/2 = 239, the last row, and y = 478 writes row 0.
						idx = (height - y - 1) / factor2 * (width / factor);
						for(int x=0; x<width; x+=factor) {
							int val = rgb[x] & 0XFF00;
							// Green bits 8 to 15 shifted right by 9 give 0 to 127; for example,
							// green 0xFF gives 127 and green 0x80 gives 64.
							val >>= 9;
							pixels[idx++] = (byte) val;
                            if (guard!=0)break;
						}
                        if (guard!=0)break;
					}

				} else {
                    if (factor>1 || factor2>1)
                    System.out.println("croping picture using factors "+factor+"x"+factor2);
                // The close-up branch samples the centre region at full resolution instead of
                // every other pixel, and it still writes rows bottom-up.
                for(int y=0; y<height; y+=factor2) {
					// Source row is h/2 - h/2^factor2 + y/2^(factor2-1). For height 480 with
					// factor2 2, y from 0 to 478 reads rows 120 to 359, the middle half. With
					// factor2 1 the formula reduces to y, the whole image.
					instance.pendingImage.getRGB(rgb, 0, width, 0, (height>>1)-(height>>(factor2))+(y>>(factor2-1)), width, 1);
					idx = (height - y - 1) / factor2 * (width / factor);
					for(int x=0; x<width; x+=factor) {
						// Same centring for columns. For width 640 with factor 2, x from 0 to 638
						// reads columns 160 to 479.
						int val = rgb[(width>>1)-(width>>(factor))+(x>>(factor-1))] & 0XFF00;
						val >>= 9;
						pixels[idx++] = (byte) val;
                        if (guard!=0)break;
					}
                        if (guard!=0)break;
				}
				}
				
				image = null;
				instance.pendingImage = null;

				// Dimensions shrink only after conversion, so they match the buffer size computed
				// above.
				width/=factor;
				
				height/=factor2;
				
				fillFrame(pixels, width, height);
				GrayBitmap grayBitmap = new GrayBitmap(width, height, pixels);				
				
				// A null result means no code was found. An empty string reaches neither the
				// results path nor the debug path, so it ends with busy lowered and a false
				// return.
				String s = new Decoder().decode(grayBitmap);

				grayBitmap = null;
				pixels = null;


				if(s == null) {
					
					// The debug view is only offered for live camera frames, never when an
					// injected resource is being scanned.
					if(isDebugMode() && (instance.injection == null || instance.injection.length() == 0)){
						instance.worker = new DebugViewThread();
						instance.worker.start();
						return true;
					}
			
				} else {
					System.out.println("Engine returns:"+s);
					if(s.length() > 0)	{
						// The raw decoded string is stored, and the history screens parse it again
						// when shown.
						if(instance.settings.history == 1)
							instance.history.pushRecent(s);
						
						ParsedBarCode res[] = ParsedBarCode.parse(s);
						System.out.println("results: "+(res == null ? 0 : res.length));
						
						for(int i=0; res != null && i<res.length; i++) {
							System.out.println("res "+i+":"+res[i]);
							instance.results.addElement(res[i]);
                            if (guard!=0)break;
						}

						instance.worker = new ResultsThread();
						instance.worker.start();
						return true;
					}
				} 
				
				// Lowered only on paths that start no thread.
				instance.busy = false;

			} catch(Throwable t){
				System.out.println("BarCodeDecoder.OnFrameCaptured.Run2: " + t);
				
				// Lowered before restartScan, whose own busy check would otherwise stop it.
				if(instance != null)
					instance.busy = false;

                System.out.println("disable best resoultion30");
                restartScan();

				return false;
			}
		}

	   return false;
	 }
	 
	 // hook for inspecting the grayscale frame; does nothing
	 private static void fillFrame(byte bp[], int w, int h){
	 }
	 
	 /**
	  * Handles typed-in code text the same way as a decoded frame: history, parsing, then
	  * ShowResultsThread, with busy left set for that thread.
	  */
	 public static void onManualCode(String s){
		if(instance == null || instance.busy)
			return;
		
		instance.busy = true;
		synchronized(instance){
			instance.stopMedia();
			instance.clearResults();
			
			if(s.length() > 0) {	
				try {
					if(instance.settings.history == 1)
						instance.history.pushRecent(s);

					ParsedBarCode res[] = ParsedBarCode.parse(s);
					for(int i=0; res != null && i<res.length; i++)
					{
						instance.results.addElement(res[i]);
                        if (guard!=0)break;
					}
					
					instance.worker = new ShowResultsThread();
					instance.worker.start();
					return;
					
				} catch(Throwable t){
					System.out.println("BarCodeDecoder.OnManualCode: " + t);
				}
			}
			
			// Reached for empty input or when parsing threw, so the results view opens on an empty
			// or partly filled list.
			instance.setView("ResultsView");
			
			if(instance != null)
				instance.busy = false;
		}
	}
	 
	/**
	 * The selection is reset as well, so the next results view opens the list or the only result
	 * rather than a stale index.
	 */
	private void clearResults() {
		results.removeAllElements();
		selectedIndex = -1;

		Runtime.getRuntime().gc();
		System.gc();
	}
	 
	public static void shareInvite(String phone){
		if(instance == null || instance.busy)
			return;

		instance.busy = true;
		synchronized(instance){

			instance.stopMedia();
			instance.clearResults();
			// The scan view opens before the invitation thread starts: the thread's message is
			// dropped while busy is still set.
			instance.setView("ScanView");
			
			// Parameters are appended with "?" when Urls.Invite has no query yet, and with "&"
			// when it has one. For example, a base ending in ".../invite" gets "?client=…", and
			// ".../invite?x=1" gets "&client=…".
			if(phone.length() > 0) {	
				try {
					String body = null;
					String pre = null;
					
					if(getSetting("Urls.Invite").indexOf("?") < 0 && guard == 0){
						pre = "?";
					} else {
						pre = "&";
					}
					
					body = Language.translate("STR_DLG_PLEASE_LOOK_AT") + " " + getSetting("Urls.Invite") + pre + "client=" + getSetting("General.Client") + "&lang=" + session.locale + "&id=" + session.uid;
					
					new InvitationThread(phone, body).start();
					
				} catch(Throwable t){
					System.out.println("BarCodeDecoder.OnManualCode: " + t);
				}
			}
			
			if(instance != null)
				instance.busy = false;
		}
	}
	
	/**
	 * Return codes: 2 means the platform must exit before handling the URL; 1 means the request
	 * was made with no exit needed, or the exit popup was shown; 0 means nothing happened or an
	 * error was logged. platformRequest returning true means the MIDlet must exit before the
	 * request is serviced.
	 */
	public static final int launchBrowser(String url, boolean forceExit){
		if(instance == null || instance.busy)
			return 0;

		try {

			if(forceExit){
				return instance.platformRequest(url) ? 2 : 1;
			}
			
			// Without mustQuitBeforeBrowsing the request is made at once and finishes here if it needs no
			// exit. With mustQuitBeforeBrowsing set, or when an exit is required, the exit popup is shown
			// instead.
			if(!session.mustQuitBeforeBrowsing && !instance.platformRequest(url)) {
				return 1;
			}
			
			instance.popup = new PopupExitForm(url, instance.display, instance, instance.viewText());
			// Gives 1 when the exit-confirmation popup was shown and 0 otherwise.
			return instance.popup.show(Language.translate("STR_DLG_APPLICATION_MUST_EXIT_BEFORE_LAUNCHING_BROWSER"), 0) ? 1 : 0;
			
		} catch(SecurityException se){			
			System.out.println("BarCodeDecoder.LaunchBrowser.SecurityException: " + se);
		} catch(Throwable t){			
			System.out.println("BarCodeDecoder.LaunchBrowser: " + t);
		}
		
		return 0;
	}
	
	/**
	 * Uses the same return codes as launchBrowser. The number string goes to platformRequest
	 * exactly as given.
	 */
	public static final int dial(String phoneNumber, boolean forceExit){
		if(instance == null || instance.busy)
			return 0;

		try {
			if(forceExit){
				return instance.platformRequest(phoneNumber) ? 2 : 1;
			}
			
			// Same flow as launchBrowser, keyed on mustQuitAfterDialing instead of mustQuitBeforeBrowsing.
			if(!session.mustQuitAfterDialing && !instance.platformRequest(phoneNumber)) {
				return 1;
			}
			
			instance.popup = new PopupExitForm(phoneNumber, instance.display, instance, instance.viewText());
			return instance.popup.show(Language.translate("STR_DLG_APPLICATION_MUST_EXIT_BEFORE_DIALING"), 0) ? 1 : 0;
			
		} catch(SecurityException se){			
			System.out.println("BarCodeDecoder.Dialing.SecurityException: " + se);
		} catch(Throwable t){			
			System.out.println("BarCodeDecoder.Dialing: " + t);
		}

		return 0;
	}

	static BarCodeDecoder getInstance(){
		return instance;
	}
	
	/**
	 * Has no effect beyond its checks; checkImei and copyToClipboard call it.
	 */
	public static void ignore(String msg){
		if(instance == null || instance.busy)
			return;
		
	}
	
	/**
	 * In results mode the text opens in an edit popup that returns to ResultsView. In any other
	 * mode it opens in a popup that returns to HistoryView.
	 */
	public static void showResultOrHistory(String scode){
		if(instance == null || instance.busy)
			return;
		
		if(instance.mode == 3){
			instance.showEditPopup(scode, "ResultsView");
            if (guard==0)return;
		}
		
		instance.showPopup(scode, Language.translate("STR_MENU_BACK"), "HistoryView", 0);
	}
	
	public static void showHistoryFor(String scode){
		if(instance == null || instance.busy)
			return;
		
		showResultOrHistory(scode);
	}
	
	/**
	 * Returns false in every case.
	 */
	public static boolean isAvailable(String command){
		if(instance == null || instance.busy)
			return false;
				
		return false;
	}

	// Hands the address to the platform's mail client, as dial hands "tel:" to its dialer.
	static boolean sendMail(String address){
		if(instance == null || instance.busy)
			return false;

		try {
			instance.platformRequest("mailto:" + address);
			return true;
			
		} catch(Throwable t){
			System.out.println("BarCodeDecoder.Mail: " + t);
		}

		return false;
	}

	/**
	 * manualMode is raised only for this one setView, then lowered, so later calls that open
	 * ManualView get the camera flag false.
	 */
	public static void openManual(){
		if(instance == null || instance.busy)
			return;
		
		synchronized(instance){
			
			instance.closeView();
			instance.manualMode = true;
			instance.setView("ManualView");
			instance.manualMode = false;
			
		}
	}
	
	/**
	 * Flattens every history entry into results, then opens HistoryView, which builds its own
	 * nested list from history. Empty history instead queues a no-history alert and opens
	 * ScanView, which consumes that alert. While guard is zero, a successful HistoryView returns
	 * before the alert.
	 */
	public static void showHistory(){
		if(instance == null || instance.busy)
			return;
		
		synchronized(instance){
			instance.closeView();
			instance.clearResults();
			
			if(instance.history.size() > 0){
				for(int i=0; i<instance.history.size(); i++){
					ParsedBarCode res[] = ParsedBarCode.parse((String)instance.history.elementAt(i));
					for(int j=0; res != null && j<res.length; j++){
						instance.results.addElement(res[j]);
                        if (guard!=0)break;
					}
                    if (guard!=0)break;
				}

				if(!instance.setView("HistoryView"))
					return;
				instance.mode = 4;
                if (guard==0)return;
			}
			
			try {
				instance.alert = new Alert(Language.translate("STR_APP_CAPTION"), Language.translate("STR_ERROR_NO_DETECTED_BARCODE_HISTORY"), null, AlertType.INFO);
				instance.alert.setTimeout(3000);
			} catch(Throwable t){
				System.out.println("HistoryView.Open1: " + t);
			}
			
			instance.setView("ScanView");
		}
	}
	
	public static void openInvite(){
		if(instance == null || instance.busy)
			return;
		
		synchronized(instance){
			
			instance.closeView();
			instance.setView("InviteView");
			
		}
	}
	
	public static void openSettings(){
		if(instance == null || instance.busy)
			return;
		
		synchronized(instance){
			
			instance.closeView();
			instance.setView("SettingsView");
			
		}
	}
	
	/**
	 * Builds the update-check URL from settings and session values and asks for an exit before
	 * browsing. If the popup cannot be shown, it returns to the previous screen.
	 */
	public static void checkUpdates(){
		if(instance == null || instance.busy)
			return;
		
		synchronized(instance){
			
			String url = getSetting("Urls.CheckForUpdates") + "?client=" + getSetting("General.Client") + "&jplatform=" + session.deviceModel + "&lang=" + session.locale + "&id=" + session.uid + "&ver=" + getSetting("MIDlet-Version");
				
			instance.popup = new PopupExitForm(url, instance.display, instance, instance.viewText());
			
			if(!instance.popup.show(Language.translate("STR_DLG_APPLICATION_MUST_EXIT_BEFORE_LAUNCHING_BROWSER"), 0))
				returnToPrevious();

		}
	}
	
	/**
	 * HelpView gets null as its resource when no language is loaded.
	 */
	public static void openHelp(){
		if(instance == null || instance.busy)
			return;
		
		synchronized(instance){
			
			instance.closeView();
			instance.setView("HelpView");
			
		}
	}
	
	/**
	 * When the about view fails, the queued alert is consumed by the setView inside
	 * returnToPrevious.
	 */
	public static void openAbout(){
		if(instance == null || instance.busy)
			return;
		
		synchronized(instance){
			
			instance.closeView();
			
			if(!instance.setView("AboutView")){
				instance.alert = new Alert(Language.translate("STR_APP_CAPTION"), Language.translate("STR_DLG_HELP"), null, AlertType.INFO);
				instance.alert.setTimeout(3000);
				returnToPrevious();
			}
		}
	}
	
	/**
	 * Does nothing beyond the busy check and the lock.
	 */
	public static void copyToClipboard(String text){
		if(instance == null || instance.busy)
			return;
		
		synchronized(instance){
			
			try {
				ignore("Clipboard");
			
			} catch(Throwable t){
				System.out.println("BarCodeDecoder.Copy: " + t);
			}
		}
	}
	
	/**
	 * Resets the stored history, then goes through showHistory, so the screen shown follows
	 * whatever history holds afterwards.
	 */
	public static void clearHistory(){
		if(instance == null || instance.busy)
			return;
		
		synchronized(instance){
			
			instance.history.reset();
			showHistory();
			
		}
	}

	/**
	 * In history mode, a selected entry returns to the history list and no selection starts
	 * scanning. In other modes, a selection is cleared and the results view reopens; with no
	 * selection, scanning starts. While guard is zero, case 4 returns before reaching the default
	 * branch.
	 */
	public static void goBack(){
		if(instance == null || instance.busy)
			return;
		
		synchronized(instance){
			instance.closeView();
				
			switch(instance.mode){
				
			case 4:
				
				if(instance.selectedIndex != -1){
					instance.setView("HistoryView");
                    if (guard==0)return;
				}
				instance.startScanFlow();
                if (guard==0)return;
				
			default:
				
				if(instance.selectedIndex != -1){
					instance.selectedIndex = -1;
					
					instance.setView("ResultsView");
                    if (guard!=0)
						instance.startScanFlow();
				} else {
					instance.startScanFlow();
				}
			}
		}
	}
	
	/**
	 * Unlike goBack, the results case keeps selectedIndex, so the same single result opens again.
	 * Mode 0 and mode 1 use the default branch: results, if any, otherwise scanning. While guard
	 * is zero, each case returns before falling into the next.
	 */
	public static void returnToPrevious(){
		if(instance == null || instance.busy)
			return;
		
		synchronized(instance){
			
			instance.closeView();
				
			switch(instance.mode){
			
				default:
					
					if(instance.results.size() > 0){
						instance.setView("ResultsView");
                        if (guard==0)return;
					}
					
					instance.startScanFlow();
                    if (guard==0)return;

				case 4:
					
					if(instance.selectedIndex != -1){
						instance.setView("HistoryView");
                        if (guard==0)return;
					}
					
					instance.startScanFlow();
                    if (guard==0)return;

				case 2:
					
					if(instance.results.size() > 0){
						instance.setView("ResultsView");
                        if (guard==0)return;
					}
					
					instance.startScanFlow();
                    if (guard==0)return;

				case 3:
					
					if(instance.selectedIndex != -1){
						instance.setView("ResultsView");
                        if (guard!=0)
							instance.startScanFlow();
					} else {
						instance.startScanFlow();
					}
			}
		}
	}
	
	/**
	 * Exits when the scan flow cannot begin, for example when ScanView and ManualView both fail to
	 * open.
	 */
	public static void startScanOrExit(){
		if(instance == null || instance.busy)
			return;
		
		synchronized(instance){
			instance.closeView();

			if(!instance.startScanFlow()){
				exitApp();
			}
		}
	}
	
	/**
	 * Ignored while busy is set. Otherwise it closes the view and calls destroyApp, which saves
	 * state and clears instance.
	 */
	public static void exitApp(){
		System.out.println("Exit");
		if(instance == null || instance.busy)
			return;
		synchronized(instance){
			
			instance.closeView();			
			instance.destroyApp(true);
		}
		System.out.println("Exit-done");
	}

	/**
	 * True only for a case-insensitive "yes". A missing setting reads as "" and so gives false.
	 */
	public static boolean isYes(String key){
		String value = getSetting(key);
		return value.equalsIgnoreCase("yes");		
	}

	/** Reads the stream to its end: available() and a single read may give less than the whole resource. */
	public static byte[] readToEnd(InputStream stream) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n = stream.read(buffer); n != -1; n = stream.read(buffer))
			bytes.write(buffer, 0, n);
		return bytes.toByteArray();
	}

	/**
	 * Returns "" for every key.
	 */
	public static final String blankValue(String key){ return "";
	}

	/**
	 * Picks the stored languageId when it is in range. Otherwise it picks the first code matching
	 * the device locale, ignoring case, and otherwise 0. For example, codes {en, de}, languageId
	 * -1 and locale "DE" give 1. The table is not reloaded when that index is already loaded. With
	 * no languages configured, nothing loads. Any failure exits the app.
	 */
	public static void loadLanguage(){
		try {

			if(instance.languageCodes.length <= 0)
                return;

			int lang = instance.settings.languageId;
			
			if(lang < 0 || lang >= instance.languageCodes.length) {
				for(int i=0; i<instance.languageCodes.length; i++){
					if(instance.languageCodes[i].equalsIgnoreCase(session.locale)){
						lang = i;
                        if (guard==0)break;
					}
                    if (guard!=0)break;
				}
			}
				
			if(lang < 0 || lang >= instance.languageCodes.length){
				lang = 0;
			}
		
			if(instance.translations != null){
				if(instance.languageIndex == lang)
					return;
			
				instance.languageIndex = -1;
				instance.translations = null;
				Runtime.getRuntime().gc();
				System.gc();
			}

			String resourceName = getSetting("Languages.Resource" + lang);

			instance.translations = new Language(resourceName);
			instance.languageIndex = lang;
				
		} catch(Throwable t){
			System.out.println("BarCodeDecoder.LoadLanguage: " + t);
			
			exitApp();
		}
	}
	
	/**
	 * Returns null when no table is loaded, "" with a log line for a missing key, and otherwise
	 * the trimmed text.
	 */
	public static final String translate(String key){
		String value = null;
		try {
			if(instance.translations == null){
				return null;
			}
			value = instance.translations.getString(key);
			
		} catch(Throwable t){
			System.out.println("BarCodeDecoder.LT: " + t);
		}
		
		if(value == null){
			value = "";
			System.out.println("*******************no translation for " + key);
            if (guard==0)return value;
		}
		
		return value.trim();
	}
	
	/**
	 * Returns null when no language is loaded, because languageIndex is then -1.
	 */
	public static final String getHelpResource(){
		try {
			int index = instance.languageIndex;
			if(index < 0 || index >= instance.helpResources.length){
				return null;
			}
			return instance.helpResources[index];
			
		} catch(Throwable t){
			System.out.println("BarCodeDecoder.LT: " + t);
		}
		return null;
	}
	
	/**
	 * Reads an application property from the JAD or manifest. A missing key, or a null instance
	 * whose call throws, yields "" with a log line; a found value is trimmed.
	 */
	public static final String getSetting(String key){
		String value = null;
		try {
			value = instance.getAppProperty(key);
			
		} catch(Throwable t){
			System.out.println("BarCodeDecoder.T: " + t);
		}
		
		if(value == null){
			value = "";
			System.out.println("*******************no setup for " + key);
            if (guard==0)return value;
		}
		
		return value.trim();
	}

	
	/* settings block */
	public static boolean getAutoResolution(){
		return instance.settings.autoResolution;
	}
	public static void setAutoResolution(boolean val){
		instance.settings.autoResolution = val;
	}
	
	/**
	 * Needs all three: the setup flag set to yes, session.isNokiaVideo, and scanMode 2.
	 */
	public static boolean isContinuous(){
		return isYes("Setup.EnableContinuous") && session.isNokiaVideo && instance.settings.scanMode == 2;
	}
	
	/**
	 * When true, and the device is not a Sony K800, onFrameCaptured uses the centre-crop
	 * conversion.
	 */
	public static boolean isCloseupEnabled(){
		return isYes("Setup.EnableCloseup") && ActionDispatcher.hasCameraFocus() && instance.settings.scanMode == 1;
	}
	
	public static boolean isDebugMode(){
		return instance.debug;
	}
	
	/**
	 * Stores the array reference itself, so later writes by the caller are seen through
	 * getFrameData.
	 */
	public static void setFrame(byte frame[]){
		instance.frameData = frame;
	}
	
	/**
	 * Has an empty body.
	 */
	public static void onImage(Image image){
	}

	public static void openDebugView() {
		if(instance == null || instance.busy)
			return;
		
		synchronized(instance){
			
			instance.closeView();
			instance.setView("DebugView");
		}
	}
	
	/**
	 * Stores the text that DebugView later shows and starts DumpBmpThread. If the thread cannot
	 * start, it clears the view and results, queues an error alert, lowers busy and returns to the
	 * previous screen, which consumes the alert.
	 */
	public static void dumpBitmap(String text){
		if(instance == null || instance.busy)
            return;
		
		instance.busy = true;
		synchronized(instance){
		
			instance.stopMedia();
					
			try {
				instance.dumpText = text;
				instance.worker = new DumpBmpThread();
				instance.worker.start();
			
			} catch(Throwable t) { 
				System.out.println("DumpBmp2: " + t);
				
				instance.closeView();
				instance.clearResults();
				
				instance.alert = new Alert(Language.translate("STR_APP_CAPTION"), "Failed sending bmp ota", null, AlertType.ERROR);
				instance.alert.setTimeout(3000);
				
				instance.busy = false;

				returnToPrevious();
			}
		}
	}

	/**
	 * Package-level accessors that let other classes in this package read and write the private
	 * state; the setters return the value they store.
	 */
	static boolean setBusy(BarCodeDecoder decoder, boolean busy){
		decoder.busy = busy;
		return busy;
	}

	static Alert setAlert(BarCodeDecoder decoder, Alert alert){
		decoder.alert = alert;
		return alert;
	}

	static String getErrorText(BarCodeDecoder decoder){
		return decoder.errorText;
	}

	static Alert getAlert(BarCodeDecoder decoder){
		return decoder.alert;
	}

	static boolean setDebug(BarCodeDecoder decoder, boolean debug){
		decoder.debug = debug;
		return debug;
	}

	static ViewPage getView(BarCodeDecoder decoder){
		return decoder.view;
	}

	static byte[] getFrameData(BarCodeDecoder decoder){
		return decoder.frameData;
	}
}
