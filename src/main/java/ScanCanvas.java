/*
 * Runs a media Player preview on a full-screen canvas, offers the scan menu and hands still frames
 * to background workers. beginScan resets everything, starts the shared static Player from a
 * bundled resource stream or from BarCodeDecoder.config.mode, shows it through a VideoPlayer, adds
 * commands and schedules one-shot timers. Every timer's task is built with this canvas as its
 * callback, and onTick tells the timers apart by identity. The fire key or snapshot command starts
 * an ImageLoaderThread, and continuous mode starts a DecodeThread; the static accessors at the end
 * expose pendingImage, stopRequested, the timers and scaleImage to other classes in the package.
 * Each restart path sets the volatile stopRequested before taking the canvas monitor and calling
 * resetState, so a running worker can see the flag and finish while resetState joins it.
 */
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class ScanCanvas extends Canvas implements CommandListener, PlayerListener, TimerCallback, DataSource {
    /**
     * The single background worker, an ImageLoaderThread or a DecodeThread; resetState joins it
     * and drops the reference unless resetState runs on that same thread, which would otherwise
     * wait on itself forever.
     */
    private Thread worker;
    /**
     * Each Timer is paired with the TimerCallbackTask scheduled on it; onTick compares the firing
     * Timer against these fields by reference, and resetState cancels and nulls every pair.
     */
    private Timer delayTimer;
    private TimerCallbackTask delayTask;
    private Timer rescanTimer;
    private TimerCallbackTask rescanTask;
    private Timer restartTimer;
    private TimerCallbackTask restartTask;
    private Timer animTimer;
    private TimerCallbackTask animTask;
    /**
     * Scaled still image that paint draws centred; while it is null paint draws at most the status
     * text.
     */
    private Image frame;
    private final Command exitCommand;
    private final Command snapshotCommand;
    private final Command inputCommand;
    private final Command historyCommand;
    private final Command inviteCommand;
    private final Command settingsCommand;
    private final Command updateCommand;
    private final Command helpCommand;
    private final Command aboutCommand;
    private final Command extraCommand;
    /**
     * One-shot delay read from a property in the constructor and lengthened by any alert timeout;
     * when positive, beginScan schedules delayTimer, and its tick reaches the end of onTick, which
     * resets the canvas and calls BarCodeDecoder.startPreview.
     */
    private int delayMillis;
    /**
     * When positive, rescanTimer is scheduled with this delay; while that timer exists keyPressed
     * ignores the key matched by its first test, and when it fires onTick only cancels it (with
     * debugLevel zero).
     */
    private int rescanDelay;
    /**
     * Read once from a property and only handed out through getScanLimit.
     */
    private int scanLimit;
    private final int inset;
    /**
     * Volatile because it is written before the monitor is taken and read by other threads through
     * isStopRequested; the scaleImage row loop also checks it between rows, so setting it lets
     * long work end early.
     */
    private volatile boolean stopRequested;
    /**
     * Image passed between threads through setPendingImage and getPendingImage; resetState drops
     * it.
     */
    private Image pendingImage;
    /**
     * Set when startCaptureThread launches a worker, so further fire presses or snapshot commands
     * do nothing until resetState clears it.
     */
    private boolean threadStarted;
    /**
     * Text drawn bottom-centre by paint; scaleImage sets it once a frame is ready and resetState
     * clears it.
     */
    private String statusText;
    /**
     * Offsets of the two scan lines from the screen centre. advanceScroll moves each by 4 pixels
     * per animation tick in the direction its flag gives, paint flips a flag and steps back 4
     * pixels when a line reaches the frame edge, and resetState zeroes both offsets and picks
     * random directions.
     */
    private int scrollOffsetY;
    private boolean movingDown;
    private int scrollOffsetX;
    private boolean movingRight;
    private final int tileWidth;
    private final int tileHeight;
    private final int borderSize;
    /**
     * paint draws the scan lines only while this is true; scaleImage sets it after starting
     * animTimer, and setAnimating lets other classes change it.
     */
    private boolean animating;
    private Random random;
    /**
     * When non-null and non-empty, startPlayer streams this class-path resource instead of opening
     * the locator BarCodeDecoder.config.mode, and the VideoPlayer receives true for its boolean
     * argument only when the name is null or empty.
     */
    private String resourceName;
    /**
     * While true paint draws only the loading text (with debugLevel zero); startPlayer holds it
     * true for the length of player setup.
     */
    private boolean loading;
    /**
     * Result of the last startPlayer; resetState removes snapshotCommand only when it is true,
     * matching beginScan, which adds that command only after a successful start.
     */
    private boolean playing;
    /**
     * Static, so the player and frame grabber outlive a canvas instance and are shared by every
     * ScanCanvas; closePlayer decides from BarCodeDecoder.config.errorCount whether they are
     * released or kept for reuse.
     */
    private static Player mediaPlayer;
    private static VideoPlayer frameGrabber;
    /**
     * Several methods read this once on entry; at zero, its default, they return after the branch
     * that applies, while a nonzero value lets control continue into later branches and ends some
     * loops after one pass.
     */
    public static int debugLevel;
    /**
     * String table filled by the static initializer and read by fixed index; entries that label
     * commands go through ResourceTable.decodeName, the others are used directly.
     */
    private static String[] strings;

    /**
     * Returns table entry 32 directly, without the ResourceTable.decodeName step the command
     * labels get.
     */
    public final String getTitle() {
        return strings[32];
    }

    public ScanCanvas(Alert alert, Display display) {
        super();
        int flag = debugLevel;
        this.worker = null;
        this.delayTimer = null;
        this.delayTask = null;
        this.rescanTimer = null;
        this.rescanTask = null;
        this.restartTimer = null;
        this.restartTask = null;
        this.animTimer = null;
        this.animTask = null;
        this.frame = null;
        // Exit and snapshot get priority 1, the screen switches 2, help and about 3 and
        // extraCommand 4, and MIDP treats a lower priority value as more important when laying out
        // the menu; extraCommand alone keeps its raw table entry as label.
        this.exitCommand = new Command(ResourceTable.decodeName(strings[20]), Command.EXIT, 1);
        this.snapshotCommand = new Command(ResourceTable.decodeName(strings[24]), Command.ITEM, 1);
        this.inputCommand = new Command(ResourceTable.decodeName(strings[17]), Command.ITEM, 2);
        this.historyCommand = new Command(ResourceTable.decodeName(strings[22]), Command.ITEM, 2);
        this.inviteCommand = new Command(ResourceTable.decodeName(strings[26]), Command.ITEM, 2);
        this.settingsCommand = new Command(ResourceTable.decodeName(strings[16]), Command.ITEM, 2);
        this.updateCommand = new Command(ResourceTable.decodeName(strings[15]), Command.ITEM, 2);
        this.helpCommand = new Command(ResourceTable.decodeName(strings[21]), Command.HELP, 3);
        this.aboutCommand = new Command(ResourceTable.decodeName(strings[25]), Command.ITEM, 3);
        this.extraCommand = new Command(strings[19], Command.ITEM, 4);
        // Integer.valueOf throws NumberFormatException when a property value is not a decimal
        // integer, so construction fails rather than falling back to a default.
        this.delayMillis = Integer.valueOf(BarCodeDecoder.getProperty(strings[23]));
        this.rescanDelay = Integer.valueOf(BarCodeDecoder.getProperty(strings[18]));
        this.scanLimit = Integer.valueOf(BarCodeDecoder.getProperty(strings[14]));
        this.inset = 10;
        this.stopRequested = false;
        this.pendingImage = null;
        this.threadStarted = false;
        this.statusText = null;
        this.scrollOffsetY = 0;
        this.movingDown = true;
        this.scrollOffsetX = 0;
        this.movingRight = true;
        this.tileWidth = 4;
        this.tileHeight = 4;
        this.borderSize = 10;
        this.animating = false;
        this.random = new Random();
        this.resourceName = null;
        this.loading = false;
        this.playing = false;
        // The canvas handles its own commands; commandAction still checks that the event came from
        // this displayable.
        this.setCommandListener(this);
        // With an alert, the display shows it first and moves to this canvas when it is dismissed,
        // so a positive delay is lengthened by the alert timeout: a 3000 ms delay with a 2000 ms
        // timeout becomes 5000 ms. A non-positive delay is left as it is. With debugLevel zero the
        // constructor returns here, since setCurrent(alert, this) already names the canvas as the
        // next screen.
        if (alert != null) {
            display.setCurrent(alert, this);
            if (this.delayMillis <= 0) {
                return;
            }

            this.delayMillis += alert.getTimeout();
            if (flag == 0) {
                return;
            }

            ParsedResult.count++;
        }

        display.setCurrent(this);
    }

    /**
     * Synchronized so two callers cannot interleave a stop and a start; reload tears down the old
     * session before the new resource name is stored, and the result is beginScan's, false when
     * the player could not start.
     */
    public synchronized boolean startScan(String name) {
        this.reload();
        this.resourceName = name;
        return this.beginScan();
    }

    /**
     * Sets the stop flag before taking the monitor so a running worker can see it;
     * resetState(true) already calls closePlayer, and with errorCount 0 the second call finds both
     * shared fields null and does nothing.
     */
    public void reload() {
        this.stopRequested = true;
        synchronized(this) {
            this.resetState(true);
            this.closePlayer();
        }
    }

    private synchronized boolean startPlayer() {
        int flag = debugLevel;
        // Loading is shown before setup so paint draws the loading text while the player is being
        // built; with errorCount 0 this closePlayer call releases the old player so a new one is
        // built below.
        this.closePlayer();
        this.loading = true;
        this.repaint();

        try {
            playerSetup: {
                // Only a null player is built here; with other errorCount values closePlayer keeps
                // the old one, and the switch below restarts it when errorCount is 1. With
                // debugLevel zero a freshly built player skips that switch.
                if (mediaPlayer == null) {
                    // A non-empty resource name streams a bundled resource with the content type
                    // held in entry 8; otherwise the player opens the locator in config.mode.
                    if (this.resourceName != null && this.resourceName.length() != 0) {
                        mediaPlayer = Manager.createPlayer(this.getClass().getResourceAsStream(this.resourceName), strings[8]);
                    } else {
                        mediaPlayer = Manager.createPlayer(BarCodeDecoder.config.mode);
                        if (flag != 0) {
                            mediaPlayer = Manager.createPlayer(this.getClass().getResourceAsStream(this.resourceName), strings[8]);
                        }
                    }

                    // The listener is added before start so playerUpdate also receives the events
                    // this start produces.
                    mediaPlayer.addPlayerListener(this);
                    mediaPlayer.realize();
                    mediaPlayer.start();
                    if (flag == 0) {
                        break playerSetup;
                    }
                }

                switch(BarCodeDecoder.config.errorCount) {
                case 1:
                    mediaPlayer.start();
                }
            }

            // The VideoPlayer is built at full screen size and kept across sessions for as long as
            // closePlayer leaves it set.
            if (frameGrabber == null) {
                frameGrabber = new VideoPlayer(mediaPlayer, this.getWidth(), this.getHeight(), this.resourceName == null || this.resourceName.length() == 0, this);
            }

            frameGrabber.setVisibility(true);
            this.loading = false;
            this.repaint();
            return true;
        } catch (Throwable e) {
            System.out.println(strings[7] + e);
            this.loading = false;
            this.repaint();
            return false;
        }
    }

    /**
     * Behaviour depends on errorCount, read once at entry. With 0 the frame grabber is hidden and
     * dropped and the player closed and nulled, so the next startPlayer builds both anew. With 1
     * the grabber is hidden but kept and the player only stopped (with debugLevel zero). With any
     * other value the grabber is hidden and kept and the player left untouched. Errors are logged
     * and swallowed so teardown paths carry on.
     */
    private synchronized void closePlayer() {
        int errorCount = BarCodeDecoder.config.errorCount;

        try {
            if (frameGrabber != null) {
                frameGrabber.setVisibility(false);
                switch(errorCount) {
                case 0:
                    frameGrabber = null;
                }
            }

            if (mediaPlayer != null) {
                switch(errorCount) {
                case 0:
                    break;
                case 1:
                    mediaPlayer.stop();
                    if (debugLevel != 0) {
                        break;
                    }
                    return;
                default:
                    return;
                }

                mediaPlayer.close();
                mediaPlayer = null;
            }
        } catch (Throwable e) {
            System.out.println(strings[13] + e);
        }

    }

    /**
     * Sets the stop flag, then under the monitor resets all state, starts the player and adds the
     * menu. inputCommand depends on the property named by entry 6, snapshotCommand on a started
     * player and extraCommand on BarCodeDecoder.isReady. Returns false when adding commands throws
     * or the player failed, and no timers are scheduled in either case.
     */
    private boolean beginScan() {
        this.stopRequested = true;
        synchronized(this) {
            this.resetState(true);
            this.playing = this.startPlayer();

            try {
                this.addCommand(this.exitCommand);
                if (BarCodeDecoder.isTrueProperty(strings[6])) {
                    this.addCommand(this.inputCommand);
                }

                this.addCommand(this.historyCommand);
                this.addCommand(this.inviteCommand);
                this.addCommand(this.settingsCommand);
                this.addCommand(this.updateCommand);
                this.addCommand(this.helpCommand);
                this.addCommand(this.aboutCommand);
                if (this.playing) {
                    this.addCommand(this.snapshotCommand);
                }

                if (BarCodeDecoder.isReady()) {
                    this.addCommand(this.extraCommand);
                }
            } catch (Throwable e) {
                System.out.println(strings[4] + e);
                return false;
            }

            if (!this.playing) {
                return false;
            }
            // In continuous mode decoding begins at once on a DecodeThread instead of waiting for
            // a key or command.
            if (BarCodeDecoder.isContinuous()) {
                this.startDecodeThread();
            }

            // Both timers are one-shot; a failure while scheduling is logged but the scan still
            // counts as started.
            try {
                if (this.delayMillis > 0) {
                    this.delayTimer = new Timer();
                    this.delayTask = new TimerCallbackTask(this.delayTimer, this);
                    this.delayTimer.schedule(this.delayTask, (long)this.delayMillis);
                }

                if (this.rescanDelay > 0) {
                    this.rescanTimer = new Timer();
                    this.rescanTask = new TimerCallbackTask(this.rescanTimer, this);
                    this.rescanTimer.schedule(this.rescanTask, (long)this.rescanDelay);
                }
            } catch (Throwable e) {
                System.out.println(strings[5] + e);
            }

            return true;
        }
    }

    /**
     * Synchronized; every caller sets the stop flag before taking the monitor, and it is set again
     * here so a worker can leave its loop while join waits.
     */
    private synchronized void resetState(boolean closeMedia) {
        this.stopRequested = true;
        // A reset triggered from the worker thread itself must not join that thread, which would
        // never return; in that case the worker reference is also kept.
        if (this.worker != null && !Thread.currentThread().equals(this.worker)) {
            try {
                if (this.worker.isAlive()) {
                    this.worker.join();
                }
            } catch (Throwable e) {
                System.out.println(strings[11] + e);
            } finally {
                this.worker = null;
            }
        }

        this.pendingImage = null;
        this.frame = null;
        this.statusText = null;

        try {
            // startCaptureThread passes false so the preview player keeps running while the
            // capture worker starts.
            if (closeMedia) {
                this.closePlayer();
            }

            // Each timer and its task are cancelled and nulled, so no further ticks are scheduled
            // and onTick's identity checks see null fields.
            if (this.delayTimer != null) {
                this.delayTimer.cancel();
                this.delayTimer = null;
            }

            if (this.delayTask != null) {
                this.delayTask.cancel();
                this.delayTask = null;
            }

            if (this.rescanTimer != null) {
                this.rescanTimer.cancel();
                this.rescanTimer = null;
            }

            if (this.rescanTask != null) {
                this.rescanTask.cancel();
                this.rescanTask = null;
            }

            if (this.restartTimer != null) {
                this.restartTimer.cancel();
                this.restartTimer = null;
            }

            if (this.restartTask != null) {
                this.restartTask.cancel();
                this.restartTask = null;
            }

            if (this.animTimer != null) {
                this.animTimer.cancel();
                this.animTimer = null;
            }

            if (this.animTask != null) {
                this.animTask.cancel();
                this.animTask = null;
            }
        } catch (Throwable e) {
            System.out.println(strings[10] + e);
        }

        // Removal mirrors beginScan: snapshotCommand only when playing and extraCommand only when
        // isReady; MIDP's removeCommand does nothing for a command that is not present.
        try {
            this.removeCommand(this.exitCommand);
            if (this.playing) {
                this.removeCommand(this.snapshotCommand);
            }

            this.removeCommand(this.inputCommand);
            this.removeCommand(this.historyCommand);
            this.removeCommand(this.inviteCommand);
            this.removeCommand(this.settingsCommand);
            this.removeCommand(this.updateCommand);
            this.removeCommand(this.helpCommand);
            this.removeCommand(this.aboutCommand);
            if (BarCodeDecoder.isReady()) {
                this.removeCommand(this.extraCommand);
            }
        } catch (Throwable e) {
            System.out.println(strings[12] + e);
        }

        this.threadStarted = false;
        this.animating = false;
        this.scrollOffsetY = 0;
        this.scrollOffsetX = 0;
        // Each session starts the lines in a random direction: bit 0 of one random int picks the
        // vertical direction and bit 4 the horizontal, so 0x11 starts down and right and 0x10
        // starts up and right.
        int randomBits = this.random.nextInt();
        this.movingDown = (randomBits & 1) != 0;
        this.movingRight = (randomBits & 16) != 0;
        // The stop flag is cleared last so threads started after the reset do not see a stale stop
        // request.
        this.stopRequested = false;
        this.playing = false;
        this.loading = false;
        // Both calls only request collection, to reclaim the frame images dropped above.
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Compared by reference: decodeChars interns every table entry, and Player event constants are
     * compile-time strings and so interned as well, so == matches an event name with equal text. A
     * match calls BarCodeDecoder.startCapture.
     */
    public void playerUpdate(Player player, String event, Object eventData) {
        if (event == strings[3]) {
            BarCodeDecoder.startCapture();
        }

    }

    public void paint(Graphics g) {
        int bits = debugLevel;
        // Clears the whole screen to white (16777215 is 0xFFFFFF) before anything else is drawn in
        // black.
        g.setColor(16777215);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.setColor(0);
        // Anchor 33 is HCENTER (1) plus BOTTOM (32), centring the text on the bottom edge; with
        // debugLevel zero nothing else is drawn while loading.
        if (this.loading) {
            g.drawString(ResourceTable.decodeName(strings[9]), this.getWidth() / 2, this.getHeight(), 33);
            if (bits == 0) {
                return;
            }
        }

        // Until a status text or frame exists, only the white screen is shown.
        if (this.frame == null && this.statusText == null) {
            return;
        }

        // Locked because scaleImage and resetState replace frame and statusText from other paths.
        synchronized(this) {
            if (this.statusText != null) {
                g.drawString(this.statusText, this.getWidth() / 2, this.getHeight(), 33);
            }

            if (this.frame != null) {
                int frameW = this.frame.getWidth();
                int frameH = this.frame.getHeight();
                // filled is the centred frame's top edge and progress its left edge; the outline
                // sits 10 pixels outside them, clamped at 0. On a 240x320 screen with a 160x120
                // frame: filled 100, partial 90, done 140, progress 40, total 30, remaining 180,
                // so drawRect(30, 90, 180, 140).
                int filled = (this.getHeight() - frameH) / 2;
                int partial = Math.max(filled - 10, 0);
                int done = this.getHeight() - 2 * partial;
                int progress = (this.getWidth() - frameW) / 2;
                int total = Math.max(progress - 10, 0);
                int remaining = this.getWidth() - 2 * total;
                g.drawRect(total, partial, remaining, done);
                // Anchor 3 is HCENTER (1) plus VCENTER (2), centring the frame on the screen so it
                // matches the edges computed above.
                g.drawImage(this.frame, this.getWidth() / 2, this.getHeight() / 2, 3);
                if (this.animating) {
                    int[] bandColors = {0x009F00, 0x0BF000, 0x00DF00, 0x00FF00};
                    // The horizontal scan line sits at the screen centre plus scrollOffsetY.
                    // Within 4 pixels of the frame's lower edge it is clamped, turned upward and
                    // pulled back 4 pixels; within 4 pixels of the top edge it snaps to the top
                    // and turns down. With filled 100 and frameH 120 the lower limit is 216,
                    // reached at offset 56 on a 320-pixel screen.
                    int lineY = this.getHeight() / 2 + this.scrollOffsetY;
                    verticalBounce: {
                        if (lineY >= filled + frameH - 4) {
                            lineY = filled + frameH - 4;
                            this.movingDown = false;
                            this.scrollOffsetY -= 4;
                            if (bits == 0) {
                                break verticalBounce;
                            }
                        }

                        if (lineY <= filled + 4) {
                            lineY = filled;
                            this.movingDown = true;
                            this.scrollOffsetY += 4;
                        }
                    }

                    // bandSize is 4 / 4 = 1, so the line is four one-pixel rows across the outline
                    // width, coloured in array order when moving down and in reverse when moving
                    // up; with debugLevel zero all four rows are drawn.
                    int bandSize = 4 / bandColors.length;
                    int colorIndex = this.movingDown ? 0 : bandColors.length - 1;
                    int band = 0;
                    while (band < bandColors.length) {
                        g.setColor(bandColors[colorIndex]);
                        g.fillRect(total, lineY, remaining, bandSize);
                        lineY += bandSize;
                        colorIndex += this.movingDown ? 1 : -1;
                        ++band;
                        if (bits != 0) {
                            break;
                        }
                    }

                    // Same bounce for the vertical line against the frame's left and right edges,
                    // driven by scrollOffsetX and movingRight.
                    int lineX = this.getWidth() / 2 + this.scrollOffsetX;
                    horizontalBounce: {
                        if (lineX >= progress + frameW - 4) {
                            lineX = progress + frameW - 4;
                            this.movingRight = false;
                            this.scrollOffsetX -= 4;
                            if (bits == 0) {
                                break horizontalBounce;
                            }
                        }

                        if (lineX <= progress + 4) {
                            lineX = progress;
                            this.movingRight = true;
                            this.scrollOffsetX += 4;
                        }
                    }

                    // Four one-pixel columns spanning the outline height, in array order when
                    // moving right and reversed when moving left.
                    bandSize = 4 / bandColors.length;
                    colorIndex = this.movingRight ? 0 : bandColors.length - 1;
                    band = 0;
                    do {
                        if (band >= bandColors.length) {
                            break;
                        }

                        g.setColor(bandColors[colorIndex]);
                        g.fillRect(lineX, partial, bandSize, done);
                        lineX += bandSize;
                        colorIndex += this.movingRight ? 1 : -1;
                        ++band;
                    } while (bits == 0);
                }
            }
        }

    }

    /**
     * Does nothing once a capture worker has started in this session. The reset passes false so
     * the player keeps previewing while the old worker is joined, timers are cancelled and
     * commands removed. threadStarted is set after that reset, which clears it, and the new worker
     * is given this canvas for both constructor arguments. If creating or starting it fails,
     * BarCodeDecoder.startCapture runs instead.
     */
    private void startCaptureThread() {
        if (!this.threadStarted) {
            this.stopRequested = true;
            synchronized(this) {
                try {
                    this.resetState(false);
                    this.worker = new ImageLoaderThread(this, this);
                    this.threadStarted = true;
                    this.worker.start();
                } catch (Throwable e) {
                    BarCodeDecoder.startCapture();
                }
            }
        }
    }

    /**
     * Called only from beginScan, inside its monitor and after its reset, so no reset happens
     * here; threadStarted stays false, so a later fire press still starts a capture thread, whose
     * reset joins this worker first.
     */
    private void startDecodeThread() {
        try {
            this.worker = new DecodeThread(this, this);
            this.worker.start();
        } catch (Throwable e) {
            BarCodeDecoder.startCapture();
        }
    }

    /**
     * Fits the image within two thirds of the screen while keeping its aspect ratio. A landscape
     * source sets width first: 640x480 on a 240x320 screen gives 160 wide and min(120, 213) = 120
     * high. A portrait 480x640 sets height first: 213 high and min(159, 160) = 159 wide. A source
     * already within both target sizes is used unchanged.
     */
    private void scaleImage(Image source) {
        int flag = debugLevel;
        this.frame = null;

        try {
            double sourceW = (double)source.getWidth();
            double sourceH = (double)source.getHeight();
            int targetW;
            int targetH;
            if (sourceW > sourceH) {
                targetW = this.getWidth() * 2 / 3;
                targetH = Math.min((int)((double)targetW * sourceH / sourceW), this.getHeight() * 2 / 3);
                if (flag != 0) {
                    targetH = this.getHeight() * 2 / 3;
                    targetW = Math.min((int)((double)targetH * sourceW / sourceH), this.getWidth() * 2 / 3);
                }
            } else {
                targetH = this.getHeight() * 2 / 3;
                targetW = Math.min((int)((double)targetH * sourceW / sourceH), this.getWidth() * 2 / 3);
            }

            // Nearest-neighbour steps: 640 to 160 gives stepX 4.0, so target pixel x takes source
            // column 4x, and each target row reads the single source row at floor(sourceY) into
            // the row buffer through getRGB.
            if (targetW < (int)sourceW || targetH < (int)sourceH) {
                System.out.println(strings[27] + targetW + "" + targetH);
                double stepX = sourceW / (double)targetW;
                double stepY = sourceH / (double)targetH;
                int[] pixels = new int[targetW * targetH];
                int[] row = new int[(int)sourceW];
                double sourceY = 0.0D;
                int y = 0;
                // Nearest-neighbour downscale, one source row at a time, until a stop is requested
                while (!this.stopRequested && y < targetH) {
                    int offset = y * targetW;
                    source.getRGB(row, 0, (int)sourceW, 0, (int)sourceY, (int)sourceW, 1);
                    double sourceX = 0.0D;
                    int x = 0;
                    while (x < targetW) {
                        pixels[offset + x] = row[(int)Math.min(sourceX, sourceW)];
                        ++x;
                        sourceX += stepX;
                        if (flag != 0) {
                            break;
                        }
                    }

                    ++y;
                    sourceY += stepY;
                    if (flag != 0) {
                        break;
                    }
                }

                // Rows left unfilled after a stop request stay zero, which createRGBImage with
                // processAlpha false shows as opaque black. With debugLevel zero the scaled image
                // is kept and the finally block still runs.
                this.frame = Image.createRGBImage(pixels, targetW, targetH, false);
                if (flag == 0) {
                    return;
                }
            }

            // Reached when no shrinking is needed, so the source itself is shown.
            this.frame = source;
            System.out.println(strings[29] + targetW + "" + targetH);
        } catch (Throwable e) {
            System.out.println(strings[30] + e);
            this.frame = source;
            return;
        } finally {
            System.out.println(strings[31] + this.frame.getWidth() + "" + this.frame.getHeight());
            this.statusText = ResourceTable.decodeName(strings[28]);
            this.animTimer = new Timer();
            this.animTask = new TimerCallbackTask(this.animTimer, this);
            this.animTimer.scheduleAtFixedRate(this.animTask, 10L, 10L);
            this.animating = true;
            this.repaint();
        }

    }

    private void advanceScroll() {
        this.scrollOffsetY += 4 * (this.movingDown ? 1 : -1);
        this.scrollOffsetX += 4 * (this.movingRight ? 1 : -1);
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Dispatches on which timer fired, compared by reference. With debugLevel zero: restartTimer
     * reruns beginScan and falls back to BarCodeDecoder.startCapture if that fails; animTimer
     * advances the scan lines; rescanTimer only cancels and clears itself and its task. Any other
     * timer, such as delayTimer, falls through to a full reset and BarCodeDecoder.startPreview.
     */
    public void onTick(Timer timer) {
        int flag = debugLevel;
        if (timer == this.restartTimer) {
            if (this.beginScan()) {
                return;
            }

            BarCodeDecoder.startCapture();
            if (flag == 0) {
                return;
            }
        }

        if (timer == this.animTimer) {
            this.advanceScroll();
            if (flag == 0) {
                return;
            }
        }

        if (timer == this.rescanTimer) {
            if (this.rescanTimer != null) {
                this.rescanTimer.cancel();
                this.rescanTimer = null;
            }

            if (this.rescanTask == null) {
                return;
            }

            this.rescanTask.cancel();
            this.rescanTask = null;
            if (flag == 0) {
                return;
            }
        }

        // Stop flag first, then the lock, as in the other reset paths, so a running worker can
        // finish while resetState joins it.
        this.stopRequested = true;
        synchronized(this) {
            this.resetState(true);
        }

        BarCodeDecoder.startPreview();
    }

    /**
     * MIDP's getKeyName and getGameAction throw IllegalArgumentException for an invalid key code;
     * the fallbacks are table entry 0 and -9999, which equals no game action.
     */
    public void keyPressed(int keyCode) {
        String keyName = "";

        try {
            keyName = this.getKeyName(keyCode);
        } catch (Throwable e) {
            keyName = strings[0];
        }

        int gameAction = 0;

        try {
            gameAction = this.getGameAction(keyCode);
        } catch (Throwable e) {
            gameAction = -9999;
        }

        // Matched by the key name in entry 1 or raw code -11; ignored while rescanTimer is
        // pending, otherwise the session is torn down before BarCodeDecoder.exitApp.
        if (keyName.equals(strings[1]) || keyCode == -11) {
            if (this.rescanTimer != null) {
                return;
            }

            this.reload();
            BarCodeDecoder.exitApp();
            if (debugLevel == 0) {
                return;
            }
        }

        // The FIRE game action, raw code -5 or the key name in entry 2 starts a capture;
        // startCaptureThread ignores repeats within a session.
        if (keyName.equals(strings[2]) || gameAction == Canvas.FIRE || keyCode == -5) {
            this.startCaptureThread();
        }

    }

    /**
     * Events from other displayables are ignored. snapshotCommand captures without a reload so the
     * preview keeps running; every other command first tears down player, timers and worker
     * through reload, then hands over to the matching BarCodeDecoder action. With debugLevel zero
     * only the first matching branch runs.
     */
    public void commandAction(Command command, Displayable displayable) {
        int flag = debugLevel;
        if (displayable != this) {
            return;
        }

        if (command == this.snapshotCommand) {
            this.startCaptureThread();
        } else {
            this.reload();
            if (command == this.exitCommand) {
                BarCodeDecoder.exitApp();
                if (flag == 0) {
                    return;
                }
            }

            if (command == this.aboutCommand) {
                BarCodeDecoder.showAbout();
                if (flag == 0) {
                    return;
                }
            }

            if (command == this.helpCommand) {
                BarCodeDecoder.switchToHelp();
                if (flag == 0) {
                    return;
                }
            }

            if (command == this.updateCommand) {
                BarCodeDecoder.checkForUpdates();
                if (flag == 0) {
                    return;
                }
            }

            if (command == this.settingsCommand) {
                BarCodeDecoder.switchToSettings();
                if (flag == 0) {
                    return;
                }
            }

            if (command == this.inviteCommand) {
                BarCodeDecoder.switchToInvite();
                if (flag == 0) {
                    return;
                }
            }

            if (command == this.historyCommand) {
                BarCodeDecoder.switchToHistory();
                if (flag == 0) {
                    return;
                }
            }

            if (command == this.inputCommand) {
                BarCodeDecoder.switchToInput();
                if (flag == 0) {
                    return;
                }
            }

            if (command == this.extraCommand) {
                BarCodeDecoder.startScan();
            }

        }
    }

    /**
     * Package-access static accessors let other classes in the package read and change this
     * canvas's private fields and call its private methods; each setter returns the value passed
     * in, so a call can sit inside an expression.
     */
    static String getResourceName(ScanCanvas canvas) {
        return canvas.resourceName;
    }

    /**
     * frameGrabber is static, so no canvas argument is needed.
     */
    static VideoPlayer getFrameGrabber() {
        return frameGrabber;
    }

    static boolean isStopRequested(ScanCanvas canvas) {
        return canvas.stopRequested;
    }

    /**
     * Goes through the synchronized closePlayer, so it waits for the canvas monitor.
     */
    static void closePlayerOf(ScanCanvas canvas) {
        canvas.closePlayer();
    }

    static Image setPendingImage(ScanCanvas canvas, Image image) {
        canvas.pendingImage = image;
        return image;
    }

    static Image getPendingImage(ScanCanvas canvas) {
        return canvas.pendingImage;
    }

    /**
     * Runs scaleImage on the calling thread; it checks stopRequested between rows and ends by
     * starting animTimer.
     */
    static void scaleImageOf(ScanCanvas canvas, Image image) {
        canvas.scaleImage(image);
    }

    static boolean setAnimating(ScanCanvas canvas, boolean value) {
        canvas.animating = value;
        return value;
    }

    static Timer getAnimTimer(ScanCanvas canvas) {
        return canvas.animTimer;
    }

    /**
     * Timers stored through these setters are cancelled by resetState and recognised by onTick,
     * whose restartTimer branch reruns beginScan.
     */
    static Timer setAnimTimer(ScanCanvas canvas, Timer timer) {
        canvas.animTimer = timer;
        return timer;
    }

    static TimerCallbackTask getAnimTask(ScanCanvas canvas) {
        return canvas.animTask;
    }

    static TimerCallbackTask setAnimTask(ScanCanvas canvas, TimerCallbackTask task) {
        canvas.animTask = task;
        return task;
    }

    static String setStatusText(ScanCanvas canvas, String text) {
        canvas.statusText = text;
        return text;
    }

    static Timer setRestartTimer(ScanCanvas canvas, Timer timer) {
        canvas.restartTimer = timer;
        return timer;
    }

    static TimerCallbackTask setRestartTask(ScanCanvas canvas, TimerCallbackTask task) {
        canvas.restartTask = task;
        return task;
    }

    static Timer getRestartTimer(ScanCanvas canvas) {
        return canvas.restartTimer;
    }

    static TimerCallbackTask getRestartTask(ScanCanvas canvas) {
        return canvas.restartTask;
    }

    static int getScanLimit(ScanCanvas canvas) {
        return canvas.scanLimit;
    }

    // Removes the repeating five-value XOR mask from a string table entry
    private static String decodeChars(char[] chars) {
        int length = chars.length;
        int index = 0;

        // The key for a character depends only on its position modulo 5, so the sixth character
        // uses the same key as the first; the result is interned so playerUpdate can compare
        // entries with ==.
        do {
            char current = chars[index];
            int key;
            switch(index % 5) {
            case 0:
                key = 82;
                break;
            case 1:
                key = 112;
                break;
            case 2:
                key = 34;
                break;
            case 3:
                key = 24;
                break;
            default:
                key = 101;
            }

            chars[index] = (char)(current ^ key);
            ++index;
        } while (index < length);

        return (new String(chars)).intern();
    }

    // Single-character entries get an extra XOR on their only character
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        int length;
        // Strings of two or more characters are returned unchanged.
        do {
            length = chars.length;
            if (length >= 2) {
                return chars;
            }
        } while (length == 0);

        chars[0] = (char)(chars[0] ^ 101);
        return chars;
    }

    static {
        // Each entry passes through toXorChars and then decodeChars once, at class load, before
        // any constructor reads the table.
        ScanCanvas.strings = new String[]{
                decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars(""))};
        // The shared player and frame grabber start null, so the first startPlayer creates both.
        ScanCanvas.mediaPlayer = null;
        ScanCanvas.frameGrabber = null;
    }

}
