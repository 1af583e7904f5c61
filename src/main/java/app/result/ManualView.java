/*
 * Lets the user type a numeric short code in place of a scanned one and hands it to
 * BarCodeDecoder.onManualCode. open(topLevel) picks the menu. With topLevel true it adds only OK,
 * Back and Help, and Back returns to the previous screen. With false it adds Exit plus history,
 * invite, settings, update-check and about entries, and Exit quits the app. commandAction sends
 * each command to a BarCodeDecoder call, and an OK whose text fails the digit check shows an error
 * alert instead.
 */
package app.result;

import app.barcode.BarCodeDecoder;
import app.barcode.Language;
import barcode.model.ParsedBarCode;
import barcode.model.StringCursor;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class ManualView extends Form implements CommandListener, ViewPage
{
	private TextField shortCodeField = null;
	private Alert alert = null;
	private Display display = null;
	private Command backOrExitCommand = null;
	/**
	 * Set by open so that commandAction knows whether backOrExitCommand means going back or
	 * quitting.
	 */
	private boolean topLevel = false;

	private final Command okCommand = new Command(Language.translate("STR_MENU_OK"), Command.ITEM, 1);
	private final Command historyCommand = new Command(Language.translate("STR_MENU_HISTORY"), Command.ITEM, 2);
	private final Command inviteCommand = new Command(Language.translate("STR_MENU_INVITE_FRIEND"), Command.ITEM, 2);
	private final Command settingsCommand = new Command(Language.translate("STR_MENU_SETTINGS"), Command.ITEM, 2);
	private final Command checkUpdatesCommand = new Command(Language.translate("STR_MENU_CHECK_FOR_UPDATES"), Command.ITEM, 2);
	private final Command helpCommand = new Command(Language.translate("STR_MENU_HELP"), Command.HELP, 3);
	private final Command aboutCommand = new Command(Language.translate("STR_MENU_ABOUT"), Command.ITEM, 3);

	public final String getViewName() { return("ManualView"); }
	public ManualView(Alert alert, Display display)
	{
		super(Language.translate("STR_APP_CAPTION"));
		this.alert = alert;
		this.display = display;
		int maxLen = 0;
		// The field's maximum length is the General.MaxShortCodeLength setting, parsed as a
		// decimal int.
		maxLen = Integer.valueOf(BarCodeDecoder.getSetting("General.MaxShortCodeLength")).intValue();
		shortCodeField = new TextField("", "", maxLen, TextField.NUMERIC);
		setCommandListener(this);
	}

	public boolean open(boolean topLevel)
	{
		boolean opened = true;
		this.topLevel = topLevel;
		reset();
		try
		{
			if(topLevel)
			{
				// A new Command object is created on every open, and commandAction matches the
				// object from the latest open.
				backOrExitCommand = new Command(Language.translate("STR_MENU_BACK"), Command.BACK, 1);
			}
			else
			{
				backOrExitCommand = new Command(Language.translate("STR_MENU_EXIT"), Command.BACK, 1);
				addCommand(historyCommand);
				addCommand(inviteCommand);
				addCommand(settingsCommand);
				addCommand(checkUpdatesCommand);
				addCommand(aboutCommand);
			}
			addCommand(okCommand);
			addCommand(backOrExitCommand);
			addCommand(helpCommand);
			append(Language.translate("STR_DLG_PLEASE_ENTER_SHORT_CODE"));
			append(shortCodeField);
			display.setCurrentItem(shortCodeField);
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
			System.out.println("ManualView.Open: " + e);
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
	}

	public void commandAction(Command c, Displayable d)
	{
		// Events from any other displayable are ignored.
		if(d != this) return;

		reset();

		if(c == backOrExitCommand)
		{
			if(topLevel)
				BarCodeDecoder.returnToPrevious();
			else
				BarCodeDecoder.exitApp();
			return;
		}

		if(c == aboutCommand)
		{
			BarCodeDecoder.openAbout();
			return;
		}

		if(c == helpCommand)
		{
			BarCodeDecoder.openHelp();
			return;
		}

		if(c == historyCommand)
		{
			BarCodeDecoder.showHistory();
			return;
		}

		if(c == inviteCommand)
		{
			BarCodeDecoder.openInvite();
			return;
		}

		if(c == settingsCommand)
		{
			BarCodeDecoder.openSettings();
			return;
		}

		if(c == checkUpdatesCommand)
		{
			BarCodeDecoder.checkUpdates();
			return;
		}

		if(c == okCommand)
		{
			String code = shortCodeField.getString();
			// The code goes on only when ParsedBarCode.isDigits accepts it; otherwise the user
			// stays on this form.
			if(ParsedBarCode.isDigits(new StringCursor(code)))
			{
				BarCodeDecoder.onManualCode(code);
				return;
			}
			try
			{
				// This local alert hides the alert field, which is used only when the form is
				// opened.
				Alert alert = new Alert(Language.translate("STR_APP_CAPTION"), Language.translate("STR_ERROR_INVALID_SHORT_CODE"), null, AlertType.ERROR);
				// Shown for 3000 ms, after which the display returns to this form with the typed
				// code still in the field.
				alert.setTimeout(3000);
				display.setCurrent(alert, this);
			}
			catch(Throwable e)
			{
				System.out.println("ManualView.commandAction: " + e);
			}
			return;
		}
	}
}
