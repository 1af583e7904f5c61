// Parsed result carrying a single text payload.

public class TextItem extends ParsedResult {
	private static String strings[] = { decode(toChars("")) };

	public TextItem(String text) {
		super(text);
	}

	public final String toString() {
		return strings[0];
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
		chars[0] ^= 0x21;
		return chars;
	}

	private static String decode(char[] chars) {
		int i = 0;
		do {
			int key;
			switch (i % 5) {
			case 0:
				key = 2;
				break;
			case 1:
				key = 92;
				break;
			case 2:
				key = 49;
				break;
			case 3:
				key = 39;
				break;
			default:
				key = 33;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

}
