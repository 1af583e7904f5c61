/*
 * Loads a text resource bundled with the application into a key-to-value table. The constructor
 * reads the whole resource stream into memory and decodes it with a named character encoding. It
 * then hands the text to parseLines, which splits it on line breaks and passes each line to
 * parseLine. parseLine drops everything up to a marker, takes the text before the first double
 * quote as the key, and takes the text between the first and last double quotes as the value.
 * Failures are logged and swallowed, so a missing or malformed resource leaves the table partly
 * filled or empty rather than throwing.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

public class ResourceTable extends Hashtable
{
    /**
     * Text constants built at class load: index 1 is the marker parseLine skips past, index 2
     * names the character encoding, and the rest prefix log messages.
     */
    private static String[] strings = {
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars(""))
	};

    public ResourceTable(String resPath)
    {
        int byteCount;
        byte[] readBuffer;
        String dataFile;

        System.out.println(strings[4] + resPath);

        try
        {
            // getResourceAsStream returns null for an unknown path; the first read then fails and
            // lands in the catch, leaving the table empty.
            DataInputStream resFile = new DataInputStream(this.getClass().getResourceAsStream(resPath));

            ByteArrayOutputStream resBytes = new ByteArrayOutputStream();
            readBuffer = new byte[1024];
            // Reads in 1 KB chunks until end of stream, since a single read is not guaranteed to
            // return the whole resource.
            while ((byteCount = resFile.read(readBuffer)) != -1)
                resBytes.write(readBuffer, 0, byteCount);
            resFile.close();

            // Decoding only after the full read keeps multibyte characters from being split at
            // chunk boundaries.
            dataFile = new String(resBytes.toByteArray(), strings[2]);

            readBuffer = null;
            parseLines(dataFile);
        }
        catch (Throwable ex)
        {
            System.out.println(strings[3] + ex);
        }
    }

    /**
     * Walks the text one character at a time, building the current line and passing it to
     * parseLine at each CR or LF. A CR LF pair produces an empty line between the two characters,
     * which parseLine ignores. The text after the last break is passed on after the loop. The
     * first trim removes breaks at both ends, so no blank line is produced there.
     */
    private void parseLines(String data)
    {
	    boolean dbg = BarCodeDecoder.debug;
        try
        {
            data = data.trim();
            String line = "";

            for (int i = 0; i < data.length(); i++)
            {
                char lineChar = data.charAt(i);

                if ((lineChar == 10) || (lineChar == 13))
                {
                    parseLine(line);
                    line = "";
                    if (dbg)
                    {
                    }
                    else
                    {
                        // Skips the append, so the break character itself never becomes part of a
                        // line.
                        continue;
                    }
                }

                line += lineChar;
                if (dbg)
                {
                    break;
                }
            }

            parseLine(line);

        }
        catch (Throwable ex)
        {
            System.out.println(strings[5] + ex);
        }
    }

    // Stores the text before the first quote as key and the quoted text as value.
    private void parseLine(String line)
    {
        int pos;
        int lastPos;
        String key;
        String value;

        // Blank and whitespace-only lines return before any index arithmetic.
        line = line.trim();
        if (line.length() == 0)
        {
            return;
        }

        try
        {
            pos = line.indexOf(strings[1]);
            // Everything up to and including the first occurrence of the marker is discarded, and
            // the rest is trimmed before the quotes are located.
            line = line.substring(pos + strings[1].length(), line.length()).trim();

            // For the remainder name "text", pos points at the first quote and lastPos at the
            // last, giving key "name" and value "text" after trimming. Quotes inside the value are
            // kept. A line with fewer than two quotes makes substring throw, so the line is logged
            // and dropped.
            pos = line.indexOf('"');
            lastPos = line.lastIndexOf('"');
            key = line.substring(0, pos);

            value = line.substring(pos + 1, lastPos);

            key = key.trim();
            value = value.trim();

            // A repeated key replaces the earlier value, so the last such line in the resource
            // wins.
            put(key, value);
        }
        catch (Throwable ex)
        {
            System.out.println(strings[0] + ex);
        }
    }

    // Returns the value of a resource identified by key.
    public final String getValue(String key)
    {
        String value = "";

        try
        {
            // An absent key yields null rather than the empty default, because get's result
            // overwrites it. The empty default survives only if the lookup throws, as Hashtable
            // does for a null key.
            value = (String) get(key);
            if (value != null)
            {
                value = value.trim();
            }
        }
        catch (Throwable ex)
        {
            System.out.println(strings[6] + ex);
        }

        return value;
    }

    public static final String decodeName(String s)
    {
        // Delegates entirely to BarCodeDecoder.lookupText.
        return BarCodeDecoder.lookupText(s);
    }
	// Flips the first char of a one-char string; longer strings pass unchanged.
	private static char[] decodeChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length >= 2) {
			return chars;
		}
		// an empty string never leaves this loop
		while (chars.length == 0) {
		}
		chars[0] = (char) (chars[0] ^ 0x19);
		return chars;
	}
	// XORs every char with a five-value repeating key.
	private static String decodeString(char[] chars) {
		int i = 0;
		do {
			int key;
			switch (i % 5) {
				case 0:
					key = 66;
					break;
				case 1:
					key = 118;
					break;
				case 2:
					key = 85;
					break;
				case 3:
					key = 33;
					break;
				default:
					key = 25;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
}
