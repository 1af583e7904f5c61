/*
 * Keeps a list of parsed scan results with the most recent first, capped at a maximum size, and
 * stores it in a record store. addEntry puts a new result at the front after removing any earlier
 * entry with the same text, then trims the tail to the cap. saveEntries rewrites the whole store
 * as a count record followed by one text record per entry. loadEntries reads that layout back and
 * parses each text again with ParsedResult.parse. Neither loading nor saving happens
 * automatically, so callers must call loadEntries before use and saveEntries after changes.
 */
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public class HistoryList extends Vector
{
    /**
     * Upper bound on the number of entries; addEntry drops entries from the tail once the size
     * exceeds it.
     */
    private final int maxSize;

    /**
     * Same value as strings[0], which the load and save methods pass directly as the record store
     * name.
     */
    private final String storeName = strings[0];

    /**
     * Text constants built once at class load: index 0 names the record store and the others
     * prefix logged error messages.
     */
    private static String[] strings = {
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars(""))
	};

    public HistoryList(int maxSize)
    {
        super();
        this.maxSize = maxSize;
    }

    /**
     * Replaces the contents with what the store holds. Record 1 holds the entry count as decimal
     * text, and records 2 through count+1 hold each entry's text. A count record of "3" leads to
     * reading records 2, 3 and 4. A record that fails to read or parse silently ends the read,
     * keeping the entries added so far. A store that cannot be opened is only logged.
     */
    void loadEntries()
    {
	    boolean dbg = BarCodeDecoder.debug;
        ParsedResult[] cRes;
        RecordStore rsTable;
        // Cleared before opening, so a failed open leaves the list empty rather than holding the
        // previous entries.
        removeAllElements();

        try
        {
            rsTable = RecordStore.openRecordStore(strings[0], true);

            try
            {
                // A freshly created store numbers its records from 1; saveEntries relies on this
                // by deleting and recreating the store before writing.
                int cCount = Integer.valueOf(new String(rsTable.getRecord(1))).intValue();

                for (int i = 0; i < cCount; i++)
                {
                    // One stored text can yield several results or null; each result is appended
                    // in order, and null adds nothing.
                    cRes = ParsedResult.parse(new String(rsTable.getRecord(2 + i)));
                    for (int j = 0; (cRes != null) && (j < cRes.length); j++)
                    {
                        addElement(cRes[j]);
                        if (dbg)
                        {
                            break;
                        }
                    }

                    if (dbg)
                    {
                        break;
                    }
                }
            }
            catch (Throwable ex)
            {
            }

            // Reached even when reading stopped early, because the inner catch swallows read
            // errors.
            rsTable.closeRecordStore();
        }
        catch (Throwable ex)
        {
            System.out.println(strings[3] + ex);
        }
    }

    /**
     * Deletes and recreates the store so that the count lands in record 1 and the entries follow
     * in list order, which is the layout loadEntries expects. A failed delete, as for a store that
     * does not exist yet, is ignored. Write errors are logged and the store is still closed.
     */
    void saveEntries()
    {
	    boolean dbg = BarCodeDecoder.debug;
        try
        {
            RecordStore rsTable;

            try
            {
                RecordStore.deleteRecordStore(strings[0]);
            }
            catch (Throwable ex)
            {
            }

            rsTable = RecordStore.openRecordStore(strings[0], true);

            int cCount = size();
            String cStr;
            try
            {
                cStr = String.valueOf(cCount);
                // The string length serves as the byte count, which matches for the decimal digits
                // of a count.
                rsTable.addRecord(cStr.getBytes(), 0, cStr.length());

                for (int i = 0; i < cCount; i++)
                {
                    cStr = ((ParsedResult) elementAt(i)).text;
                    // Entry text may hold multibyte characters, so the byte array length is used
                    // rather than the string length.
                    byte[] cBytes = cStr.getBytes();
                    rsTable.addRecord(cBytes, 0, cBytes.length);
                    if (dbg)
                    {
                        break;
                    }
                }
            }
            catch (Throwable ex)
            {
                System.out.println(strings[1] + ex);
            }

            rsTable.closeRecordStore();

        }
        catch (Throwable ex)
        {
            System.out.println(strings[2] + ex);
        }
    }

    /**
     * Moves a result to the front. Earlier entries whose text equals the new one are removed
     * first, so each text appears once. The index is stepped back after a removal so that the
     * element shifted into that slot is still checked. Afterwards, elements are dropped from the
     * tail until the size is within maxSize: with maxSize 3 and four entries after the insert, the
     * oldest one goes.
     */
    void addEntry(ParsedResult entry)
    {
	    boolean dbg = BarCodeDecoder.debug;
        for (int i = 0; i < size(); i++)
        {
            if (((ParsedResult) elementAt(i)).text.equals(entry.text))
            {
                removeElementAt(i--);
            }
            if (dbg)
            {
                break;
            }
        }
        insertElementAt(entry, 0);

        while (size() > maxSize)
        {
            removeElement(lastElement());
            if (dbg)
            {
                break;
            }
        }
    }

    /**
     * Clears only the in-memory list; the store keeps its records until the next saveEntries.
     */
    void reset()
    {
        removeAllElements();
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
		chars[0] = (char) (chars[0] ^ 0x63);
		return chars;
	}
	// XORs every char with a five-value repeating key.
	private static String decodeString(char[] chars) {
		int i = 0;
		do {
			int key;
			switch (i % 5) {
				case 0:
					key = 24;
					break;
				case 1:
					key = 42;
					break;
				case 2:
					key = 4;
					break;
				case 3:
					key = 26;
					break;
				default:
					key = 99;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
}
