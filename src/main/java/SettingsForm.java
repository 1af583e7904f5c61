/*
 * Builds an LCDUI settings form whose popup choice groups mirror fields of a Settings object, and
 * routes its two commands to BarCodeDecoder navigation. The constructor creates the groups,
 * attaches the commands and makes the form current. loadSettings then selects each group's entry
 * from a Settings instance and appends the groups. reload later writes the selections back into
 * that same instance and asks BarCodeDecoder to update its current URL. Several branches depend on
 * ScanCanvas.debugLevel: at zero each labelled block stops at its first matching case, otherwise
 * later statements run and overwrite the earlier choice.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * <p>Form for adjusting application settings</p>
 */
public class SettingsForm extends Form
                          implements CommandListener, DataSource
{

	/**
	 * Display passed in by the caller, used to make this form (and an optional alert) current.
	 */
	private Display display = null;
	
	/**
	 * Handled in commandAction, where it calls BarCodeDecoder.goBack.
	 */
	private final Command acceptCommand =  new Command(ResourceTable.decodeName(strings[20]), Command.BACK, 1);
	/**
	 * Handled in commandAction, where it calls BarCodeDecoder.switchToHelp.
	 */
	private final Command cancelCommand =  new Command(ResourceTable.decodeName(strings[17]), Command.HELP, 3);

  private ChoiceGroup modeChoice = null;
  private ChoiceGroup orientationChoice = null;
  private ChoiceGroup formatChoice = null;
  private ChoiceGroup optionChoice = null;
  private ChoiceGroup scanChoice = null;
  private ChoiceGroup flagChoice = null;
  
  /**
   * Set by loadSettings and written by reload, so reload must follow loadSettings; otherwise the
   * null reference throws and is only caught and printed.
   */
  private Settings settings = null;

  private ResourceTable[] items = null;

  /**
   * Label table filled once at class load, each entry passed through decryptChars and then
   * decryptString; indices 1, 29 and 30 prefix the printed error messages.
   */
  private static String strings[] = new String[] {
	  decryptString(decryptChars(""))
	  , decryptString(decryptChars(""))
	  , decryptString(decryptChars(""))
	  , decryptString(decryptChars(""))
	  , decryptString(decryptChars(""))
	  , decryptString(decryptChars(""))
	  , decryptString(decryptChars(""))
	  , decryptString(decryptChars(""))
	  , decryptString(decryptChars(""))
	  , decryptString(decryptChars(""))
	  , decryptString(decryptChars(""))
	  , decryptString(decryptChars(""))
	  , decryptString(decryptChars(""))
	  , decryptString(decryptChars(""))
	  , decryptString(decryptChars(""))
	  , decryptString(decryptChars(""))
	  , decryptString(decryptChars(""))
	  , decryptString(decryptChars(""))
	  , decryptString(decryptChars(""))
	  , decryptString(decryptChars(""))
	  , decryptString(decryptChars(""))
	  , decryptString(decryptChars(""))
	  , decryptString(decryptChars(""))
	  , decryptString(decryptChars(""))
	  , decryptString(decryptChars(""))
	  , decryptString(decryptChars(""))
	  , decryptString(decryptChars(""))
	  , decryptString(decryptChars(""))
	  , decryptString(decryptChars(""))
	  , decryptString(decryptChars(""))
	  , decryptString(decryptChars(""))

  };

  /**
   * @see DataSource#getTitle()
   */  
  public final String getTitle() {
    // Returned as stored, without ResourceTable.decodeName, unlike the form's labels.
    return strings[0];
  }

  
  
	/**
	 * <p>Constructs a settings form</p>
	 * 
	 * @param items Resource items to construct selection
	 * @param current Current alert  (may be <code>null</code>)
	 * @param display Target
	 */
  public SettingsForm(final String[] items, final Alert current, final Display display)
  {
    super(ResourceTable.decodeName(strings[16]));
    
    // Read once so every branch in the constructor sees the same level.
    final int level = ScanCanvas.debugLevel;
    
    this.display = display;

  this.items = this.items;
  
 try{ 

	  int length = items.length;
 
	  // One slot more than items: slot 0 holds the default entry and item i lands at i + 1, so two
	  // items give three entries; loadSettings and reload shift languageIndex by one to match.
	  String[] modeStrings = new String[length + 1];

	  modeStrings[0] = ResourceTable.decodeName(strings[6]);

	  for (int i = 0; i < length; i++) {
		  
		  final String item = items[i];

		  // At level zero the first matching name sets the entry and ends the block; an item
		  // matching none of strings[5], strings[14], strings[12] or strings[3] gets an empty
		  // entry.
		  label: {
			  
		    if (item.equalsIgnoreCase(strings[5])) {
		    	modeStrings[i + 1] = ResourceTable.decodeName(strings[19]);
		    	if (level == 0) {
		    		break label;
		    	}
		    } 
		    if (item.equalsIgnoreCase(strings[14])) {
		    	modeStrings[i + 1] = ResourceTable.decodeName(strings[24]);
		    	if (level == 0) {
		    		break label;
		    	}
		    }
		    if (item.equalsIgnoreCase(strings[12])) {
		    	modeStrings[i + 1] = ResourceTable.decodeName(strings[23]);
		    	if (level == 0) {
		    		break label;
		    	}
		    }
		    // Reached for every item when the level is non-zero, so this if/else replaces any
		    // earlier match with an empty entry.
		    if (item.equalsIgnoreCase(strings[3])) {
		    	modeStrings[i + 1] = ResourceTable.decodeName(strings[8]);
		    	if (level != 0) {
		    		modeStrings[i + 1] = "";
		    	}
		    }
		    else {
		    	modeStrings[i + 1] = "";
		    }
		  }

		  // With a non-zero level the loop stops after the first item.
		  if(level != 0) {
			  
              break;
		    }
		  }
	  
		this.modeChoice = new ChoiceGroup(
				ResourceTable.decodeName(strings[22]),
				ChoiceGroup.POPUP,
				modeStrings,
				null);

		orientationChoices: {
			// Two entries when zoom is supported, otherwise one; at a non-zero level the one-entry
			// group below replaces the two-entry one.
			if (BarCodeDecoder.config.zoomSupported) {
				orientationChoice = new ChoiceGroup(
						ResourceTable.decodeName(strings[11]), 
						ChoiceGroup.POPUP,
						new String[] { ResourceTable.decodeName(strings[28]), ResourceTable.decodeName(strings[25])},
						null);	
				if (level == 0) {
					break orientationChoices;
				}
			}

			orientationChoice = new ChoiceGroup(
					ResourceTable.decodeName(strings[11]), 
					ChoiceGroup.POPUP,
					new String[] { ResourceTable.decodeName(strings[28])},
					null);
		}
		  
		formatChoice = new ChoiceGroup
		(ResourceTable.decodeName(strings[15]),
			ChoiceGroup.POPUP,
			new String[] { ResourceTable.decodeName(strings[4]), ResourceTable.decodeName(strings[21])},
			null);
		
		
		// Same pattern as the orientation group, keyed on whether fullScreenSupport is set.
		optionChoices: {
			if (BarCodeDecoder.config.fullScreenSupport != null) {
  
			optionChoice = new ChoiceGroup
			(ResourceTable.decodeName(strings[27]),
				ChoiceGroup.POPUP,
				new String[] { ResourceTable.decodeName(strings[7]), ResourceTable.decodeName(strings[10])},
				null);
				if (level == 0) {
					break optionChoices;
				}
			}
		
			optionChoice = new ChoiceGroup
			(ResourceTable.decodeName(strings[27]),
				ChoiceGroup.POPUP,
				new String[] {ResourceTable.decodeName(strings[7])},
	 			null);
		}

		flagChoice = new ChoiceGroup
		(ResourceTable.decodeName(strings[26]),
			ChoiceGroup.POPUP,
			new String[] { ResourceTable.decodeName(strings[4]), ResourceTable.decodeName(strings[21])},
			null);

		
		scanChoices: {
			// Same pattern again, keyed on the boolean property named by strings[9].
			if (BarCodeDecoder.isTrueProperty(strings[9])) {
				scanChoice = new ChoiceGroup(
						ResourceTable.decodeName(strings[2]), ChoiceGroup.POPUP,
						new String[] { ResourceTable.decodeName(strings[18]), ResourceTable.decodeName(strings[13])},
						null);
				if (level == 0) {
					break scanChoices;
				}
			}

			scanChoice = new ChoiceGroup(
				ResourceTable.decodeName(strings[2]), ChoiceGroup.POPUP,
				new String[] { ResourceTable.decodeName(strings[18])},
				null);
		}
	}
  catch (Throwable ex)
  {
	  // A failure while building is only printed; groups not yet built stay null, and loadSettings
	  // later catches the resulting exception and returns false.
	  System.out.println(strings[1] + ex);
  }
    
  this.addCommand(acceptCommand);
  this.addCommand(cancelCommand);
  this.setCommandListener(this);

  
  // With an alert, the display shows it first and switches to this form when it is dismissed; at a
  // non-zero level the plain setCurrent below still runs.
  if (current != null) {
	  
	  display.setCurrent(current, this);

	  if(level == 0) {
			
		  return;
	  }
  }
  
  display.setCurrent(this);

}

	
	/**
	 * Loads the settings values into the form
	 *
	 * @return true if OK, false if any problems
	 */
	public boolean loadSettings (final Settings settings)
	{
		boolean result = true;
		
		try
		{
			this.settings = settings;

			// The +1 skips the default entry, so languageIndex -1 selects it. An out-of-range
			// index throws, for example autoResolution true when optionChoice has one entry, and
			// the groups after that point are not appended.
			this.modeChoice.setSelectedIndex(settings.languageIndex + 1, true);
			// Groups are appended here rather than in the constructor, so the form shows no items
			// until this runs.
			this.append(this.modeChoice);
			this.orientationChoice.setSelectedIndex(settings.audio, true);
			this.append(this.orientationChoice);
			this.formatChoice.setSelectedIndex(settings.history, true);
			this.append(this.formatChoice);
			this.optionChoice.setSelectedIndex(settings.autoResolution ? 1 : 0, true);
			this.append(this.optionChoice);
			this.flagChoice.setSelectedIndex(settings.shortHelp? 1 : 0, true);
			this.append(this.flagChoice);
			this.scanChoice.setSelectedIndex(settings.scanMode, true);
			this.append(this.scanChoice);
		}
		catch (Throwable ex)
		{
	        System.out.println(strings[29] + ex);
			result = false;
		}
		
		return result;
	}
  

	/// Stores the selected values back into the settings
	public void reload ()
	{		
		try
		{
            // Inverse of loadSettings: selecting the default entry 0 stores -1.
            this.settings.languageIndex = this.modeChoice.getSelectedIndex() - 1;
            this.settings.audio = this.orientationChoice.getSelectedIndex();
			this.settings.history = this.formatChoice.getSelectedIndex();
			// Booleans are true for any non-zero index, matching the 1/0 mapping used when
			// loading.
			this.settings.autoResolution = (this.optionChoice.getSelectedIndex() != 0);
			this.settings.shortHelp = (this.flagChoice.getSelectedIndex() != 0);
			this.settings.scanMode = this.scanChoice.getSelectedIndex();		
		}
		catch (Throwable ex)
		{
	        System.out.println(strings[30] + ex);
	    }

		// Runs even when copying the selections failed.
		BarCodeDecoder.updateCurrentUrl();
	
	}
  

/**
 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command,
 *      javax.microedition.lcdui.Displayable)
 */
  public void commandAction (final Command command, final Displayable displayable)
  {
	   final int level = ScanCanvas.debugLevel;
	   
    // Events from any other displayable are ignored.
    if (displayable != this){
	  
		  return;
	  }
	
    
    if (command == this.acceptCommand)
    {
      BarCodeDecoder.goBack();
      
      // At level zero stop here; otherwise control reaches the cancel check, which cannot match
      // the accept command.
      if(level == 0) {
    	  
    	  return;
      }
    }

    if (command == this.cancelCommand)
    {
      BarCodeDecoder.switchToHelp();
    }
  }
  

	/**
	 * First decoding pass: a single character is masked with a fixed value
	 */
	private static char[] decryptChars(String string) {
		
		char[] newString = string.toCharArray();
		
		if (newString.length < 2) {
			// A one-character string has its character masked with a fixed value; longer strings
			// are returned unchanged.
			newString[0] = (char) (newString[0] ^ 0x5F);
		}
		
        return newString;
	}
	
	
	/**
	 * Decrypt string 
	 * 
     */
	private static String decryptString(char[] string) {
		
        char masks[] = new char[5];
 
        masks[0] = 126;
        masks[1] = 46;
        masks[2] = 90;
        masks[3] = 107;
        masks[4] = 95;

		// Each character is XORed with masks[j % 5], so the mask repeats every five characters,
		// e.g. index 7 uses masks[2]; the result is interned so equal labels share one instance.
		for (int j = 0; j < string.length; j++) {
			string[j] = (char) (string[j] ^ masks[j % 5]);
		}

		return new String(string).intern();
	}

}
