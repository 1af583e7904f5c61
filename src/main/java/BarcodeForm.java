/*
 * Builds a form that shows a bundled image followed by a column of text lines, and hands control
 * to BarCodeDecoder.goBack when its back command fires. Display text comes from a static string
 * table that is run through decodeString when the class initializes, and most labels also pass
 * through ResourceTable.decodeName before they are shown. The constructor makes the form current,
 * loadImage appends its content, and commandAction reacts only to commands on this form.
 */
import java.io.ByteArrayOutputStream;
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

public class BarcodeForm  extends Form implements CommandListener  , DataSource {
	private Image image = null;
	private final Command  backCommand=new Command(ResourceTable.decodeName(strings[1]), Command . BACK, 1);
	
	public final String getName() {
		return strings[0];
	}
	/**
	 * When an alert is given, it shows first and this form follows once it is dismissed; in that
	 * case the second setCurrent runs only when debugLevel is nonzero.
	 */
	public BarcodeForm(Alert alert, Display display) {
		super(ResourceTable.decodeName(strings[2]));
		
		addCommand(backCommand);
		setCommandListener(this);
		if (alert != null) {
			display.setCurrent(alert, this);
            if ( ScanCanvas . debugLevel == 0 )
                return;
		}
		display.setCurrent(this);
	}


	/**
	 * Reads the whole resource byte by byte into memory, decodes it as an image, appends it, then
	 * appends eight text items. It returns true on success, while any Throwable, such as the null
	 * stream from a missing resource, prints a console message and gives false.
	 */
	public synchronized boolean loadImage(String s) {
		boolean flag = ScanCanvas . debugLevel != 0;
		reload();
		try {
			InputStream inputstream = getClass().getResourceAsStream(s);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for (int b = inputstream.read(); b != -1; b = inputstream.read())
				bytes.write(b);
			byte data[] = bytes.toByteArray();
			inputstream.close();
			image = Image.createImage(data, 0, data.length);
			append(new ImageItem(null, image, 771, null));
             StringItem stringItem[] = {
                 new StringItem(null, ResourceTable.decodeName(strings[4]) + "\n"),
                 new StringItem(null, ResourceTable.decodeName(strings[8]) + "\n"),
                 new StringItem(null, ResourceTable.decodeName(strings[7]) + "\n"),
                 new StringItem(null, ResourceTable.decodeName(strings[10]) + "\n"),
                 new StringItem(null, ResourceTable.decodeName(strings[9]) + "\n"),
                 new StringItem(null, ResourceTable.decodeName(strings[6]) + "\n"),
                 new StringItem(null, ResourceTable.decodeName(strings[5]) + BarCodeDecoder.getProperty(strings[3]) + "\n"),
                 new StringItem(null, BarCodeDecoder . config .text)
                 ,       };
            Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            Font font1 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            for (int j = 0; j < stringItem.length; j++) {
                stringItem[j].setLayout(771);
                // The first item and the second-to-last (index 6 of 8, the one that appends a
                // property value) are bold, unless debugging switches them back to plain.
                if (j == 0 || j == stringItem.length - 2) {
                    stringItem[j].setFont(font1);
                      if (flag)
                          stringItem[j].setFont(font);

                } else {
                    stringItem[j].setFont(font);
                }
                append(stringItem[j]);
                // In debug mode only the image and the first text item are added before it returns
                // true.
                if (flag) {
                    return true;
                }
            }
			return true;
		} catch (Throwable throwable) {
			System.out.println(strings[11] + throwable);
			reload();
			return false;
		}
	}
	public synchronized void reload() {
		
	}
	/**
	 * Ignores events from other displayables, so only this form's own backCommand leads to
	 * BarCodeDecoder.goBack.
	 */
	public void commandAction(Command command, Displayable displayable) {
		if (displayable != this) {
			return;
		}
		reload();
		if (command == backCommand ){
			BarCodeDecoder.goBack();

		}
		
	}

    /**
     * Filled once at class initialization, so it is ready before backCommand's initializer and the
     * constructor read it.
     */
    private static String[] strings  = {decodeString(xorChars("")),decodeString(xorChars("")),decodeString(xorChars("")),decodeString(xorChars("")),decodeString(xorChars("")),decodeString(xorChars("")),decodeString(xorChars("")),decodeString(xorChars("")),decodeString(xorChars("")),decodeString(xorChars("")),decodeString(xorChars("")),decodeString(xorChars(""))};

    private static char[] xorChars(String s) {
        char a[] = s.toCharArray();

        // single-character strings get an extra xor on their only char
        if (a.length < 2) {
            a[0] ^= 0x16;
        }

        return a;
    }

    /**
     * Xors each char in place with a key picked by position mod 5 from the cycle 25, 31, 36, 9,
     * 22; for example, index 7 gives 7 % 5 = 2, so key 36. The result is interned, so equal
     * strings share one instance.
     */
    private static String decodeString(char a[]) {
        int length = a.length;
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0: key = 25; break;
                case 1: key = 31; break;
                case 2: key = 36; break;
                case 3: key = 9; break;
                default: key = 22; break;
            }
            a[i] = (char)(a[i] ^ key);
            i++;
        } while (i < length);
        return new String (a).intern();
    }
}
