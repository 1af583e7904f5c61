/**
 * Parsed result holding four free-text strings next to the source passed to ParsedResult; its
 * toString returns a fixed decoded entry and never the fields. Decoding XORs each character with a
 * key chosen by position mod 5.
 */
public class ItemEntry extends ParsedResult {
	public String text;
	public String id;
	public String detail;
	public String extra;

	private static String na[] = { decode(toChars("")) };

	public ItemEntry(String source, String text, String id, String detail, String extra) {
		super(source);
		this.text = text;
		this.id = id;
		this.detail = detail;
		this.extra = extra;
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
		// A one-character input is first XORed with 7.
		chars[0] ^= 7;
		return chars;
	}

	private static String decode(char[] chars) {
		int i = 0;
		do {
			int key;
			// Index 5 wraps back to case 0.
			switch (i % 5) {
			case 0:
				key = 20;
				break;
			case 1:
				key = 94;
				break;
			case 2:
				key = 55;
				break;
			case 3:
				key = 39;
				break;
			default:
				key = 7;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
}
