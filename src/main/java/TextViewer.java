/*
 * Shows the text of a bundled resource in a form whose only command returns to the previous
 * screen. The constructor adds the back command and makes the form current, optionally behind an
 * alert. loadResource reads the resource into memory, turns the bytes into a String with the
 * character encoding named by strings[0] and appends it to the form. The back command calls
 * BarCodeDecoder.goBack.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class TextViewer extends Form implements CommandListener, DataSource {
    private final Command backCommand = new Command(TextResources.decodeName(TextViewer.strings[1]), Command.BACK, 1);
    private static String[] strings = new String[] {TextViewer.decodeString(TextViewer.decodeChars("")), TextViewer.decodeString(TextViewer.decodeChars("")), TextViewer.decodeString(TextViewer.decodeChars("")), TextViewer.decodeString(TextViewer.decodeChars(""))};

    public final String getScreenName() {
        return TextViewer.strings[3];
    }

    public TextViewer(Alert alert, Display display) {
        super(TextResources.decodeName(TextViewer.strings[2]));
        this.addCommand(this.backCommand);
        this.setCommandListener(this);
        // With an alert and a debug level of zero, the constructor returns here and leaves the
        // alert-then-form sequence in place; otherwise setCurrent(this) makes the form current at
        // once.
        if(alert != null) {
            display.setCurrent(alert, this);
            if(ScanCanvas.debugLevel == 0) {
                return;
            }
        }

        display.setCurrent(this);
    }

    public boolean loadResource(String path) {
        this.reload();
        try {
            // getResourceAsStream gives null for a missing resource, and the first read then
            // throws, which the catch below turns into false.
            DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(path));
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            // Reads one byte at a time until read returns -1 at the end of the stream.
            for (int b = stream.read(); b != -1; b = stream.read()) {
                read.write(b);
            }
            byte[] bytes = read.toByteArray();
            stream.close();
            // An encoding name the platform does not support makes this constructor throw
            // UnsupportedEncodingException, which is caught below.
            String text = new String(bytes, TextViewer.strings[0]);
            // Appending a String adds it to the form as a StringItem.
            this.append(text);
            return true;
        }
        catch(Throwable e) {
            this.reload();
            return false;
        }
    }

    public void reload() {
    }

    public void commandAction(Command command, Displayable displayable) {
        if(displayable != this) {
            return;
        }

        this.reload();
        // Back is the only command added, so this is the only action this form takes.
        if(command == this.backCommand) {
            BarCodeDecoder.goBack();
        }
    }

    // Single-character strings get their only character xor-ed with a fixed key.
    private static char[] decodeChars(String text) {
        char[] chars = text.toCharArray();
        if(chars.length < 2) {
            chars[0] ^= 0x28;
        }
        return chars;
    }

    // Xors every character with a key that cycles over five values.
    private static String decodeString(char[] chars) {
        int length = chars.length;
        int index = 0;
        do {
            int key;
            // Same position-based key scheme as in InputForm2 but with other values, for example
            // index 6 gives 6 % 5 = 1 and key 72.
            switch(index % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 27;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while(index < length);
        return new String(chars).intern();
    }
}
