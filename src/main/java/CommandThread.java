/**
 * Starts a loading step. run clears the decoder's results and releases its resources, then calls
 * startLoading with two decoded strings, a third raw string and 3000, and plays the resource named
 * by a decoder property. A Throwable anywhere exits the app, and the busy flag is cleared after
 * the try/catch in both cases.
 */
class CommandThread extends Thread {
    /**
     * Index 0 is a property key for playResource, indexes 2 and 1 pass through
     * ResourceTable.decodeName, and index 3 goes to startLoading as is.
     */
    private static String[] messages = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    public synchronized void run() {
        try {
            BarCodeDecoder.getResults(BarCodeDecoder.getInstance()).removeAllElements();
            BarCodeDecoder.getInstance().releaseResources();
            BarCodeDecoder.getInstance().startLoading(ResourceTable.decodeName(messages[2]), ResourceTable.decodeName(messages[1]), messages[3], 3000);
            BarCodeDecoder.getInstance().playResource(BarCodeDecoder.getProperty(messages[0]));
        } catch (Throwable ex) {
            BarCodeDecoder.getInstance();
            BarCodeDecoder.exitApp();
        }

        BarCodeDecoder.setBusy(BarCodeDecoder.getInstance(), false);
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
        // Only a one-character array reaches this; its char is XORed with 63 first.
        chars[0] ^= 63;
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
            // Position i mod 5 picks the key, so index 5 reuses index 0's key 4.
            switch (i % 5) {
                case 0:
                    code = 4;
                    break;
                case 1:
                    code = 49;
                    break;
                case 2:
                    code = 126;
                    break;
                case 3:
                    code = 59;
                    break;
                default:
                    code = 63;
                    break;
            }
            buf[i] = (char) (c ^ code);
            i++;
            skip = true;
        }
    }
}
