/*
 * Holds the user settings with their defaults and stores them in a record store. The constructor
 * overrides the field defaults with values from BarCodeDecoder.getProperty, stopping at the first
 * missing or unparsable one. loadSettings overrides them again from six stored records, read in
 * the fixed order that saveSettings writes. The constructor and loadSettings both end with
 * clampToDevice, which turns off features that the device configuration or properties rule out.
 * saveSettings does not clamp, so it stores the values as they stand.
 */
import javax.microedition.rms.RecordStore;

public class Settings
{
    /**
     * Stays -1 unless a property or a stored record sets it.
     */
    public int languageIndex = -1;
    /**
     * Forced to 0 by clampToDevice when the config has zoomEnabled off.
     */
    public int audio = 1;
    public int history = 1;
    /**
     * Forced off by clampToDevice when config.snapshotRect is null.
     */
    public boolean autoResolution = true;
    public boolean shortHelp = true;
    /**
     * Reset to 0 by clampToDevice unless BarCodeDecoder.isTrueProperty accepts strings[2].
     */
    public int scanMode = 0;

    /**
     * Same value as strings[1], the record store name that the load and save methods use directly.
     */
    private final String storeName = strings[1];

    /**
     * Text constants built at class load: index 1 names the record store, and indices 3, 5, 6, 7,
     * 8 and 10 are property keys. Index 4 is the text the two boolean properties are compared
     * with, and index 2 is the property clampToDevice checks. The rest prefix log messages.
     */
    private static String[] strings = {
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars(""))
	};

    public Settings()
    {
        try
        {
            // The assignments run in sequence, so a missing or non-numeric property throws and
            // skips the rest, which keep their field defaults.
            languageIndex = Integer.valueOf(BarCodeDecoder.getProperty(strings[6])).intValue();
            audio = Integer.valueOf(BarCodeDecoder.getProperty(strings[8])).intValue();
            history = Integer.valueOf(BarCodeDecoder.getProperty(strings[3])).intValue();
            // A boolean property counts as true only when it equals strings[4] ignoring case; any
            // other text makes it false.
            autoResolution = BarCodeDecoder.getProperty(strings[10]).equalsIgnoreCase(strings[4]);
            shortHelp = BarCodeDecoder.getProperty(strings[7]).equalsIgnoreCase(strings[4]);
            scanMode = Integer.valueOf(BarCodeDecoder.getProperty(strings[5])).intValue();
        }
        catch (Throwable ex)
        {
            System.out.println(strings[9] + ex);
        }

        clampToDevice();
    }

    /**
     * Reads records 1 to 6 in the order saveSettings writes them; booleans are stored as numbers,
     * and any nonzero value reads as true. Returns false if the store cannot be opened or any
     * record is missing or malformed; fields read before the failing record keep their new values.
     * A store that did not exist is created empty, so its first read fails and the result is
     * false. Values are clamped afterwards whatever the outcome.
     */
    boolean loadSettings()
    {
        boolean ok = true;
        RecordStore rsTable;

        try
        {
            rsTable = RecordStore.openRecordStore(strings[1], true);

            try
            {
                languageIndex = Integer.valueOf(new String(rsTable.getRecord(1))).intValue();
                audio = Integer.valueOf(new String(rsTable.getRecord(2))).intValue();
                history = Integer.valueOf(new String(rsTable.getRecord(3))).intValue();
                autoResolution = Integer.valueOf(new String(rsTable.getRecord(4))).intValue() != 0;
                shortHelp = Integer.valueOf(new String(rsTable.getRecord(5))).intValue() != 0;
                scanMode = Integer.valueOf(new String(rsTable.getRecord(6))).intValue();
            }
            catch (Throwable ex)
            {
                ok = false;
            }

            rsTable.closeRecordStore();
        }
        catch (Throwable ex)
        {
            System.out.println(strings[0] + ex);
            ok = false;
        }

        clampToDevice();
        return ok;
    }

    /**
     * Deletes and recreates the store so the six records get IDs 1 to 6 in the order loadSettings
     * reads them. A failed delete, as for a store that does not exist yet, is ignored. Returns
     * false if opening, writing or closing fails.
     */
    boolean saveSettings()
    {
        boolean ok = true;
        RecordStore rsTable;

        try
        {
            try
            {
                RecordStore.deleteRecordStore(strings[1]);
            }
            catch (Throwable ex)
            {
            }

            rsTable = RecordStore.openRecordStore(strings[1], true);

            try
            {
                String record = String.valueOf(languageIndex);
                // The string length serves as the byte count, which matches for the digits and
                // minus sign of these numbers.
                rsTable.addRecord(record.getBytes(), 0, record.length());
                record = String.valueOf(audio);
                rsTable.addRecord(record.getBytes(), 0, record.length());
                record = String.valueOf(history);
                rsTable.addRecord(record.getBytes(), 0, record.length());
                record = String.valueOf(autoResolution ? 1 : 0);
                rsTable.addRecord(record.getBytes(), 0, record.length());
                record = String.valueOf(shortHelp ? 1 : 0);
                rsTable.addRecord(record.getBytes(), 0, record.length());
                record = String.valueOf(scanMode);
                rsTable.addRecord(record.getBytes(), 0, record.length());
            }
            catch (Throwable ex)
            {
                System.out.println(strings[11] + ex);
                ok = false;
            }

            rsTable.closeRecordStore();

        }
        catch (Throwable ex)
        {
            System.out.println(strings[12] + ex);
            ok = false;
        }

        return ok;
    }

    /**
     * Runs after each load, so values from properties or storage cannot enable what the device
     * rules out; it only ever sets values to off or zero.
     */
    private void clampToDevice()
    {
        if (!BarCodeDecoder.config.zoomEnabled)
        {
            audio = 0;
        }

        if (BarCodeDecoder.config.snapshotRect == null)
        {
            autoResolution = false;
        }

        if (!BarCodeDecoder.isTrueProperty(strings[2]))
        {
            scanMode = 0;
        }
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
		chars[0] = (char) (chars[0] ^ 0x5a);
		return chars;
	}
	// XORs every char with a five-value repeating key.
	private static String decodeString(char[] chars) {
		int i = 0;
		do {
			int key;
			switch (i % 5) {
				case 0:
					key = 28;
					break;
				case 1:
					key = 4;
					break;
				case 2:
					key = 125;
					break;
				case 3:
					key = 111;
					break;
				default:
					key = 90;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
}
