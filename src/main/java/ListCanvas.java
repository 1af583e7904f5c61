/*
 * Shows parsed scan results as an implicit MIDP List with a type icon per row and sends every menu
 * choice to static BarCodeDecoder actions. The constructor builds the list, its commands and
 * icons, then makes the list current, behind an alert if one is given. loadItems replaces the
 * rows. When exactly one result is loaded with autoClose and a positive idle property, a Timer
 * calls onTick, which picks that result as if the user had selected it. reload cancels the timer
 * and runs before every load, command and exit key, so a pending auto-selection cannot fire after
 * the user acts.
 */
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class ListCanvas extends Canvas implements CommandListener, TimerCallback, DataSource {

	//encoding strings
	
	private static String [ ] strings = {
		decode(toKeyedChars("")),
		decode(toKeyedChars("")), decode(toKeyedChars("")),
		decode(toKeyedChars("")),
		decode(toKeyedChars("")),
		decode(toKeyedChars("")), decode(toKeyedChars("")),
		decode(toKeyedChars("")), decode(toKeyedChars("")), decode(toKeyedChars("")),
		decode(toKeyedChars("")), decode(toKeyedChars("")), decode(toKeyedChars("")),
		decode(toKeyedChars("")), decode(toKeyedChars("")),
		decode(toKeyedChars("")), decode(toKeyedChars("")), decode(toKeyedChars("")),
		decode(toKeyedChars("")), decode(toKeyedChars("")),
		decode(toKeyedChars("")),
		decode(toKeyedChars("")),
		decode(toKeyedChars("")),
		decode(toKeyedChars("")), decode(toKeyedChars("")),
		decode(toKeyedChars("")), decode(toKeyedChars("")), decode(toKeyedChars("")),
		decode(toKeyedChars("")), decode(toKeyedChars("")),
		decode(toKeyedChars("")), decode(toKeyedChars("")), decode(toKeyedChars("")),
		decode(toKeyedChars(""))
	};

	//menu and list items
	
	protected List list = null;
	
	/**
	 * Holds the Vector given to loadItems by reference. Row i of the list must match element i,
	 * because selection and onTick map list positions back into it.
	 */
	protected Vector items = null;
	
	protected Image iconFolder = null;
	
	protected Image iconVideo = null;
	
	protected Image iconImage = null;
	
	protected Image iconAudio = null;
	
	protected Image iconText = null;
	
	protected Image iconArchive = null;
	
	protected Image iconUnknown = null;
	
	protected Image iconScript = null;
	
	protected final Command backCommand = 
		new Command(QueryResult.decodeName(strings[19]),Command.BACK,1);
	
	protected final Command exitCommand = 
		new Command(QueryResult.decodeName(strings[29]),Command.EXIT,1);
	
	protected final Command inputCommand = 
		new Command(QueryResult.decodeName(strings[13]),Command.ITEM,2);

	protected final Command historyCommand = 
		new Command(QueryResult.decodeName(strings[16]),Command.ITEM,2);
	
	protected final Command inviteCommand = 
		new Command(QueryResult.decodeName(strings[22]),Command.ITEM,2);
	
	protected final Command settingsCommand = 
		new Command(QueryResult.decodeName(strings[20]),Command.ITEM,2);	
	
	protected final Command updateCommand = 
		new Command(QueryResult.decodeName(strings[21]),Command.ITEM,2);
	
	protected final Command helpCommand = 
		new Command(QueryResult.decodeName(strings[30]),Command.HELP,3);

	protected final Command aboutCommand = 
	   	new Command(QueryResult.decodeName(strings[12]),Command.ITEM,3);	
	
	/**
	 * Its label is used as stored, without passing through decodeName like the other labels. It is
	 * added only when BarCodeDecoder.isReady is true.
	 */
	private final Command extraCommand = 
		new Command(strings[24],Command.ITEM,4);

	//close timer
	
	protected Timer timer = null;
	
	/**
	 * Kept alongside the timer. Cancelling the timer in reload is what stops this task from
	 * running.
	 */
	protected TimerCallbackTask task = null;
	
	public String getTitle() {		
		return strings[31];
    }
		
	public ListCanvas(final Alert a,final Display d) {
		// If an icon fails to load, that icon and every icon after it stay null. List.append
		// accepts a null image, so rows still appear without a picture.
		try {
		   list = new List(QueryResult.decodeName(strings[18]),List.IMPLICIT);				
		   list.addCommand(exitCommand);
		   if (BarCodeDecoder.isTrueProperty(strings[25])) {
			   list.addCommand(inputCommand);			   
		   }
		   list.addCommand(historyCommand);
		   list.addCommand(inviteCommand);		 
		   list.addCommand(settingsCommand);
		   list.addCommand(updateCommand);
		   list.addCommand(helpCommand);
		   list.addCommand(aboutCommand);
		   list.addCommand(backCommand);
			list.setCommandListener(this);
			if (BarCodeDecoder.isReady()) {
				list.addCommand(extraCommand);
			}
			iconFolder = Image.createImage(BarCodeDecoder.getProperty(strings[28]));
			iconVideo = Image.createImage(BarCodeDecoder.getProperty(strings[14]));
			iconImage = Image.createImage(BarCodeDecoder.getProperty(strings[27]));
			iconAudio = Image.createImage(BarCodeDecoder.getProperty(strings[26]));
			iconText = Image.createImage(BarCodeDecoder.getProperty(strings[11]));
			iconArchive = Image.createImage(BarCodeDecoder.getProperty(strings[17]));
			iconScript = Image.createImage(BarCodeDecoder.getProperty(strings[15]));
			iconUnknown = Image.createImage(BarCodeDecoder.getProperty(strings[10]));	
		} catch (final Throwable t) {					
			System.out.println(strings[23]+t);
		}	   		
	   
		// The alert is shown first and the list follows when the alert is dismissed. In debug mode
		// the code falls through, and setCurrent(list) replaces the alert at once.
		if (a!=null) {
			d.setCurrent(a,list);
			if (ScanCanvas.debugLevel==0) return;
		}
		d.setCurrent(list);
	}
	
	/**
	 * Returns true after every row is appended and the idle timer, if needed, is set up. Returns
	 * false if any step throws, after cancelling the timer.
	 */
	public synchronized boolean loadItems(final Vector vals,boolean autoClose) {
	    final int debug = ScanCanvas.debugLevel;
	    reload();
		try {
			items=vals;			
			list.deleteAll();
			for (int i=0;i<vals.size();i++) {
				final ParsedResult r = (ParsedResult)vals.elementAt(i);
				final String type = r.toString();
				// A type that matches none of the branches keeps the folder icon and this default
				// label.
				Image icon = iconFolder;
				String label = QueryResult.decodeName(strings[4]);					
                // Runs only once. With debug at 0 it stops at the first type that matches. In
                // debug mode every test runs, so the last matching branch sets the icon and label.
                // Each branch casts r to the class paired with its type string, and a mismatch
                // throws into the catch below.
                while (true) {
				if (type.equals(strings[3])) {
				  icon = iconVideo;
				  label = ((NamedItem)r).label;
				  if (debug==0) break;				  
				}
				if (type.equals(strings[2])) {
				  icon = iconImage;
				  label = ((LabelledValueA)r).value;
				  if (debug==0) break;
				}
				if (type.equals(strings[7])) {
				  icon = iconAudio;
				  label = ((TitledEntry)r).label;
				  if (debug==0) break;
				}
				if (type.equals(strings[9])) {
				  icon = iconArchive;
				  label = ((ItemEntry)r).text;
				  if (debug==0) break;
				}
				if (type.equals(strings[8])) {
				  icon = iconText;
				  label = ((KeyedItem)r).value;
				  if (debug==0) break;
				}
				if (type.equals(strings[5])) {
				  icon = iconScript;
				  label = ((TitledItem)r).label;
				  if (debug==0) break;
				}
				if (type.equals(strings[0])) {
					  icon = iconUnknown;
					  label = ((LabelledValueB)r).value;
				}
				break;
                }
				list.append(label,icon);
				// In debug mode only the first result gets a row.
				if (debug!=0) break;
			}
			int idle = 0;			
			// The property is read as milliseconds. A missing or non-numeric value throws here, so
			// the method returns false even though the rows were already appended.
			idle = Integer.valueOf(BarCodeDecoder.getProperty(strings[1])).intValue();
			// For example, autoClose true, one result and idle 2000 select that result after two
			// seconds. With two results, or idle 0, no timer is started.
			if (autoClose&&vals.size()==1&&idle>0) {				
				timer = new Timer();
				task = new TimerCallbackTask(timer,this);
				timer.schedule(task,idle);
			}
			return true;
		} catch (final Throwable t) {
			System.out.println(strings[6]+t);
			reload();
			return false;
		}
	}
	
	/**
	 * Called with no timer pending, this does nothing. After cancelling, a new Timer must be
	 * created for the next schedule.
	 */
	public synchronized void reload()
	{
		if (timer!=null) {
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * The only key handled here exits the app: a key whose name matches a stored string, or key
	 * code -11. If getKeyName throws, a stored fallback name is compared instead.
	 */
	public void keyPressed(final int keyCode) { 
	String keyName = "";
	try {
			keyName = getKeyName(keyCode);
		} catch (final Throwable t) {
			keyName = strings[33];
		}
		int gameAction = 0;
		try {
			gameAction = getGameAction(keyCode);						
		} catch (final Throwable t) {
			gameAction = -9999;
		}		
		if (keyName.equals(strings[32])||
			    keyCode==-11) {
			reload(); 
			BarCodeDecoder.exitApp();
		}				
	}
	
	/**
	 * Only clears the canvas to white, because the results are shown by the separate List.
	 */
	public void paint( final Graphics g ) {	
		g.setColor(0x00FFFFFF);
		g.fillRect(0,0,getWidth(),getHeight());
	}	
	
	/**
	 * Events from any displayable other than the list are ignored, and any pending auto-selection
	 * is cancelled before acting. Each command is a distinct object, so c matches at most one
	 * branch. In debug mode the code keeps testing, but that changes nothing.
	 */
	public void commandAction(final Command c,final Displayable d) {
	final int debug=ScanCanvas.debugLevel;
	if (d!=list) return;
	reload();
	if (c==List.SELECT_COMMAND) {
		// Takes the lock used by loadItems, so the selected index is read while items cannot be
		// swapped.
		synchronized(this) {
			final int idx = list.getSelectedIndex();			
			BarCodeDecoder.onResult((ParsedResult)items.elementAt(idx));
		}
	} else {
	if (c==backCommand){
		BarCodeDecoder.retryOrExit();
		if (debug==0) return;
	}
	if (c==exitCommand) {
		BarCodeDecoder.exitApp();
		if (debug==0) return;
	}
	if (c==aboutCommand) {
		BarCodeDecoder.showAbout();
		if (debug==0) return;
	}	
	if (c==helpCommand) {		
		BarCodeDecoder.switchToHelp();
		if (debug==0) return;
	}	
	if (c==updateCommand) {		
		BarCodeDecoder.checkForUpdates();
		if (debug==0) return;
	}	
	if (c==settingsCommand) {		
		BarCodeDecoder.switchToSettings();
		if (debug==0) return;
	}		
	if (c==inviteCommand) {		
		BarCodeDecoder.switchToInvite();
		if (debug==0) return;
	}		
	if (c==historyCommand) {		
		BarCodeDecoder.switchToHistory();
		if (debug==0) return;
	}		
	if (c==inputCommand) {		
		BarCodeDecoder.switchToInput();
		if (debug==0) return;
	}	
	
	if (c==extraCommand) {
		BarCodeDecoder.startScan();		
	}
	}
	}	

	/**
	 * Runs on the timer thread once the idle delay passes. The timer is only scheduled for a
	 * single-result load, so element 0 is the only result.
	 */
	public void onTick(final Timer t) {
		reload();	
		BarCodeDecoder.onResult((ParsedResult)items.elementAt(0));
	}
	
	// strings shorter than two characters get their first character masked
	private static char [ ] toKeyedChars(final String s) {
		final char [ ] chars = s.toCharArray();
		if (chars.length<2) {
			chars[0] ^= 0x4a;
		}
		return chars;
	}
	
	// xors every character with a five-value repeating key
	private static String decode(final char [ ] chars) {
		for (int i=0;i<chars.length;i++) {
			final int key;
			switch (i%5) {
				case 0:
					key = 107;
					break;
				case 1:
					key = 33;
					break;
				case 2:
					key = 80;
					break;
				case 3:
					key = 35;
					break;
				default:
					key = 74;
					break;
			}
			chars[i] ^= key;
		}
		return new String(chars).intern();
	}
	
}
