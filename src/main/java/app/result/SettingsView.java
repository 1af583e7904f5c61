/*
 * Builds a localized settings form of popup choices whose entries depend on which camera, audio
 * and scan features the device and setup allow. The constructor builds the choice groups and shows
 * the form, `load` copies an `AppSettings` object into the selections and appends the groups, and
 * `reset` writes the selections back into that same object and reloads the language. `load` must
 * run before `reset`, because `reset` writes through the settings reference that `load` stores.
 * Stored scan modes are 0 for snapshot, 1 for close-up and 2 for continuous, but list positions
 * shift with the entries on offer, so both methods translate between the two.
 */
package app.result;

import app.barcode.ActionDispatcher;
import app.barcode.AppSettings;
import app.barcode.BarCodeDecoder;
import app.barcode.Language;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class SettingsView extends Form implements CommandListener, ViewPage {
	private Display display = null;
	private final Command backCommand = new Command(Language.translate("STR_MENU_BACK"), Command.BACK, 1);
	private ChoiceGroup languageChoice = null;
	private ChoiceGroup audioChoice = null;
	private ChoiceGroup historyChoice = null;
	private ChoiceGroup helpChoice = null;
	private ChoiceGroup resolutionChoice = null;
	private ChoiceGroup scanModeChoice = null;
	private AppSettings settings = null;
	private Language[] resources = null;
	
	public final String getViewName() {
		return "SettingsView";
	}

	public SettingsView(String[] namedResources, Alert promptView, Display promptDisplay) {
		super(Language.translate("STR_APP_CAPTION"));
		this.display = promptDisplay;
		this.resources = resources;
		try {
			// Slot 0 is the default language and resource i goes to slot i+1, so { "en", "de" }
			// gives [Default, English, German].
			String[] languages = new String[namedResources.length + 1];
			languages[0] = Language.translate("STR_SETTINGS_LANGUAGE_DEFAULT");
			for (int language = 0; language < namedResources.length; language++) {
				String langID = namedResources[language];
				// An unknown code gets an empty label rather than being skipped, so that every
				// later slot stays aligned with its resource index.
				if (langID.equalsIgnoreCase("en"))
					languages[language + 1] = Language.translate("STR_SETTINGS_LANGUAGE_ENGLISH");
				else
					if (langID.equalsIgnoreCase("de"))
						languages[language + 1] = Language.translate("STR_SETTINGS_LANGUAGE_GERMAN");
					else
						if (langID.equalsIgnoreCase("fr"))
							languages[language + 1] = Language.translate("STR_SETTINGS_LANGUAGE_FRENCH");
						else
							if (langID.equalsIgnoreCase("it"))
								languages[language + 1] = Language.translate("STR_SETTINGS_LANGUAGE_ITALIAN");
							else
								languages[language + 1] = "";
			}
			languageChoice = new ChoiceGroup(Language.translate("STR_SETTINGS_LANGUAGE"), Choice.POPUP, languages, null);
			// When audio, snapshots or video control are missing, only Off is offered, so index 0
			// is the only valid audio selection.
			if (BarCodeDecoder.session.supportsAudio && BarCodeDecoder.session.allowSnapshot && ActionDispatcher.hasVideoControl())
				audioChoice = new ChoiceGroup(Language.translate("STR_SETTINGS_AUDIO"), Choice.POPUP, new String[] { Language.translate("STR_SETTINGS_AUDIO_OFF"), Language.translate("STR_SETTINGS_AUDIO_ON") }, null);
			else
				audioChoice = new ChoiceGroup(Language.translate("STR_SETTINGS_AUDIO"), Choice.POPUP, new String[] { Language.translate("STR_SETTINGS_AUDIO_OFF") }, null);
			historyChoice = new ChoiceGroup(Language.translate("STR_SETTINGS_KEEP_HISTORY"), Choice.POPUP, new String[] { Language.translate("STR_SETTINGS_HISTORY_NO"), Language.translate("STR_SETTINGS_HISTORY_YES") }, null);
			helpChoice = new ChoiceGroup(Language.translate("STR_SETTINGS_SHOW_SHORT_HELP_SCREEN_ON_STARTUP"), Choice.POPUP, new String[] { Language.translate("STR_SETTINGS_HISTORY_NO"), Language.translate("STR_SETTINGS_HISTORY_YES") }, null);
			// The Auto entry is offered only when the session has a snapshot encoding.
			if (BarCodeDecoder.session.snapshotEncoding != null)
				resolutionChoice = new ChoiceGroup(Language.translate("STR_SETTINGS_RESOLUTION"), Choice.POPUP, new String[] { Language.translate("STR_SETTINGS_RESOLUTION_DEFAULT"), Language.translate("STR_SETTINGS_RESOLUTION_AUTO") }, null);
			else
				resolutionChoice = new ChoiceGroup(Language.translate("STR_SETTINGS_RESOLUTION"), Choice.POPUP, new String[] { Language.translate("STR_SETTINGS_RESOLUTION_DEFAULT") }, null);
			// Snapshot is always first, and Close-up comes before Continuous, each only when
			// enabled and supported, which gives four possible lists.
			if (BarCodeDecoder.isYes("Setup.EnableContinuous") && BarCodeDecoder.session.isNokiaVideo) {
				if (BarCodeDecoder.isYes("Setup.EnableCloseup") && ActionDispatcher.hasCameraFocus())
					scanModeChoice = new ChoiceGroup(Language.translate("STR_SETTINGS_SCANMODE"), Choice.POPUP, new String[] { Language.translate("STR_MENU_SNAPSHOT"), Language.translate("STR_SETTINGS_SCANMODE_CLOSEUP"), Language.translate("STR_SETTINGS_SCANMODE_CONTINUOUS") }, null);
				else
					scanModeChoice = new ChoiceGroup(Language.translate("STR_SETTINGS_SCANMODE"), Choice.POPUP, new String[] { Language.translate("STR_MENU_SNAPSHOT"), Language.translate("STR_SETTINGS_SCANMODE_CONTINUOUS") }, null);
			} else
				if (BarCodeDecoder.isYes("Setup.EnableCloseup") && ActionDispatcher.hasCameraFocus())
					scanModeChoice = new ChoiceGroup(Language.translate("STR_SETTINGS_SCANMODE"), Choice.POPUP, new String[] { Language.translate("STR_MENU_SNAPSHOT"), Language.translate("STR_SETTINGS_SCANMODE_CLOSEUP") }, null);
				else
					scanModeChoice = new ChoiceGroup(Language.translate("STR_SETTINGS_SCANMODE"), Choice.POPUP, new String[] { Language.translate("STR_MENU_SNAPSHOT") }, null);
		}
		catch (Throwable fault) {
			// A failure here leaves the later groups null, so `load` fails and returns false.
			System.out.println("SettingsView: " + fault);
		}
		addCommand(backCommand);
		setCommandListener(this);
		// With a prompt, the alert is shown first and the form appears once the alert is
		// dismissed.
		if (promptView != null) {
			display.setCurrent(promptView, this);
		} else
			display.setCurrent(this);
  }

  /**
   * Returns true once all six groups are selected and appended, and false on any failure, possibly
   * after appending some groups.
   */
  public boolean load(AppSettings settingsModel) {
  	try {
  		settings = settingsModel;
  		// A languageId of -1 selects Default at index 0, and 1 selects German in the example list
  		// above.
  		languageChoice.setSelectedIndex(settings.languageId + 1, true);
  		append(languageChoice);
  		audioChoice.setSelectedIndex(settings.audio, true);
 			append(audioChoice);
			historyChoice.setSelectedIndex(settings.history, true);
			append(historyChoice);
			helpChoice.setSelectedIndex(settings.shortHelp ? 1: 0, true);
			append(helpChoice);
			resolutionChoice.setSelectedIndex(settings.autoResolution ? 1: 0, true);
			append(resolutionChoice);
			// Translates the stored mode to a list position; for example, stored 2 with Continuous
			// enabled but no close-up becomes position 1 in [Snapshot, Continuous]. A stored mode
			// the list doesn't offer falls back to Snapshot at 0.
			int index = 0;
  		switch (settings.scanMode) {
  			case 1 :
					if (BarCodeDecoder.isYes("Setup.EnableCloseup") && ActionDispatcher.hasCameraFocus())
  					index = 1;
  				break;
  			case 2: {
						if (BarCodeDecoder.isYes("Setup.EnableContinuous") && BarCodeDecoder.session.isNokiaVideo) {
							if (BarCodeDecoder.isYes("Setup.EnableCloseup") && ActionDispatcher.hasCameraFocus())
								index = 2;
							else
								index = 1;
						}
  				break;
  			}
  		}
  		scanModeChoice.setSelectedIndex(index, true);
  		append(scanModeChoice);
 			return true;
  	}
  	catch (Throwable fault) {
  		System.out.println("SettingsView.Open: " + fault);
  	}
		return false;
  }

  /**
   * Copies the selections back into the settings passed to `load`, and reloads the language even
   * if copying fails.
   */
  public void reset() {
  	try {
  		// The inverse of the +1 shift in `load`, so Default is stored as -1.
  		settings.languageId = languageChoice.getSelectedIndex() - 1;
  		settings.audio = audioChoice.getSelectedIndex();
  		settings.history = historyChoice.getSelectedIndex();
  		settings.shortHelp = !(helpChoice.getSelectedIndex() == 0);
  		settings.autoResolution = !(resolutionChoice.getSelectedIndex() == 0);
  		int index = 0;
  		switch (scanModeChoice.getSelectedIndex()) {
  			// Position 1 means close-up only when close-up is on offer, because without it the
  			// second entry is Continuous.
  			case 1 :
  				// without close-up the second entry is the continuous mode
  				if (BarCodeDecoder.isYes("Setup.EnableCloseup") && ActionDispatcher.hasCameraFocus())
  					index = 1;
  				else
  					index = 2;
  				break;
  			// Position 2 exists only in the three-entry list, where it is always Continuous.
  			case 2 :
  				index = 2;
  				break;
  			default :
  				index = 0;
  				break;
  		}
  			settings.scanMode = index;
	  	}
  		catch (Throwable fault) {
  			System.out.println("SettingsView.Close: " + fault);
  		}
  		// Applies a possibly changed language selection.
  		BarCodeDecoder.loadLanguage();
  }

	public void commandAction(Command command, Displayable displayable) {
		// Commands from other screens are ignored, and Back returns to the previous screen without
		// calling `reset` itself.
		if (displayable != this)
			return;
		else
			if (command == backCommand) {
				BarCodeDecoder.returnToPrevious();
			}
	}
}
