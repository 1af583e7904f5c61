/**
 * Parsed result holding one value next to its source; toString returns a fixed decoded entry, not
 * the value. Strings are decoded by XORing each character with a key chosen by position mod 5.
 */
public class KeyedItem extends ParsedResult {
	public String value;

	private static String na[] = { decode(toChars("")) };

	public KeyedItem(String source, String v) {
		super(source);
		value = v;
	}

	public final String toString() {
		return na[0];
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
		// A one-character input is first XORed with 0x7f.
		chars[0] ^= 0x7f;
		return chars;
	}

	private static String decode(char[] chars) {
		int i = 0;
		do {
			int key;
			// Index 9 uses the default key.
			switch (i % 5) {
			case 0:
				key = 71;
				break;
			case 1:
				key = 123;
				break;
			case 2:
				key = 85;
				break;
			case 3:
				key = 111;
				break;
			default:
				key = 127;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
}
