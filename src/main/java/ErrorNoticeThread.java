/*
 * Shows the decoder's pending text as an error alert. run empties the result list and releases
 * resources, then builds an ERROR Alert whose title is a decoded class string and whose body is
 * getPendingText. It sets a 3000 ms timeout and switches screen. If any step throws, the exception
 * is printed after a prefix string and the app exits; the busy flag is reset afterwards either
 * way.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

class ErrorNoticeThread extends Thread {
    /**
     * Index 0 names the screen, index 1 prefixes the printed exception, and index 2 is decoded
     * into the alert title.
     */
    private static String[] messages = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    public synchronized void run() {
        try {
            BarCodeDecoder.getResults(BarCodeDecoder.getInstance()).removeAllElements();
            BarCodeDecoder.getInstance().releaseResources();
            BarCodeDecoder.setAlert(BarCodeDecoder.getInstance(),
                    new Alert(ResourceTable.decodeName(messages[2]), BarCodeDecoder.getPendingText(BarCodeDecoder.getInstance()), null, AlertType.ERROR));
            BarCodeDecoder.getAlert(BarCodeDecoder.getInstance()).setTimeout(3000);
            BarCodeDecoder.getInstance().switchScreen(messages[0]);
        } catch (Throwable ex) {
            System.out.println(new StringBuffer().append(messages[1]).append(ex).toString());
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
        // A single-character array is XORed with 71 here, then again in decodeString with key 111.
        chars[0] ^= 71;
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
            // Keys repeat every five chars: 111, 120, 50, 41, then 71.
            switch (i % 5) {
                case 0:
                    code = 111;
                    break;
                case 1:
                    code = 120;
                    break;
                case 2:
                    code = 50;
                    break;
                case 3:
                    code = 41;
                    break;
                default:
                    code = 71;
                    break;
            }
            buf[i] = (char) (c ^ code);
            i++;
            skip = true;
        }
    }
}
