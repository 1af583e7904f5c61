package app.result;

import app.barcode.BarCodeDecoder;
import app.barcode.Language;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

// The DebugView class represents the page that lets the user describe the current image and send it for debugging.
public class DebugView extends Form implements CommandListener, ViewPage
{
	public final String getViewName()
	{
		return "DebugView";
	}

	private TextField descriptionField = null;
	private Alert returnAlert = null;
	private Display display = null;
	private final Command backCommand = new Command(Language.translate("STR_MENU_BACK"), Command.BACK, 1);
	private final Command sendCommand = new Command(Language.translate("STR_MENU_SEND"), Command.ITEM, 1);

	// The DebugView() constructor stores the alert and display
	//  and creates the description field.
	public DebugView(Alert otherScreen, Display display)
	{
		super(Language.translate("STR_APP_CAPTION"));
		this.returnAlert = otherScreen;
		this.display = display;
		// The field takes up to 9999 characters of any kind.
		descriptionField = new TextField("", "", 9999, TextField.ANY);
		setCommandListener(this);
	}
	
	// The Open command unloads any existing commands and loads the DebugView page.
	public boolean open(String desc)
	{
		// Reset the screen.
		reset();
		// Clears the "Please wait..." text that reset just appended.
		deleteAll();
		try {
			descriptionField.setString(desc);
			// Commands are added again because reset removed them.
			addCommand(backCommand);
			addCommand(sendCommand);
			append("Please enter a short description for the image");
			append(descriptionField);
			
			// Show the page now.
			if (returnAlert != null)
			{
				display.setCurrent(returnAlert, this);
				if (ScanView.skipBranches)
					display.setCurrent(this);
			}
			else
				display.setCurrent(this);
		}
		catch (Throwable ex)
		{
			// We had an error;
			//  clean up and return false
			System.out.println("DebugView.Open: " + ex);
			reset();
			return false;
		}

		return true;
	}
	
	// The Reset command removes all commands and resets the screen
	public void reset()
	{
		// removeCommand ignores commands that are not present, so reset can run before open.
		removeCommand(backCommand);
		removeCommand(sendCommand);
		deleteAll();
		// This placeholder stays until open rebuilds the form.
		append("Please wait...");
	}

	// CommandAction is called when the user selects a command from the Options menu.
	public void commandAction(Command c, Displayable s)
	{
		// Check whether the sender of the command was not the local Canvas.
		if (s != this)
			return;

		// Now clean up and return to the previous page.
		reset();
		// reset runs first, so the form already shows "Please wait..." and has no commands.
		if (c == backCommand)
		{
			BarCodeDecoder.returnToPrevious();
			// With skipBranches set, Back also reaches the Send check, which it does not match.
			if (!ScanView.skipBranches)
				return;
		}
		
		// reset removes the field from the form, but the field still holds the typed description.
		if (c == sendCommand)
			BarCodeDecoder.dumpBitmap(descriptionField.getString());
	}
}
