/*
 * A data-entry screen that collects a phone-number-style string and hands it to
 * BarCodeDecoder.sendEmail. The constructor builds four commands, sizes the text field from a
 * BarCodeDecoder property and makes the form current, optionally behind an alert. showInput then
 * fills the form with a label and the field and focuses it. commandAction sends each command to a
 * BarCodeDecoder action. All labels and keys come from the static strings table, built once at
 * class load by running each entry through decodeChars and then decodeString.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class InputForm2 extends Form implements CommandListener, DataSource {
    private TextField textField = null;
    private Display display = null;
    /**
     * The static strings table is filled at class load, before any instance exists, so these
     * lookups see decoded entries; the BACK and ITEM commands get priority 1 and the other two
     * priority 3, where a lower number ranks higher on the device.
     */
    private final Command backCommand = new Command(TextResources.decodeName(InputForm2.strings[3]), Command.BACK, 1);
    private final Command submitCommand = new Command(TextResources.decodeName(InputForm2.strings[6]), Command.ITEM, 1);
    private final Command helpCommand = new Command(TextResources.decodeName(InputForm2.strings[5]), Command.HELP, 3);
    private final Command aboutCommand = new Command(TextResources.decodeName(InputForm2.strings[4]), Command.ITEM, 3);
    private static String[] strings = new String[] {
        InputForm2.decodeString(InputForm2.decodeChars("")),
        InputForm2.decodeString(InputForm2.decodeChars("")),
        InputForm2.decodeString(InputForm2.decodeChars("")),
        InputForm2.decodeString(InputForm2.decodeChars("")),
        InputForm2.decodeString(InputForm2.decodeChars("")),
        InputForm2.decodeString(InputForm2.decodeChars("")),
        InputForm2.decodeString(InputForm2.decodeChars("")),
        InputForm2.decodeString(InputForm2.decodeChars("")),
        InputForm2.decodeString(InputForm2.decodeChars(""))
    };

    public final String getScreenName() {
        return InputForm2.strings[0];
    }

    public InputForm2(Alert alert, Display display) {
        super(TextResources.decodeName(InputForm2.strings[8]));
        int level = ScanCanvas.debugLevel;
        this.display = display;
        // A missing or non-numeric property makes Integer.valueOf throw NumberFormatException, and
        // a value of zero or less makes the TextField constructor throw IllegalArgumentException.
        int maxSize = Integer.valueOf(BarCodeDecoder.getProperty(InputForm2.strings[7])).intValue();
        this.textField = new TextField("", "", maxSize, TextField.PHONENUMBER);
        this.addCommand(this.backCommand);
        this.addCommand(this.submitCommand);
        this.addCommand(this.helpCommand);
        this.addCommand(this.aboutCommand);
        this.setCommandListener(this);
        // setCurrent(alert, this) shows the alert and then this form once it is dismissed; with a
        // nonzero debug level the next call makes the form current at once and replaces the alert.
        if(alert != null) {
            display.setCurrent(alert, this);
            if(level != 0) {
                display.setCurrent(this);
            }
        }
        else {
            display.setCurrent(this);
        }

        // The debug level read at entry is raised by one in the shared ScanCanvas field, which
        // other screens read.
        if(ParsedResult.count != 0) {
            ScanCanvas.debugLevel = level + 1;
        }
    }

    /**
     * Returns true once the label and field are appended and focused; setCurrentItem also makes
     * this form the current screen; any Throwable is printed and turns into false.
     */
    public boolean showInput() {
        this.reload();
        try {
            this.append(TextResources.decodeName(InputForm2.strings[2]));
            this.append(this.textField);
            this.display.setCurrentItem(this.textField);
            return true;
        }
        catch(Throwable e) {
            System.out.println(InputForm2.strings[1] + e);
            this.reload();
            return false;
        }
    }

    public void reload() {
    }

    public void commandAction(Command command, Displayable displayable) {
        int level = ScanCanvas.debugLevel;
        if(displayable != this) {
            return;
        }

        // Every event from this form first calls reload, which has an empty body here.
        this.reload();
        // The four commands are distinct objects, so at most one branch below matches even when a
        // nonzero level lets control fall through.
        if(command == this.backCommand) {
            BarCodeDecoder.goBack();
            if(level == 0) {
                return;
            }
        }

        if(command == this.aboutCommand) {
            BarCodeDecoder.showAbout();
            if(level == 0) {
                return;
            }
        }

        if(command == this.helpCommand) {
            BarCodeDecoder.switchToHelp();
            if(level == 0) {
                return;
            }
        }

        if(command == this.submitCommand) {
            // getString returns whatever the user typed so far, which may be empty.
            BarCodeDecoder.sendEmail(this.textField.getString());
        }
    }

    // Single-character strings get their only character xor-ed with a fixed key.
    private static char[] decodeChars(String text) {
        // toCharArray returns a new array, so decodeString can change it in place without touching
        // the source string.
        char[] chars = text.toCharArray();
        if(chars.length < 2) {
            chars[0] ^= 0x76;
        }
        return chars;
    }

    // Xors every character with a key that cycles over five values.
    private static String decodeString(char[] chars) {
        int length = chars.length;
        int index = 0;
        do {
            int key;
            // The key depends only on the position, for example index 7 gives 7 % 5 = 2 and key
            // 33.
            switch(index % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 118;
                    break;
                // Covers index % 5 == 4 and uses the same key as case 3.
                default:
                    key = 118;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while(index < length);
        // intern returns the shared canonical instance, so equal decoded strings are one object.
        return new String(chars).intern();
    }
}
