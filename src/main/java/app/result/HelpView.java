/*
 * Shows a read-only help page whose text comes from a bundled resource, with a single Back command
 * that returns to the previous screen. The constructor makes the form current at once. loadText
 * then appends the resource text and returns false on any failure.
 */
package app.result;

import app.barcode.BarCodeDecoder;
import app.barcode.Language;

import java.io.DataInputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class HelpView extends Form implements CommandListener, ViewPage
{
	private final Command backCommand = new Command(Language.translate("STR_MENU_BACK"), Command.BACK, 1);

	public final String getViewName() { return("HelpView"); }
	public HelpView(Alert alert, Display display)
	{
		super(Language.translate("STR_APP_CAPTION"));
		addCommand(backCommand);
		setCommandListener(this);
		if(alert != null)
		{
			display.setCurrent(alert, this);
		}
		else
		{
			display.setCurrent(this);
		}
	}

	public boolean loadText(String resourceName)
	{
		boolean loaded = true;
		reset();
		try
		{
			// Any failure while opening, reading or decoding the resource is caught below and
			// turns into a false result.
			DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(resourceName));
			byte[] ar = BarCodeDecoder.readToEnd(stream);
			stream.close();
			// Bytes are decoded as ISO-8859-1, one character per byte, and appended as a single
			// string item.
			append(new String(ar, "iso-8859-1"));
		}
		catch(Throwable e)
		{
			loaded = false;
		}
		if(!loaded)
		{
			reset();
		}
		return(loaded);
	}

	public void reset()
	{
	}

	public void commandAction(Command c, Displayable d)
	{
		if(d != this) return;

		reset();

		if(c == backCommand)
		{
			BarCodeDecoder.returnToPrevious();
			return;
		}
	}
}
