import javax.microedition.rms.RecordStore;

public class Settings
{
    public int cameraIndex = -1;
    public int zoomLevel = 1;
    public int quality = 1;
    public boolean fullScreen = true;
    public boolean autoScale = true;
    public int flashMode = 0;

    private final String storeName = strings[1];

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
            cameraIndex = Integer.valueOf(BarCodeDecoder.getProperty(strings[6])).intValue();
            zoomLevel = Integer.valueOf(BarCodeDecoder.getProperty(strings[8])).intValue();
            quality = Integer.valueOf(BarCodeDecoder.getProperty(strings[3])).intValue();
            fullScreen = BarCodeDecoder.getProperty(strings[10]).equalsIgnoreCase(strings[4]);
            autoScale = BarCodeDecoder.getProperty(strings[7]).equalsIgnoreCase(strings[4]);
            flashMode = Integer.valueOf(BarCodeDecoder.getProperty(strings[5])).intValue();
        }
        catch (Throwable ex)
        {
            System.out.println(strings[9] + ex);
        }

        clampToDevice();
    }

    boolean loadSettings()
    {
        boolean ok = true;
        RecordStore rsTable;

        try
        {
            rsTable = RecordStore.openRecordStore(strings[1], true);

            try
            {
                cameraIndex = Integer.valueOf(new String(rsTable.getRecord(1))).intValue();
                zoomLevel = Integer.valueOf(new String(rsTable.getRecord(2))).intValue();
                quality = Integer.valueOf(new String(rsTable.getRecord(3))).intValue();
                fullScreen = Integer.valueOf(new String(rsTable.getRecord(4))).intValue() != 0;
                autoScale = Integer.valueOf(new String(rsTable.getRecord(5))).intValue() != 0;
                flashMode = Integer.valueOf(new String(rsTable.getRecord(6))).intValue();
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
                String record = String.valueOf(cameraIndex);
                rsTable.addRecord(record.getBytes(), 0, record.length());
                record = String.valueOf(zoomLevel);
                rsTable.addRecord(record.getBytes(), 0, record.length());
                record = String.valueOf(quality);
                rsTable.addRecord(record.getBytes(), 0, record.length());
                record = String.valueOf(fullScreen ? 1 : 0);
                rsTable.addRecord(record.getBytes(), 0, record.length());
                record = String.valueOf(autoScale ? 1 : 0);
                rsTable.addRecord(record.getBytes(), 0, record.length());
                record = String.valueOf(flashMode);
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

    private void clampToDevice()
    {
        if (!BarCodeDecoder.config.zoomEnabled)
        {
            zoomLevel = 0;
        }

        if (BarCodeDecoder.config.snapshotRect == null)
        {
            fullScreen = false;
        }

        if (!BarCodeDecoder.isTrueProperty(strings[2]))
        {
            flashMode = 0;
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
