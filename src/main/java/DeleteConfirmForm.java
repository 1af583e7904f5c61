/*
 * Builds a confirmation screen on top of TimedMessageForm that adds one extra command: choosing it
 * asks BarCodeDecoder to open the stored key and, if that succeeds, exits the app. Every other
 * command goes to the inherited handler, which dismisses the message on its OK command.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class DeleteConfirmForm extends TimedMessageForm {
	/**
	 * Key handed to BarCodeDecoder.openUrl when the extra command is chosen.
	 */
	private final String itemKey;
	private final Command exitCommand = new Command(ResourceTable.decodeName(strings[1]), Command.ITEM, 1);

	private static String[] strings = {
		decode(toChars("")), decode(toChars(""))
	};

	public DeleteConfirmForm(String item, Display display, StringCallback callback, String param) {
		super(ResourceTable.decodeName(strings[0]), display, callback, param);
		itemKey = item;
		addCommand(exitCommand);
	}

	public void commandAction(javax.microedition.lcdui.Command command,
			Displayable displayable) {
		if (command == exitCommand) {
			// A false result returns at once, so neither exit nor the inherited handler runs.
			if (!BarCodeDecoder.openUrl(itemKey, true)) {
				return;
			}
			BarCodeDecoder.exitApp();
			// With debugLevel 0 the handled command stops here; otherwise it also reaches the
			// inherited handler.
			if (ScanCanvas.debugLevel == 0) {
				return;
			}
		}
		super.commandAction(command, displayable);
	}

	private static char[] toChars(String s) {
		// strings of two or more characters are only masked by the position key
		char[] chars = s.toCharArray();
		int length;
		do {
			length = chars.length;
			if (length >= 2) {
				return chars;
			}
		} while (length == 0);
		// A one-character input is XORed with 0x53 before decode applies its own key.
		chars[0] ^= 0x53;
		return chars;
	}

	private static String decode(char[] chars) {
		int i = 0;
		do {
			int key;
			// Key cycles with position mod 5, so index 7 uses the key for case 2.
			switch (i % 5) {
			case 0:
				key = 78;
				break;
			case 1:
				key = 19;
				break;
			case 2:
				key = 13;
				break;
			case 3:
				key = 93;
				break;
			default:
				key = 83;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

}
