/**
 * A result carrying two strings beyond what it passes to ParsedResult. The constructor hands the
 * first argument to the superclass and stores the second and third as label and detail. toString
 * returns one shared caption built at class load, not any instance data.
 */
public class TitledItem extends ParsedResult {
    public String label;
    public String detail;
    public static boolean debugFlag;
    private static String caption = decodeString(decodeChars(""));

    public TitledItem(String label, String value, String aux) {
        super(label);
        // label holds the value argument; the constructor's label parameter goes only to super.
        this.label = value;
        this.detail = aux;
    }

    public final String toString() {
        return caption;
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
        // Only one-character arrays reach this; they are XORed with 118 before decodeString runs.
        chars[0] ^= 118;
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
            // The key depends on i mod 5, so index 6 uses index 1's key 49.
            switch (i % 5) {
                case 0:
                    code = 25;
                    break;
                case 1:
                    code = 49;
                    break;
                case 2:
                    code = 33;
                    break;
                case 3:
                    code = 69;
                    break;
                default:
                    code = 118;
                    break;
            }
            buf[i] = (char) (c ^ code);
            i++;
            skip = true;
        }
    }
}
