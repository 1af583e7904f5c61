/*
 * Loads a table of named UI strings from a class resource. The whole resource is read, decoded as
 * ISO-8859-1 and split into lines, and each line's name and quoted value become a Hashtable entry.
 * A later line with the same name replaces the earlier one. getString looks up trimmed values, and
 * translate forwards to BarCodeDecoder.
 */
package app.barcode;

import java.io.DataInputStream;
import java.util.Hashtable;

public class Language extends Hashtable {

    public Language (String resourceName)
    {
        System.out.println("Langauge resorcename=" + resourceName);
        try
        {
            // The resource is read to its end. Any read failure is logged and leaves the table
            // empty.
            DataInputStream inputStream = new DataInputStream(this.getClass().getResourceAsStream(resourceName));
            byte[] data = BarCodeDecoder.readToEnd(inputStream);
            inputStream.close();
            parseLines(new String(data, "iso-8859-1"));
        }
        catch (Throwable t)
        {
            System.out.println("Langauge: " + t);
        }
    }

    /**
     * CR and LF both end a line, so CRLF produces an empty line between them, which parseLine
     * skips. The text after the last break is parsed after the loop.
     */
    private void parseLines (final String text)
    {
        if (text == null) return;
        try
        {
            String str = text.trim();
            String ln = "";
            for (int i = 0; i < str.length(); i++)
            {
                char ch = str.charAt(i);
                if (ch == '\n' || ch == '\r')
                {
                    parseLine(ln);
                    ln = "";
                }
                else ln += ch;
                if (BarCodeDecoder.guard != 0) break;
            }
            parseLine(ln);
        }
        catch (Throwable t)
        {
            System.out.println("Langauge.Parse: " + t);
        }
    }

    // Each line has the form: #define NAME "value"
    private void parseLine (final String s)
    {
        if (s == null) return;
        String str = s.trim();
        if (str.length() == 0) return;
        try
        {
            int i = str.indexOf("#define");
            str = str.substring(i + "#define".length(), str.length());
            str = str.trim();
            // The value runs from the first quote to the last, so inner quotes are kept. For
            // #define STR_OK "Ok" the name is STR_OK and the value is Ok. A line with no quote
            // makes substring throw, and the line is logged and skipped.
            final int firstQuoteIndex = str.indexOf('\"');
            final int lastQuoteIndex = str.lastIndexOf('\"');
            final String name = str.substring(0, firstQuoteIndex).trim();
            final String value = str.substring(firstQuoteIndex + 1, lastQuoteIndex).trim();
            put (name, value);
        }
        catch (Throwable t)
        {
            System.out.println("Langauge.ParseLine: " + t);
        }
    }

    /**
     * Returns null for an absent name, because get's null replaces the empty default. The empty
     * string comes back only when the lookup throws, as for a null name.
     */
    public final String getString (final String name)
    {
        String result = "";
        try
        {
            result = (String)get(name);
            if (result != null) result = result.trim();
        }
        catch (Throwable t)
        {
            System.out.println("Langauge.getString: " + t);
        }
        return result;
    }

    public static final String translate (String name)
    {
        return BarCodeDecoder.translate (name);
    }
}
