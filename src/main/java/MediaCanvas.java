/*
 * A full-screen canvas that loops a bundled media resource, or shows a centred fallback image if
 * playback fails, then hands over to BarCodeDecoder.launchStart after a set time or on a key
 * press. startMedia starts playback and a one-shot timer, and activate turns on keys and commands.
 * onTick and activate coordinate through the active and timerFired flags. If the timer fires
 * first, it only records that, and activate returns true without adding commands. If it fires
 * later, onTick launches directly. reload stops the timer and closes the player before every
 * hand-over.
 */
import java.io.ByteArrayOutputStream;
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

public class MediaCanvas extends Canvas implements CommandListener, TimerCallback, DataSource {

	//encoding strings
	
	private static String [ ] strings = {
		decode(toKeyedChars("")), decode(toKeyedChars("")), decode(toKeyedChars("")),
		decode(toKeyedChars("")),
		decode(toKeyedChars("")), decode(toKeyedChars("")),
		decode(toKeyedChars("")), decode(toKeyedChars("")), decode(toKeyedChars("")),
		decode(toKeyedChars("")), decode(toKeyedChars("")),
		decode(toKeyedChars(""))
	};
	
	
	public final String getTitle()
	{
		return strings[6];
	}
	
	/**
	 * Created by startMedia and owned here. reload closes it and sets it back to null.
	 */
	private Player player = null;
	
	/**
	 * Set only when playback fails, and read by paint to draw the fallback picture.
	 */
	private Image image = null;
	
	private Timer timer = null;
	
	private TimerCallbackTask task = null;
	
	private Command exitCommand = null;
	
	private Command skipCommand = null;
	
	private Command helpCommand = null;
	
	private Command aboutCommand = null;
	
	private boolean active = false;
	
	/**
	 * Set by onTick and never cleared, so once the time has passed, activate always returns true.
	 */
	private boolean timerFired = false;
	
	public MediaCanvas(final Alert a,final Display d)
	{	
		if (a!=null) {
			d.setCurrent(a,this);
			if (ScanCanvas.debugLevel==0) return;
		} 
		d.setCurrent(this);
	}

	
	
	
	/**
	 * Calling reload first means a repeat call never leaves an earlier player or timer running.
	 * The timer is scheduled for time milliseconds whether video plays or the fallback image is
	 * used. Returns false only when the fallback path also fails.
	 */
	public synchronized boolean startMedia(final String resname,final String icon,final int time)
	{		
		reload();
		
		try {
				try {					
					// If the resource is missing, the stream is null and creating the player
					// throws, which sends control to the image fallback.
					player=Manager.createPlayer(this.getClass().getResourceAsStream(resname),
					strings[5]);
					player.realize();
					new VideoPlayer(player,
							getWidth(),
							getHeight(),false,this).setVisibility(true);
					// A loop count of -1 makes the player repeat until reload closes it.
					player.setLoopCount(-1);
					player.start();					
				} catch (final Throwable t) {	
					System.out.println(strings[4]+t);
					final InputStream in = this.getClass().getResourceAsStream(icon);
					final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					// Copies the icon byte by byte into memory so that Image.createImage can
					// decode it from an array.
					for (int b = in.read(); b != -1; b = in.read())
						bytes.write(b);
					final byte [] data = bytes.toByteArray();
					in.close();
					image = Image.createImage(data,0,data.length);					
					repaint();
				}
				
				timer = new Timer();
				task = new TimerCallbackTask(timer,this);
				timer.schedule(task,time);
				
				return true;
				
		} catch (final Throwable t) {
			System.out.println(strings[3]+t);
			reload();
			return false;
		}
	}

	public synchronized void reload()
	{
		if (timer!=null) {
			timer.cancel();
			timer = null;
		}
		if (player!=null) {
			player.close();
			player = null;
		}
	}
	
	/**
	 * While video plays, image is null, so only the white background is painted under the video.
	 */
	public void paint( final Graphics g ) {	
		g.setColor(0x00FFFFFF);
		g.fillRect(0,0,getWidth(),getHeight());
		if (image!=null) {
			g.drawImage(image,getWidth()/2,getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
		}
	}
	
   /**
    * Key presses are ignored until activate has run. If getGameAction throws, gameAction becomes
    * -9999, which cannot equal FIRE, so only the key name or key code -5 can trigger a start.
    */
   public synchronized void keyPressed(final int keyCode) {				
		if (!active) return;
		String keyName = "";
		try {
				keyName = getKeyName(keyCode);
		} catch (final Throwable t) {
				keyName = strings[2];
		}
		int gameAction = 0;
		try {
				gameAction = getGameAction(keyCode);						
		} catch (final Throwable t) {
				gameAction = -9999;
		}		
		if (keyName.equals(strings[1])||
			    keyCode==-11) {
			reload();
			BarCodeDecoder.exitApp(); 
			if (ScanCanvas.debugLevel==0) return;
		}				
		if (keyName.equals(strings[0])||
			    gameAction==Canvas.FIRE||keyCode==-5) {
			reload();
			BarCodeDecoder.launchStart(); 
		}		
	}
   
   
   
   /**
    * Shares the object lock with keyPressed and commandAction, so a tick cannot interleave with
    * user input. Before activation it only records that the time has passed.
    */
   public synchronized void onTick(final Timer t) {
		timerFired=true;
		if (active) {
			reload();
			BarCodeDecoder.launchStart();
		}
	}
   
	/**
	 * Sets active even when it returns true, so that keys are accepted from then on. Returns false
	 * after building and adding the menu, which shows the caller that the timer is still pending.
	 */
	public synchronized boolean activate()
	{
		active=true;
		if (timerFired) return true;
		try {			
			exitCommand = new Command(QueryResult.decodeName(strings[9]),Command.EXIT,1);
			skipCommand = new Command(QueryResult.decodeName(strings[11]),Command.ITEM,1);
			helpCommand = new Command(QueryResult.decodeName(strings[8]),Command.HELP,3);
			aboutCommand = new Command(QueryResult.decodeName(strings[7]),Command.ITEM,3);						
			addCommand(exitCommand);
			addCommand(helpCommand);
			addCommand(aboutCommand);									
			setCommandListener(this);
			// The skip command is offered only when the app config has alert set.
			if (BarCodeDecoder.config.alert) addCommand(skipCommand);
		} catch (final Throwable t) {
			System.out.println(strings[10]+t);
		}	
		return false;
	}
   
	/**
	 * Ignored until activated or when the event is not for this canvas. Playback and the timer are
	 * stopped before any action runs.
	 */
	public synchronized void commandAction(final Command c,final Displayable d){
	final int t = ScanCanvas.debugLevel;
	if (d!=this||!active) return;
	reload();
	if (c==exitCommand) {
		BarCodeDecoder.exitApp();
		if (t==0) return;
	}
	if (c==skipCommand) {
		BarCodeDecoder.launchStart();
		if (t==0) return;
	}
	if (c==aboutCommand) {
		BarCodeDecoder.showAbout();
		if (t==0) return;
	}
	if (c==helpCommand) {
		BarCodeDecoder.switchToHelp();
	}
	}
	
	// strings shorter than two characters get their first character masked
	private static char [ ] toKeyedChars(final String s) {
		final char [ ] chars = s.toCharArray();
		if (chars.length<2) {
			chars[0] ^= 0x2e;
		}
		return chars;
	}
	
	// xors every character with a five-value repeating key
	private static String decode(final char [ ] chars) {
		// For example, the character at index 6 uses the key for 6%5 = 1, which is 67. Interning
		// makes equal results share one instance.
		for (int i=0;i<chars.length;i++) {
			final int key;
			switch (i%5) {
				case 0:
					key = 114;
					break;
				case 1:
					key = 67;
					break;
				case 2:
					key = 122;
					break;
				case 3:
					key = 35;
					break;
				default:
					key = 46;
					break;
			}
			chars[i] ^= key;
		}
		return new String(chars).intern();
	}
   
}
