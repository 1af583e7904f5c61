/*
 * Wraps a camera Player's VideoControl. The constructor puts the video into a display element and
 * sizes and centres it, and the other methods take snapshots and toggle visibility. If the control
 * cannot be obtained or set up, videoControl is null, getSnapshot returns null and setVisible does
 * nothing.
 */
package app.barcode;

import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public class VideoDisplay {

    private VideoControl videoControl = null;
    
    public VideoDisplay (Player player, int winWidth, int winHeight, boolean isFullScreen, Object displayElement)
    {
        try {
            videoControl = (VideoControl)player.getControl("VideoControl");
            videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, displayElement);
            try {
                int videoWidth = videoControl.getSourceWidth();
                int videoHeight = videoControl.getSourceHeight();
                // Full screen is tried first when both the caller and the session allow it. On
                // success the constructor returns with no sizing or positioning, and if the device
                // refuses, the window size is used.
                if (isFullScreen && BarCodeDecoder.session.fullScreen) {
                    try {
                        videoControl.setDisplayFullScreen(true);
                        return;
                    }
                    catch (Throwable e) {
                        videoControl.setDisplaySize(winWidth, winHeight);
                        if (BarCodeDecoder.guard == 0) return;
                    }
                }
                // With auto resolution, the display is the source size scaled by the session
                // factors: 320x240 at scale 0.5 gives 160x120.
                if (isFullScreen && BarCodeDecoder.session.snapshotSupported && BarCodeDecoder.getAutoResolution()) videoControl.setDisplaySize((int)(videoWidth * BarCodeDecoder.session.scaleX), (int)(videoHeight * BarCodeDecoder.session.scaleY));
                else {
                    // A source larger than the window shrinks by the smaller ratio, which keeps
                    // its aspect: 640x480 into a 240x320 window uses min(0.375, 0.667) and gives
                    // 240x180. A smaller source keeps its size.
                    if (videoWidth > winWidth || videoHeight > winHeight) {
                        double scale = Math.min((double)winWidth / (double)videoWidth, (double)winHeight / (double)videoHeight);
                        videoWidth = (int)(scale * videoWidth);
                        videoHeight = (int)(scale * videoHeight);
                    }
                    videoControl.setDisplaySize(videoWidth, videoHeight);
                }
                // Centres the video using the size the control reports, which may differ from the
                // size requested; a 240x180 display in a 240x320 window sits at (0, 70).
                int videoX = (winWidth - videoControl.getDisplayWidth()) / 2;
                int videoY = (winHeight - videoControl.getDisplayHeight()) / 2;
                videoControl.setDisplayLocation(videoX, videoY);
            }
            catch (Throwable e) {
                System.out.println("MyVideoControl2: " + e);
                // Even when sizing fails, the video is still centred using whatever display size
                // the control has.
                int videoX = (winWidth - videoControl.getDisplayWidth()) / 2;
                int videoY = (winHeight - videoControl.getDisplayHeight()) / 2;
                videoControl.setDisplayLocation(videoX, videoY);
            }
        }
        catch (Throwable e) {
            System.out.println("MyVideoControl3: " + e);
            videoControl = null;
        }
    }

    public byte[] getSnapshot (boolean useBestResolution)
    {
        byte[] buffer = null;
        try {
            Runtime.getRuntime().gc();
            System.gc();
            // A null encoding asks the device for its default format; the session encoding is used
            // only when best resolution is requested and auto resolution is on. After the first
            // run, a null result or a failure other than a SecurityException turns auto resolution
            // off, while a SecurityException leaves it on.
            if (videoControl != null) buffer = videoControl.getSnapshot (useBestResolution && BarCodeDecoder.getAutoResolution() ? BarCodeDecoder.session.snapshotEncoding : null);
            if (buffer == null) {
                System.out.println("disable best resoultion1");
                if (!BarCodeDecoder.session.isFirstRun) BarCodeDecoder.setAutoResolution(false);
            }
        }
        catch (SecurityException e) {
            System.out.println("MyVideoControl.Snapshot.SecurityException: " + e);
        }
        catch (Throwable e) {
            System.out.println("MyVideoControl.Snapshot: " + e);
            System.out.println("disable best resoultion2");
            if (!BarCodeDecoder.session.isFirstRun) BarCodeDecoder.setAutoResolution(false);
        }
        return buffer;
    }

    public void setVisible (boolean isVisible)
    {
        try {
            if (videoControl != null) videoControl.setVisible(isVisible);
        }
        catch (Throwable e) {
            System.out.println("MyVideoControl.SetVisible: " + e);
        }
    }

}
