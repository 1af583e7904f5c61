/*
 * Shows a debug form where the user can view and hand-edit the device capability flags kept in
 * BarCodeDecoder.session, then writes them back. The constructor shows the form and creates one
 * text field per setting from the session's current values, with boolean flags shown as "yes" or
 * "no". buildForm then appends platform details and those fields. Pressing OK parses every field
 * back into the session and calls onDeviceDebugDone. When the platform reports snapshot encodings,
 * an extra command opens a list that copies the chosen encoding into the snapshot params field.
 */
package app.result;

import app.barcode.BarCodeDecoder;
import app.barcode.Language;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class DeviceDebugView extends Form implements CommandListener, ViewPage
{
	/**
	 * Kept so commandAction can switch between this form and the encoding list.
	 */
	private Display display = null;

	private final Command okCommand = new Command("OK", Command.ITEM, 1);
	/**
	 * Added only when parseEncodings finds at least one encoding, at the end of the constructor.
	 */
	private final Command snapshotCommand = new Command("Snapshot settings", Command.ITEM, 2);
	/**
	 * Attached to the encoding list, not to this form; it returns to the form without changing
	 * anything.
	 */
	private final Command backCommand = new Command("Back", Command.BACK, 1);
	private final Command exitCommand = new Command("Exit", Command.EXIT, 3);

	/**
	 * Non-null only while the encoding list is on screen; commandAction compares against it to
	 * tell list events from form events.
	 */
	private List snapshotList = null;
	/**
	 * Snapshot encoding names split from the system property; stays null when the property is
	 * absent.
	 */
	private Vector encodings = null;

	public final String getViewName() { return("DeviceDebugView"); }
	public DeviceDebugView(Alert alert, Display display)
	{
		super(Language.translate("STR_APP_CAPTION"));
		this.display = display;
		addCommand(okCommand);
		addCommand(exitCommand);
		setCommandListener(this);
		if(alert != null)
		{
			// The form becomes current here, before the fields below exist; its items appear only
			// once buildForm is called.
			display.setCurrent(alert, this);
		}
		else
		{
			display.setCurrent(this);
		}

		// Each field starts from the session's current value, and commandAction reads every one
		// back on OK, so the two lists must stay in step. Several labels differ from the session
		// member they hold: "needsskipbutton" holds isNokiaDevice, "supportszoom" holds isSonyK800
		// and "canscan" holds isNokiaVideo.
		deviceField = new TextField("snapdevice", BarCodeDecoder.session.captureLocator, 256, TextField.ANY);
		paramsField = new TextField("snapparams", BarCodeDecoder.session.snapshotEncoding, 256, TextField.ANY);
		imeiField = new TextField("imei", BarCodeDecoder.session.imei, 256, TextField.ANY);
		autoResolutionField = new TextField("autoresolution", BarCodeDecoder.session.snapshotSupported ? "yes" : "no", 256, TextField.ANY);
		fullScreenField = new TextField("fullscreen", BarCodeDecoder.session.fullScreen ? "yes" : "no", 256, TextField.ANY);
		mustQuitBeforeBrowsingField = new TextField("mustquitbeforebrowsing", BarCodeDecoder.session.mustQuitBeforeBrowsing ? "yes" : "no", 256, TextField.ANY);
		mustQuitAfterDialingField = new TextField("mustquitafterdialing", BarCodeDecoder.session.mustQuitAfterDialing ? "yes" : "no", 256, TextField.ANY);
		needsSkipButtonField = new TextField("needsskipbutton", BarCodeDecoder.session.isNokiaDevice ? "yes" : "no", 256, TextField.ANY);
		// snapshotFlow is an int, so it is shown as decimal text and parsed again on OK.
		snapshotFlowField = new TextField("snapshotflow", new Integer(BarCodeDecoder.session.snapshotFlow).toString(), 256, TextField.ANY);
		supportsAudioField = new TextField("supportsaudio", BarCodeDecoder.session.supportsAudio ? "yes" : "no", 256, TextField.ANY);
		setPreferredSizeField = new TextField("setpreferredsize", BarCodeDecoder.session.setPreferredSize ? "yes" : "no", 256, TextField.ANY);
		smallDisplayField = new TextField("smalldisplay", BarCodeDecoder.session.smallDisplay ? "yes" : "no", 256, TextField.ANY);
		supportsZoomField = new TextField("supportszoom", BarCodeDecoder.session.isSonyK800 ? "yes" : "no", 256, TextField.ANY);
		canRefreshField = new TextField("canrefresh", BarCodeDecoder.session.canRefresh ? "yes" : "no", 256, TextField.ANY);
		needsSpecialMenuField = new TextField("needsspecialmenu", BarCodeDecoder.session.isSamsung ? "yes" : "no", 256, TextField.ANY);
		canScanField = new TextField("canscan", BarCodeDecoder.session.isNokiaVideo ? "yes" : "no", 256, TextField.ANY);
		ignoreCanvasNotificationsField = new TextField("ignorecanvasnotifications", BarCodeDecoder.session.ignoreCanvasNotifications ? "yes" : "no", 256, TextField.ANY);
		firstRunField = new TextField("firstrun", BarCodeDecoder.session.isFirstRun ? "yes" : "no", 256, TextField.ANY);
		supportsVideoField = new TextField("supportsvideo", BarCodeDecoder.session.allowSnapshot ? "yes" : "no", 256, TextField.ANY);
		startPlayerAfterVcField = new TextField("startplayeraftervc", BarCodeDecoder.session.startPlayerAfterVC ? "yes" : "no", 256, TextField.ANY);

		// With no such property, or no names in it, the snapshot command is left off this form.
		if(parseEncodings(System.getProperty("video.snapshot.encodings")))
		{
			addCommand(snapshotCommand);
		}
	}

	// Splits the space-separated list of snapshot encodings into the vector
	private boolean parseEncodings(String encs)
	{
		// Cleared first so that a null input leaves encodings null.
		encodings = null;
		if(encs == null) return(false);
		try
		{
			encs = encs.trim();
			encodings = new Vector();
			// Example: "jpeg png" adds "jpeg", the remainder trims to "png", which has no space,
			// so it is added and the loop ends with two entries. Runs of spaces collapse because
			// each remainder is trimmed.
			while(encs.length() > 0)
			{
				int pos = encs.indexOf(" ");
				if(pos >= 0)
				{
					encodings.addElement(encs.substring(0, pos));
					encs = encs.substring(pos + 1, encs.length()).trim();
				}
				else
				{
					encodings.addElement(encs);
					break;
				}
			}
		}
		catch(Throwable e)
		{
			System.out.println("DeviceDebugView.Parse: " + e);
		}
		// A property that is empty or all spaces trims to "", the loop never runs, and the empty
		// vector makes the result false.
		if(encodings.size() <= 0)
		{
			return(false);
		}
		return(true);
	}

	/**
	 * Appends a heading, three read-only lines for platform, device model and raw encodings, then
	 * the editable fields in the order the constructor made them. Returns false if any append
	 * throws.
	 */
	public boolean buildForm()
	{
		boolean result = true;
		reset();
		try
		{
			append("Device Debug");
			append(new StringItem("Platform: ", System.getProperty("microedition.platform"), StringItem.PLAIN));
			append(new StringItem("device: ", BarCodeDecoder.session.deviceModel, StringItem.PLAIN));
			append(new StringItem("encodings: ", System.getProperty("video.snapshot.encodings"), StringItem.PLAIN));
			append(deviceField);
			append(paramsField);
			append(imeiField);
			append(autoResolutionField);
			append(fullScreenField);
			append(mustQuitBeforeBrowsingField);
			append(mustQuitAfterDialingField);
			append(needsSkipButtonField);
			append(snapshotFlowField);
			append(supportsAudioField);
			append(setPreferredSizeField);
			append(smallDisplayField);
			append(supportsZoomField);
			append(canRefreshField);
			append(needsSpecialMenuField);
			append(canScanField);
			append(ignoreCanvasNotificationsField);
			append(firstRunField);
			append(supportsVideoField);
			append(startPlayerAfterVcField);
		}
		catch(Throwable e)
		{
			System.out.println("DeviceDebugView.Open: " + e);
			result = false;
		}
		if(!result)
		{
			reset();
		}
		return(result);
	}

	/**
	 * Has no body in this class, so the calls in buildForm and commandAction change nothing here.
	 */
	public void reset()
	{
	}

	/**
	 * Created in the constructor, appended by buildForm and read back when OK is pressed.
	 */
	public TextField deviceField = null;
	public TextField paramsField = null;
	public TextField imeiField = null;
	public TextField autoResolutionField = null;
	public TextField fullScreenField = null;
	public TextField mustQuitBeforeBrowsingField = null;
	public TextField mustQuitAfterDialingField = null;
	public TextField needsSkipButtonField = null;
	public TextField snapshotFlowField = null;
	public TextField supportsAudioField = null;
	public TextField setPreferredSizeField = null;
	public TextField smallDisplayField = null;
	public TextField supportsZoomField = null;
	public TextField canRefreshField = null;
	public TextField needsSpecialMenuField = null;
	public TextField canScanField = null;
	public TextField ignoreCanvasNotificationsField = null;
	public TextField firstRunField = null;
	public TextField supportsVideoField = null;
	public TextField startPlayerAfterVcField = null;

	public void commandAction(Command c, Displayable d)
	{
		// This form and the encoding list share this listener, so the displayable decides which
		// commands apply.
		if(d == this)
		{
			reset();

			if(c == exitCommand)
			{
				BarCodeDecoder.exitApp();
				return;
			}

			if(c == okCommand)
			{
				BarCodeDecoder.session.captureLocator = deviceField.getString();
				String prms = paramsField.getString().trim();
				// A blank or all-space params field keeps the previous snapshotEncoding instead of
				// storing an empty one.
				if(prms.length() > 0)
				{
					BarCodeDecoder.session.snapshotEncoding = prms;
				}
				BarCodeDecoder.session.imei = imeiField.getString();
				// Only "yes", in any letter case, sets a flag; "no", empty text or anything else
				// sets it false.
				BarCodeDecoder.session.snapshotSupported = autoResolutionField.getString().equalsIgnoreCase("yes") ? true : false;
				BarCodeDecoder.session.fullScreen = fullScreenField.getString().equalsIgnoreCase("yes") ? true : false;
				BarCodeDecoder.session.mustQuitBeforeBrowsing = mustQuitBeforeBrowsingField.getString().equalsIgnoreCase("yes") ? true : false;
				BarCodeDecoder.session.mustQuitAfterDialing = mustQuitAfterDialingField.getString().equalsIgnoreCase("yes") ? true : false;
				BarCodeDecoder.session.isNokiaDevice = needsSkipButtonField.getString().equalsIgnoreCase("yes") ? true : false;
				// Unknown flow values, and text that is no number, fall back to 0
				int flow = 0;
				try
				{
					flow = Integer.valueOf(snapshotFlowField.getString()).intValue();
				}
				catch(NumberFormatException e)
				{
				}
				// Example: "2" stores 2, "5" stores 0, and "abc" or " 1" fail to parse, leave flow
				// at 0 and store 0.
				switch(flow)
				{
					case 1:
						BarCodeDecoder.session.snapshotFlow = 1;
						break;
					case 2:
						BarCodeDecoder.session.snapshotFlow = 2;
						break;
					default:
						BarCodeDecoder.session.snapshotFlow = 0;
						break;
				}
				BarCodeDecoder.session.supportsAudio = supportsAudioField.getString().equalsIgnoreCase("yes") ? true : false;
				BarCodeDecoder.session.setPreferredSize = setPreferredSizeField.getString().equalsIgnoreCase("yes") ? true : false;
				BarCodeDecoder.session.smallDisplay = smallDisplayField.getString().equalsIgnoreCase("yes") ? true : false;
				BarCodeDecoder.session.isSonyK800 = supportsZoomField.getString().equalsIgnoreCase("yes") ? true : false;
				BarCodeDecoder.session.canRefresh = canRefreshField.getString().equalsIgnoreCase("yes") ? true : false;
				BarCodeDecoder.session.isSamsung = needsSpecialMenuField.getString().equalsIgnoreCase("yes") ? true : false;
				BarCodeDecoder.session.isNokiaVideo = canScanField.getString().equalsIgnoreCase("yes") ? true : false;
				BarCodeDecoder.session.ignoreCanvasNotifications = ignoreCanvasNotificationsField.getString().equalsIgnoreCase("yes") ? true : false;
				BarCodeDecoder.session.isFirstRun = firstRunField.getString().equalsIgnoreCase("yes") ? true : false;
				BarCodeDecoder.session.allowSnapshot = supportsVideoField.getString().equalsIgnoreCase("yes") ? true : false;
				BarCodeDecoder.session.startPlayerAfterVC = startPlayerAfterVcField.getString().equalsIgnoreCase("yes") ? true : false;
				
				// Called only after every field has been written back to the session.
				BarCodeDecoder.onDeviceDebugDone();
				return;
			}

			if(c == snapshotCommand)
			{
				// A fresh list is built each time from encodings, which is non-null here because
				// this command is added only when parsing succeeded.
				snapshotList = new List("Snapshot settings", List.IMPLICIT);
				for(int i = 0; i < encodings.size(); ++i)
				{
					snapshotList.append((String)encodings.elementAt(i), null);
				}
				snapshotList.setCommandListener(this);
				snapshotList.addCommand(backCommand);
				display.setCurrent(snapshotList);
				return;
			}
			return;
		}

		if(d == snapshotList)
		{
			// Choosing an entry in an IMPLICIT list arrives as List.SELECT_COMMAND.
			if(c == List.SELECT_COMMAND)
			{
				// Only the text field changes here; session.snapshotEncoding is updated when OK is pressed.
				paramsField.setString((String)encodings.elementAt(snapshotList.getSelectedIndex()));
				display.setCurrent(this);
				// Cleared so that the d == snapshotList test no longer matches a list that is off
				// screen.
				snapshotList = null;
				return;
			}
			if(c == backCommand)
			{
				display.setCurrent(this);
				snapshotList = null;
				return;
			}
		}
	}
}
