/**
 * Holds a parsed result plus two strings; the digits go to ParsedResult, and toString returns one
 * static string built at class load by running a literal through xorChars and xorString.
 */
public class TitledEntry extends ParsedResult {
   public String label;
   public String tag;
   private static String text5 = xorString(xorChars(""));

  public TitledEntry(String digits, String tag, String kind) {
    super(digits);
    // The tag argument is stored in label and kind in tag.
    label = tag;
    this.tag = kind;
  }

  public final String toString() {
    return text5;
  }

  private static char[] xorChars(String src) {
    char[] chars = src.toCharArray();
    char[] out = chars;
    int length;
    do {
      length = out.length;
      if (length >= 2)
        return chars;
    } while (length == 0);
    out[0] ^= 91;
    return out;
  }

  // xors each char with a key cycling through five values
  private static String xorString(char[] chars) {
    int length = chars.length;
    int i = 0;
    do {
      int key;
      switch (i % 5) {
        case 0: key = 25; break;
        case 1: key = 35; break;
        case 2: key = 28; break;
        case 3: key = 82; break;
        default: key = 91;
      }
      chars[i] = (char) (chars[i] ^ key);
      ++i;
    } while (i < length);
    // Index 7 takes key 28 since 7 mod 5 is 2; interning lets equal results share one instance.
    return new String(chars).intern();
  }
}
