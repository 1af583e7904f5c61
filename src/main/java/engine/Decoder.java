/*
 * Wraps a QrCodeDetector, which the constructor creates. decode runs detect on the image and
 * returns the detector's result field, or null when anything is thrown; each failure is printed to
 * standard output after one of two prefix strings built once when the class loads.
 */
package engine;

import bitmap.GrayBitmap;

// Reads a value from a packed image through the detector.

public class Decoder {
	private QrCodeDetector m_reader;

	private static String[] strings = {
		decode(toChars("")),
		decode(toChars(""))
	};

	public Decoder() {
		try {
		m_reader = new QrCodeDetector();
		}
		catch (Throwable t) {
			System.out.println(strings[1] + t);
		}
	}

	/**
	 * If the constructor failed, m_reader is null, so the call throws into the catch and null
	 * comes back.
	 */
	public String decode(GrayBitmap image) {
		String s = null;
		try {
		m_reader.detect(image);
		s = m_reader.result;
		}
		catch (Throwable t) {
			System.out.println(strings[0] + t);
		}
		return s;
	}

	private static char[] toChars(String s) {
		// strings of two or more characters are only masked by the position key
		char[] chars = s.toCharArray();
		int length;
		do {
			length = chars.length;
			if (length != 1) {
				return chars;
			}
		} while (length == 0);
		chars[0] ^= 0x44;
		return chars;
	}

	private static String decode(char[] chars) {
		int i = 0;
		while (i < chars.length) {
			int key;
			switch (i % 5) {
			case 0:
				key = 63;
				break;
			case 1:
				key = 8;
				break;
			case 2:
				key = 38;
				break;
			case 3:
				key = 48;
				break;
			default:
				key = 68;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		return new String(chars).intern();
	}
}
