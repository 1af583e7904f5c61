/*
 * Wraps the video control of a media player to show its picture on a container and take snapshots
 * from it. The constructor gets the control and selects direct video mode. It then either goes
 * full screen or sizes the picture and centres it in the panel. getSnapshot grabs an encoded
 * frame, and setVisibility shows or hides the picture. If the control cannot be set up it stays
 * null, and both methods then do nothing.
 */
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public class VideoPlayer
{
    /**
     * Null when setup failed; getSnapshot and setVisibility check for that and do nothing.
     */
    private VideoControl videoControl;

    /**
     * Text constants built at class load: index 1 is the control name passed to getControl, and
     * the others are log texts.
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

    public VideoPlayer(Player player, int panelWidth, int panelHeight, boolean fullScreen, Object container)
    {
	    boolean dbg = BarCodeDecoder.debug;
        videoControl = null;

        try
        {
            // getControl returns null when the player has no such control; the next call then
            // throws, and the outer catch leaves videoControl null.
            videoControl = (VideoControl) player.getControl(strings[1]);
            videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, container);

            try
            {
                int srcWidth = videoControl.getSourceWidth();
                int srcHeight = videoControl.getSourceHeight();
                
                // Full screen is tried only when it is both requested and enabled in the config.
                // Success returns at once, skipping sizing and centring. On failure the picture
                // falls back to filling the panel.
                if ((fullScreen) && (BarCodeDecoder.config.fullScreenEnabled))
                {
                    try
                    {
                        videoControl.setDisplayFullScreen(true);
                        return;
                    }
                    catch (Throwable ex)
                    {
                        videoControl.setDisplaySize(panelWidth, panelHeight);
                        if (dbg)
                        {
                        }
                        else
                        {
                            return;
                        }
                    }
                }

                scaling:
                {
                    // Auto scaling multiplies the source size by the config factors: with factors
                    // of 1.5, a 176 by 144 source is shown at 264 by 216, truncated to whole
                    // pixels. The labelled block lets this case skip the fit-to-panel sizing
                    // below.
                    if ((fullScreen) && (BarCodeDecoder.config.autoScaleEnabled) && (BarCodeDecoder.isAutoResolution()))
                    {
                        videoControl.setDisplaySize((int) (srcWidth * BarCodeDecoder.config.scaleX), (int) (srcHeight * BarCodeDecoder.config.scaleY));
                        if (dbg)
                        {
                        }
                        else
                        {
                            break scaling;
                        }
                    }

                    // A source larger than the panel in either direction is stretched to the panel
                    // size, which can change its aspect ratio; a source that fits keeps its own
                    // size.
                    if ((srcWidth > panelWidth) || (srcHeight > panelHeight))
                    {
                        videoControl.setDisplaySize(panelWidth, panelHeight);
                        if (dbg)
                        {
                            videoControl.setDisplaySize(srcWidth, srcHeight);
                        }
                    }
                    else
                    {
                        videoControl.setDisplaySize(srcWidth, srcHeight);
                    }
                }

                // Centring uses the size the control reports after sizing: a 176 by 144 picture in
                // a 240 by 320 panel is placed at 32, 88. A picture larger than the panel gets a
                // negative offset.
                int pX = (panelWidth - videoControl.getDisplayWidth()) / 2;
                int pY = (panelHeight - videoControl.getDisplayHeight()) / 2;

                videoControl.setDisplayLocation(pX, pY);
            }
            catch (Throwable ex)
            {
                System.out.println(strings[2] + ex);

                // Centring is still attempted after a sizing error, using whatever size the
                // control currently reports.
                int pX = (panelWidth - videoControl.getDisplayWidth()) / 2;
                int pY = (panelHeight - videoControl.getDisplayHeight()) / 2;

                videoControl.setDisplayLocation(pX, pY);
            }
        }
        catch (Throwable ex)
        {
            System.out.println(strings[0] + ex);
            videoControl = null;
        }
    }

    /**
     * Returns the encoded frame bytes, or null when there is no control or the capture fails. The
     * collector runs first to free memory for the frame. A SecurityException, raised when the
     * platform denies capture, is logged apart from other failures.
     */
    public byte[] getSnapshot(boolean isScanning)
    {
        System.out.println(strings[6]);
        byte[] frame = null;

        try
        {
            Runtime.getRuntime().gc();
            System.gc();

            if (videoControl != null)
            {
                // While scanning with auto resolution, the config value is passed as the requested
                // image type; otherwise null selects the platform's default encoding.
                frame = videoControl.getSnapshot((isScanning && BarCodeDecoder.isAutoResolution()) ? BarCodeDecoder.config.snapshotRect : null);
            }
        }
        catch (SecurityException ex)
        {
            System.out.println(strings[5] + ex);
        }
        catch (Throwable ex)
        {
            System.out.println(strings[4] + ex);
        }

        return frame;
    }

    public void setVisibility(boolean isVisible)
    {
        // Errors from the control are logged and ignored, so callers get no sign of failure.
        try
        {
            if (videoControl != null)
            {
                videoControl.setVisible(isVisible);
            }
        }
        catch (Throwable ex)
        {
            System.out.println(strings[3] + ex);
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
		chars[0] = (char) (chars[0] ^ 0x3d);
		return chars;
	}
	// XORs every char with a five-value repeating key.
	private static String decodeString(char[] chars) {
		int i = 0;
		do {
			int key;
			switch (i % 5) {
				case 0:
					key = 15;
					break;
				case 1:
					key = 122;
					break;
				case 2:
					key = 37;
					break;
				case 3:
					key = 34;
					break;
				default:
					key = 61;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
}
