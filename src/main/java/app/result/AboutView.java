package app.result;

import app.barcode.BarCodeDecoder;
import app.barcode.Language;

import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

// The AboutView class shows the application logo and the about text.
public class AboutView extends Form implements CommandListener, ViewPage
{
	public final String getViewName()
	{
		return "AboutView";
	}

	private Image logo = null;
	/**
	 * The label is translated once, when the view is built.
	 */
	private final Command backCommand = new Command(Language.translate("STR_MENU_BACK"), Command.BACK, 1);

	// The AboutView() constructor adds the Back command.
	//  If applicable, the constructor displays this page.
	public AboutView(Alert otherScreen, Display display)
	{
		super(Language.translate("STR_APP_CAPTION"));
		this.addCommand(backCommand);
		this.setCommandListener(this);

		if (otherScreen != null)
		{
			display.setCurrent(otherScreen, this);
			if (ScanView.skipBranches)
				display.setCurrent(this);
		}
		else
			display.setCurrent(this);
	}
	
	// The Open command loads the AboutView page we'll show to the user.
	public synchronized boolean open(String filename)
	{
		// When skipBranches is set, only the first text item is added, in the plain font.
		boolean isFirst = ScanView.skipBranches;

		// Reset the screen.
		reset();

		// This method never clears the form, so each call appends another logo and text set.
		try {
			// Load the application logo from the specified file.
			InputStream stream = getClass().getResourceAsStream(filename);
			byte logo_raw[] = BarCodeDecoder.readToEnd(stream);
			stream.close();
			logo = Image.createImage(logo_raw, 0, logo_raw.length);

			// Add the logo to the screen.
			append(new ImageItem(null, logo, ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_NEWLINE_BEFORE | ImageItem.LAYOUT_NEWLINE_AFTER, null));

			// Define an array of text items to load on the page.
			StringItem items[] = new StringItem[] {
				new StringItem(null, Language.translate("STR_DLG_ABOUT1") + "\n"),
				new StringItem(null, Language.translate("STR_DLG_ABOUT2") + "\n"),
				new StringItem(null, Language.translate("STR_DLG_ABOUT3") + "\n"),
				new StringItem(null, Language.translate("STR_DLG_ABOUT4") + "\n"),
				new StringItem(null, Language.translate("STR_DLG_ABOUT5") + "\n"),
				new StringItem(null, Language.translate("STR_DLG_ABOUT6") + "\n"),
				new StringItem(null, Language.translate("STR_DLG_ABOUTVERSION") + BarCodeDecoder.getSetting("MIDlet-Version") + "\n"),
				new StringItem(null, BarCodeDecoder.session.deviceModel)
			};

			// Add each text element to the screen in turn.
			Font smallPlain = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			Font smallBold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
			for (int count = 0; count < items.length; count++)
			{
				items[count].setLayout(ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_NEWLINE_BEFORE | ImageItem.LAYOUT_NEWLINE_AFTER);
				// The first item and the version line, second to last of the eight, are bold.
				if ((count == 0) ||
					(count == items.length - 2))
				{
					items[count].setFont(smallBold);
					if (isFirst)
						items[count].setFont(smallPlain);
				}
				else
					items[count].setFont(smallPlain);
				append(items[count]);
				// Stops after the first item when isFirst is set.
				if (isFirst)
					break;
			}
		}
		catch (Throwable ex)
		{
			// We had an error;
			//  clean up and return false
			System.out.println("AboutView.Open2: " + ex);
			// Items appended before a failure stay on the form, as reset removes nothing.
			reset();
			return false;
		}
		
		// We displayed the page successfully.
		return true;
	}

	// The Reset command has nothing to release for this page.
	public synchronized void reset()
	{
	}

	// CommandAction is called when the user selects a command from the Options menu.
	public void commandAction(Command c, Displayable s)
	{
		// Check whether the sender of the command was not the local Canvas.
		if (s != this)
			return;

		// Now clean up and return to the previous page.
		reset();
		// Only Back acts; any other command from this form just resets.
		if (c == backCommand)
			BarCodeDecoder.returnToPrevious();
	}
}
