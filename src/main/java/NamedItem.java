/**
 * A result object that passes its first constructor argument to ParsedResult and keeps the second
 * in its own label field. toString ignores both and returns one class-wide string, which
 * decodeChars and then decodeString produce at class load.
 */
public class NamedItem extends ParsedResult {
    public String label;
    private static String title = decodeString(decodeChars(""));

    public NamedItem(String label, String value) {
        super(label);
        // The field receives value, not the label argument; the label argument only reaches the
        // superclass.
        this.label = value;
    }

    public final String toString() {
        return title;
    }

    private static char[] decodeChars(String input) {
        char[] chars = input.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length >= 2) {
                return chars;
            }
        } while (length == 0);
        // Only single-character arrays reach this XOR with 13; longer arrays return unchanged
        // above.
        chars[0] ^= 13;
        return chars;
    }

    private static String decodeString(char[] buf) {
        int len = buf.length;
        int i = 0;
        boolean skip = len > 1;
        while (true) {
            if (skip) {
                if (len <= i) {
                    return new String(buf).intern();
                }
                skip = false;
            }

            char c = buf[i];
            int code;
            // Index i takes key 81, 76, 56, 59 or 13 according to i mod 5.
            switch (i % 5) {
                case 0:
                    code = 81;
                    break;
                case 1:
                    code = 76;
                    break;
                case 2:
                    code = 56;
                    break;
                case 3:
                    code = 59;
                    break;
                default:
                    code = 13;
                    break;
            }
            buf[i] = (char) (c ^ code);
            i++;
            skip = true;
        }
    }
}
