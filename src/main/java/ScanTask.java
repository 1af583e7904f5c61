/*
 * Runs one decode attempt on a background thread and, when no decode succeeds, tears down the scan
 * animation and schedules a restart. The held canvas is only a route to state: each piece of scan
 * state is read and written on the object ImageLoaderThread.getOther returns, through static
 * ScanCanvas accessors. If no stop is pending and BarCodeDecoder.decodeImage reports success on
 * the pending image, the thread just ends. Otherwise it drops the image and cancels the animation
 * timer and task. Unless a stop was requested, it then shows a status text and arms a one-shot
 * restart timer whose callback is ImageLoaderThread.getHolder(canvas). Any exception instead drops
 * the image and calls BarCodeDecoder.startCapture directly.
 */
import java.util.Timer;

class ScanTask extends Thread
{
    /**
     * Only passed to the ImageLoaderThread helpers, to reach the scan state and the restart
     * callback.
     */
    private final ImageLoaderThread canvas;

    /**
     * Text constants built at class load: index 0 prefixes the error log, and index 1 is the key
     * given to ResourceTable.decodeName for the status text.
     */
    private static String[] strings = {
		decodeString(decodeChars("")),
		decodeString(decodeChars(""))
	};

    ScanTask(ImageLoaderThread canvas)
    {
        super();

        this.canvas = canvas;
    }

    public void run()
    {
        try
        {
            // The stop flag is checked first, so decoding is skipped while a stop is pending; a
            // pending stop then falls through to the cleanup below instead of returning here.
            if ((!ScanCanvas.isStopRequested(ImageLoaderThread.getOther(canvas))) && (BarCodeDecoder.decodeImage(ScanCanvas.getPendingImage(ImageLoaderThread.getOther(canvas)))))
            {
                return;
            }

            // Releasing the image before the collector calls lets its memory be reclaimed ahead of
            // the next capture.
            ScanCanvas.setPendingImage(ImageLoaderThread.getOther(canvas), null);

            Runtime.getRuntime().gc();
            System.gc();

            ScanCanvas.setAnimating(ImageLoaderThread.getOther(canvas), false);

            // Each cancel is guarded because the timer or task may already be cleared; clearing
            // the reference afterwards stops a later check from cancelling it again.
            if (ScanCanvas.getAnimTimer(ImageLoaderThread.getOther(canvas)) != null)
            {
                ScanCanvas.getAnimTimer(ImageLoaderThread.getOther(canvas)).cancel();
                ScanCanvas.setAnimTimer(ImageLoaderThread.getOther(canvas), null);
            }

            if (ScanCanvas.getAnimTask(ImageLoaderThread.getOther(canvas)) != null)
            {
                ScanCanvas.getAnimTask(ImageLoaderThread.getOther(canvas)).cancel();
                ScanCanvas.setAnimTask(ImageLoaderThread.getOther(canvas), null);
            }

            // Checked again after cleanup, since a stop may have been requested while decoding
            // ran; a stop leaves the animation off and schedules nothing.
            if (ScanCanvas.isStopRequested(ImageLoaderThread.getOther(canvas)))
            {
                return;
            }

            ScanCanvas.setStatusText(ImageLoaderThread.getOther(canvas), ResourceTable.decodeName(strings[1]));
            ImageLoaderThread.getOther(canvas).repaint();

            // A new Timer is created for each restart, and the task receives that same timer so
            // its callback learns which timer fired.
            ScanCanvas.setRestartTimer(ImageLoaderThread.getOther(canvas), new Timer());
            ScanCanvas.setRestartTask(ImageLoaderThread.getOther(canvas), new TimerCallbackTask(ScanCanvas.getRestartTimer(ImageLoaderThread.getOther(canvas)), ImageLoaderThread.getHolder(canvas)));
            
            // The delay in milliseconds comes from getScanLimit, so the scan restarts that long
            // after the failed attempt.
            ScanCanvas.getRestartTimer(ImageLoaderThread.getOther(canvas)).schedule(ScanCanvas.getRestartTask(ImageLoaderThread.getOther(canvas)), ScanCanvas.getScanLimit(ImageLoaderThread.getOther(canvas)));
        }
        catch (Throwable ex)
        {
            System.out.println(strings[0] + ex);
            ScanCanvas.setPendingImage(ImageLoaderThread.getOther(canvas), null);

            Runtime.getRuntime().gc();
            System.gc();

            // On an exception the animation and timers are left as they were, and capture restarts
            // at once instead of after the delay.
            BarCodeDecoder.startCapture();
            return;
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
		chars[0] = (char) (chars[0] ^ 0x68);
		return chars;
	}
	// XORs every char with a five-value repeating key.
	private static String decodeString(char[] chars) {
		int i = 0;
		do {
			int key;
			switch (i % 5) {
				case 0:
					key = 86;
					break;
				case 1:
					key = 13;
					break;
				case 2:
					key = 109;
					break;
				case 3:
					key = 27;
					break;
				default:
					key = 104;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
}
