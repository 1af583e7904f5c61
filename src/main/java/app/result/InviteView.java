/*
 * Asks for a phone number and passes it to BarCodeDecoder.shareInvite, or returns to the previous
 * screen on Back. The constructor only builds the input field. open adds the commands and items
 * and shows the form, and reset strips them again. Because commandAction calls reset before
 * acting, the form is empty after either command and must be opened again to be reused.
 */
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

public class InviteView extends Form implements CommandListener, ViewPage
{
	private TextField phoneField = null;
	private Alert alert = null;
	private Display display = null;

	private final Command backCommand = new Command(Language.translate("STR_MENU_BACK"), Command.BACK, 1);
	private final Command sendCommand = new Command(Language.translate("STR_MENU_SEND"), Command.ITEM, 1);

	public final String getViewName() { return("InviteView"); }
	public InviteView(Alert alert, Display display)
	{
		super(Language.translate("STR_APP_CAPTION"));
		this.alert = alert;
		this.display = display;
		int maxLen = 0;
		// The field's maximum length is the General.MaxPhoneNumberLength setting, parsed as a
		// decimal int.
		maxLen = Integer.valueOf(BarCodeDecoder.getSetting("General.MaxPhoneNumberLength")).intValue();
		phoneField = new TextField("", "", maxLen, TextField.PHONENUMBER);
		setCommandListener(this);
	}

	public boolean open()
	{
		boolean opened = true;
		// Removes commands and items from an earlier open so reopening does not show them twice.
		reset();
		try
		{
			addCommand(backCommand);
			addCommand(sendCommand);
			append(Language.translate("STR_DLG_PLEASE_ENTER_PHONE_NUMBER"));
			append(phoneField);
			// Moves focus to the number field before the form is shown.
			display.setCurrentItem(phoneField);
			if(alert != null)
			{
				display.setCurrent(alert, this);
			}
			else
			{
				display.setCurrent(this);
			}
		}
		catch(Throwable e)
		{
			System.out.println("InviteView.Open: " + e);
			opened = false;
		}
		if(!opened)
		{
			reset();
		}
		return(opened);
	}

	public void reset()
	{
		removeCommand(backCommand);
		removeCommand(sendCommand);
		deleteAll();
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

		if(c == sendCommand)
		{
			// The number is passed as typed; TextField.PHONENUMBER only limits what the user can
			// enter.
			BarCodeDecoder.shareInvite(phoneField.getString());
			return;
		}
	}
}
