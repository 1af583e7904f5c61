/*
 * A ListCanvas variant that strips the parent's menu down and adds one item command that calls
 * BarCodeDecoder.sendEmail. loadItems fills the list through the parent with auto-close turned
 * off. It then shows a three-second info alert over the list when there are no results, or
 * whenever the debug level is nonzero. commandAction lets the parent handle selection and the
 * shared commands first, then checks its own command.
 */
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class EmptyListCanvas extends ListCanvas {

	//encoding strings
	
	private static String [ ] strings = {
		decode(toKeyedChars("")),
		decode(toKeyedChars("")),
		decode(toKeyedChars("")), decode(toKeyedChars("")),
		decode(toKeyedChars("")), decode(toKeyedChars(""))
	};
	
	public String getTitle()
	{		
		return strings[5];		
	}
	
	/**
	 * Added to the list only after at least one value has been loaded, so the command shows up
	 * only when there is something to act on.
	 */
	private final Command moreCommand = 
	   	new Command(QueryResult.decodeName(strings[4]),Command.ITEM,2);
	
	private final Display display;
	
	public EmptyListCanvas(final Alert a,final Display d) {
		super(a,d);
		display = d;	   		
	}
	

	/**
	 * The autoClose argument is ignored and false is passed on, so this screen never schedules the
	 * single-result timer. The parent's own result is not checked. This method returns false only
	 * when something thrown here escapes, after reload has cancelled any timer.
	 */
	public synchronized boolean loadItems(final Vector vals,boolean autoClose) {		
		reload();
		try {
				super.loadItems(vals,false);
				if (vals.size()>0) {
					list.addCommand(moreCommand);
				}
				if (vals.size()<=0||ScanCanvas.debugLevel!=0) {
					// A failure while building or showing the alert is printed and swallowed, so
					// the loaded list still counts as success.
					try {
						Alert al = new Alert(QueryResult.decodeName(strings[3]),
							QueryResult.decodeName(strings[1]),
							null,
							AlertType.INFO);
						al.setTimeout(3000);				
						display.setCurrent(al,list);
					} catch (final Throwable t) {
						System.out.println(strings[2]+t);
					}
				}
				// These commands were added by the parent constructor. MIDP ignores removing a
				// command that is not present, so the inputCommand removal also works when that
				// command was never added. What remains is exit, help, about, back, the optional
				// extra command and moreCommand.
				list.removeCommand(inputCommand);
				list.removeCommand(historyCommand);
				list.removeCommand(inviteCommand);
				list.removeCommand(settingsCommand);
				list.removeCommand(updateCommand);
			return true;
			
		} catch (final Throwable t) {
			System.out.println(strings[0]+t);
			reload();
			return false;
		}
	}
	
	/**
	 * The parent returns early for other displayables and cancels any timer before acting. This
	 * check runs afterwards and does not look at d.
	 */
	public void commandAction(final Command c,final Displayable d) { 		
		super.commandAction(c,d);
		if (c==moreCommand) {
			BarCodeDecoder.sendEmail();
		}
		return;
	}
	
	// strings shorter than two characters get their first character masked
	private static char [ ] toKeyedChars(final String s) {
		final char [ ] chars = s.toCharArray();
		if (chars.length<2) {
			chars[0] ^= 0x5d;
		}
		return chars;
	}
	
	// xors every character with a five-value repeating key
	private static String decode(final char [ ] chars) {
		// The key cycles with the index, so the character at index 7 uses the key for 7%5 = 2,
		// which is 113. Interning makes equal results share one instance.
		for (int i=0;i<chars.length;i++) {
			final int key;
			switch (i%5) {
				case 0:
					key = 2;
					break;
				case 1:
					key = 112;
					break;
				case 2:
					key = 113;
					break;
				case 3:
					key = 97;
					break;
				default:
					key = 93;
					break;
			}
			chars[i] ^= key;
		}
		return new String(chars).intern();
	}
	
}
