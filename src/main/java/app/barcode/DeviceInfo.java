/*
 * Collects device facts and per-model settings into public fields, and derives a short user id.
 * The constructor sets defaults, fills deviceModel and locale from settings or system properties,
 * and records whether this is the first run of the current version. It then matches the
 * upper-cased model against manufacturer and model prefixes that override the defaults. Whatever
 * the match, computeUid runs last and builds uid from the IMEI, or from a random pseudo-IMEI kept
 * in the UID record store.
 */
package app.barcode;

import java.util.Random;

import javax.microedition.rms.RecordStore;

public class DeviceInfo
{
	public String deviceModel;
	public String locale;
	public String captureLocator;
	public String snapshotEncoding;
	public double scaleX;
	public double scaleY;
	public boolean snapshotSupported;
	public boolean fullScreen;
	public boolean mustQuitBeforeBrowsing;
	public boolean mustQuitAfterDialing;
	public String imei;
	public String uid;
	public boolean isNokiaDevice;
	public int snapshotFlow;
	private final String uidStoreName = "UID";
	public boolean supportsAudio;
	public boolean setPreferredSize;
	public boolean smallDisplay;
	public boolean isSonyK800;
	public boolean canRefresh;
	public boolean isSamsung;
	public boolean isNokiaVideo;
	public boolean ignoreCanvasNotifications;
	public boolean isFirstRun;
	public boolean allowSnapshot;
	public boolean startPlayerAfterVC;

	public DeviceInfo() {
		final int guard = BarCodeDecoder.guard;
		this.deviceModel = "";
		this.locale = "";
		this.captureLocator = "capture://video";
		this.snapshotEncoding = null;
		this.scaleX = 1.0;
		this.scaleY = 1.0;
		this.snapshotSupported = true;
		this.fullScreen = true;
		this.mustQuitBeforeBrowsing = false;
		this.mustQuitAfterDialing = false;
		this.imei = null;
		this.uid = null;
		this.isNokiaDevice = false;
		this.snapshotFlow = 0;
		this.supportsAudio = true;
		this.setPreferredSize = false;
		this.smallDisplay = false;
		this.isSonyK800 = false;
		this.canRefresh = true;
		this.isSamsung = false;
		this.isNokiaVideo = false;
		this.ignoreCanvasNotifications = true;
		this.isFirstRun = false;
		this.allowSnapshot = true;
		this.startPlayerAfterVC = false;
		detect: {
			try {
				final String property = System.getProperty("video.snapshot.encodings");
				// The configured manufacturer and model take precedence. The platform property is
				// used only when their concatenation is empty, and a blank or bare 'J2ME' value
				// leaves the model empty, so no manufacturer prefix below matches.
				this.deviceModel = new StringBuffer().append(BarCodeDecoder.getSetting("General.Manufacturer")).append(BarCodeDecoder.getSetting("General.Model")).toString();
				if (this.deviceModel.length() <= 0) {
					this.deviceModel = System.getProperty("microedition.platform");
					if (this.deviceModel != null) {
						this.deviceModel = this.deviceModel.trim();
					}
					if (this.deviceModel == null || this.deviceModel.length() <= 0 || this.deviceModel.equalsIgnoreCase("J2ME")) {
						this.deviceModel = "";
					}
				}
				this.locale = System.getProperty("microedition.locale");
				if (this.locale == null) {
					this.locale = "";
					if (guard != 0) {
						this.locale = this.locale.trim();
					}
				}
				else {
					this.locale = this.locale.trim();
				}
				// This has to run before the prefix checks, because the Sony Ericsson and Samsung
				// branches copy it into mustQuitBeforeBrowsing.
				this.isFirstRun = this.checkFirstRun();
				// canRefresh stays true if anything throws before this point.
				this.canRefresh = false;
				// All prefix tests below use this upper-cased copy, so model strings in any letter
				// case match the upper-case prefixes.
				this.deviceModel = this.deviceModel.toUpperCase();
				if (this.deviceModel.startsWith("SONYERICSSON")) {
					final String s = this.deviceModel.substring("SONYERICSSON".length(), this.deviceModel.length()).toUpperCase();
					this.imei = System.getProperty("com.sonyericsson.imei");
					// Every Sony Ericsson model starts from a 480x640 JPEG snapshot and sets
					// mustQuitBeforeBrowsing only on a first run. The listed models then adjust these values.
					this.mustQuitBeforeBrowsing = this.isFirstRun;
					this.snapshotEncoding = "encoding=jpeg&width=480&height=640";
					// W850 keeps the Sony Ericsson defaults with canRefresh off.
					if (s.startsWith("W850")) {
						break detect;
					}
					if (s.startsWith("W810")) {
						this.canRefresh = true;
						if (guard == 0) {
							break detect;
						}
					}
					// This check must stay ahead of the plain W800 one, which the same model
					// string would also match; it drops the snapshot encoding.
					if (s.startsWith("W800/JAVASDK")) {
						this.snapshotEncoding = null;
						this.canRefresh = true;
						if (guard == 0) {
							break detect;
						}
					}
					if (s.startsWith("W800")) {
						this.canRefresh = true;
						if (guard == 0) {
							break detect;
						}
					}
					if (s.startsWith("W710")) {
						this.canRefresh = true;
						if (guard == 0) {
							break detect;
						}
					}
					if (s.startsWith("W300")) {
						this.smallDisplay = true;
						this.canRefresh = true;
						if (guard == 0) {
							break detect;
						}
					}
					// K800 keeps canRefresh off and sets its own two flags instead.
					if (s.startsWith("K800")) {
						this.isSonyK800 = true;
						this.startPlayerAfterVC = true;
						if (guard == 0) {
							break detect;
						}
					}
					if (s.startsWith("K750")) {
						this.snapshotEncoding = null;
						this.canRefresh = true;
						if (guard == 0) {
							break detect;
						}
					}
					if (s.startsWith("K610")) {
						this.canRefresh = true;
						if (guard == 0) {
							break detect;
						}
					}
					if (s.startsWith("K300")) {
						this.snapshotEncoding = null;
						this.smallDisplay = true;
						this.canRefresh = true;
						if (guard == 0) {
							break detect;
						}
					}
					if (s.startsWith("V800")) {
						this.snapshotEncoding = null;
						this.canRefresh = true;
						if (guard == 0) {
							break detect;
						}
					}
					// These models keep the Sony Ericsson defaults with canRefresh off.
					if (s.startsWith("V630") || s.startsWith("Z610") || s.startsWith("Z550")) {
						break detect;
					}
					if (s.startsWith("Z520")) {
						this.snapshotEncoding = "encoding=jpeg&width=320&height=240";
						this.canRefresh = true;
						if (guard == 0) {
							break detect;
						}
					}
					// A Sony Ericsson model matching no prefix keeps the values set above, with
					// canRefresh off, and is logged as unknown.
					this.logUnknownDevice("SONYERICSSON");
					if (guard == 0) {
						break detect;
					}
				}
				if (this.deviceModel.startsWith("NOKIA")) {
					final String s2 = this.deviceModel.substring("NOKIA".length(), this.deviceModel.length()).toUpperCase();
					// Nokia always sets mustQuitBeforeBrowsing, so a browser launch returning 1 also exits
					// the app.
					this.mustQuitBeforeBrowsing = true;
					this.mustQuitAfterDialing = true;
					this.isNokiaDevice = true;
					this.imei = System.getProperty("com.nokia.mid.imei");
					this.captureLocator = "capture://image";
					this.setPreferredSize = true;
					this.isNokiaVideo = true;
					this.snapshotEncoding = "width=480&height=640";
					// The listed models keep these Nokia values without being logged as unknown.
					if (s2.startsWith("5300") || s2.startsWith("6136") || s2.startsWith("6233") || s2.startsWith("6270") || s2.startsWith("6280") || s2.startsWith("6288")) {
						break detect;
					}
					if (s2.startsWith("6233")) {
						this.ignoreCanvasNotifications = false;
						if (guard == 0) {
							break detect;
						}
					}
					this.logUnknownDevice("NOKIA");
					if (guard == 0) {
						break detect;
					}
				}
				if (this.deviceModel.startsWith("MOTOROLA")) {
					final String s3 = this.deviceModel.substring("MOTOROLA".length(), this.deviceModel.length()).toUpperCase();
					this.imei = System.getProperty("device.imei");
					// V3X only sets the snapshot size and continues to the snapshot check and the
					// unknown-device log; E770 stops after the same setting.
					if (s3.startsWith("V3X")) {
						this.snapshotEncoding = "encoding=jpeg&width=240&height=320";
					}
					if (s3.startsWith("E770")) {
						this.snapshotEncoding = "encoding=jpeg&width=240&height=320";
						if (guard == 0) {
							break detect;
						}
					}
					// property is the video.snapshot.encodings value read at the start; without
					// it, snapshots are disabled.
					if (property == null) {
						this.allowSnapshot = false;
					}
					this.logUnknownDevice("MOTOROLA");
					if (guard == 0) {
						break detect;
					}
				}
				if (this.deviceModel.startsWith("SAMSUNG")) {
					final String s4 = this.deviceModel.substring("SAMSUNG".length(), this.deviceModel.length()).toUpperCase();
					// As with Sony Ericsson, the app quits before browsing only on a first run;
					// Z500 stops here with allowSnapshot unchanged.
					this.mustQuitBeforeBrowsing = this.isFirstRun;
					this.isSamsung = true;
					if (s4.startsWith("Z500")) {
						break detect;
					}
					if (property == null) {
						this.allowSnapshot = false;
					}
					this.logUnknownDevice("SAMSUNG");
					if (guard == 0) {
						break detect;
					}
				}
				// Any other manufacturer, or an empty model, keeps every default except that
				// allowSnapshot is cleared when no snapshot encodings are listed.
				if (property == null) {
					this.allowSnapshot = false;
				}
				this.logUnknownDevice("");
			}
			catch (Throwable t) {
				System.out.println("MyDevice: " + t);
				this.logUnknownDevice("");
			}
		}
		// Runs after every exit from detection, including the labelled breaks and the catch.
		this.computeUid();
	}

	// Reports a first run once per MIDlet version by creating a marker record store.
	private boolean checkFirstRun() {
		// The marker name includes the MIDlet version, so a new version reports a first run again.
		// Opening without create succeeds only if the marker exists. Otherwise the store is
		// created and true is returned even if creating it fails, and then the next start also
		// reports a first run.
		final String string = new StringBuffer().append("FirstRun").append(BarCodeDecoder.getSetting("MIDlet-Version")).toString();
		try {
			RecordStore.openRecordStore(string, false).closeRecordStore();
			return false;
		}
		catch (Throwable t) {
			try {
				RecordStore.openRecordStore(string, true).closeRecordStore();
			}
			catch (Throwable t2) {
				System.out.println("BarCodeDecoder.CheckFirstRun: " + t2);
			}
			System.out.println("Firstrun!!!!!!!!!!!!!!!");
			return true;
		}
	}

	private void logUnknownDevice(final String str) {
		System.out.println(new StringBuffer().append("*********************UNKNOWN DEVICE OF MANUFACTURER ").append(str).append("****************************").toString());
	}

	// Packs every group of up to three IMEI digits into two characters of a 32-symbol alphabet.
	private void computeUid() {
		final int guard = BarCodeDecoder.guard;
		System.out.println(new StringBuffer().append("imei=").append(this.imei).toString());
		// With no IMEI property value, generateImei supplies a stored or newly generated 15-digit
		// one.
		if (this.imei == null || this.imei.length() == 0) {
			this.generateImei();
		}
		this.uid = "";
		int n = 0;
		while (n < this.imei.length()) {
			String str = "";
			while (n < this.imei.length() && str.length() < 3) {
				final char digit = this.imei.charAt(n++);
				if (digit < '0' || digit > '9') {
					continue;
				}
				str = new StringBuffer().append(str).append(digit).toString();
				if (guard != 0) {
					break;
				}
			}
			// Example: the group "123" gives 123; (123 & 0x3E0) >> 5 is 3, symbol 'D', and 123 &
			// 0x1F is 27, symbol '1', so "D1" is appended. A group of at most three digits is at
			// most 999, below 1024, so ten bits always hold it; a 15-digit IMEI yields ten
			// characters.
			final int int1 = Integer.valueOf(str);
			this.uid = new StringBuffer().append(this.uid).append("ABCDEFGHIJKLMNOPQRSTUVWXYZ012345".charAt((int1 & 0x3E0) >> 5)).append("ABCDEFGHIJKLMNOPQRSTUVWXYZ012345".charAt(int1 & 0x1F)).toString();
			if (guard != 0) {
				break;
			}
		}
		System.out.println(new StringBuffer().append("uid=").append(this.uid).toString());
	}

	// Loads a stored pseudo-IMEI, or creates and stores a random 15-digit one.
	private void generateImei() {
		final int guard = BarCodeDecoder.guard;
		System.out.println("GenerateIMEI");
		this.imei = null;
		try {
			try {
				// Record 1 of the UID store holds the saved pseudo-IMEI; a missing store or record
				// is logged, and a new one is generated.
				RecordStore openRecordStore = RecordStore.openRecordStore("UID", false);
				try {
					this.imei = new String(openRecordStore.getRecord(1));
				}
				finally {
					openRecordStore.closeRecordStore();
				}
			}
			catch (Throwable t) {
				System.out.println("MyDevice.GenerateIMEI1: " + t);
			}
			if (this.imei == null) {
				try {
					// The absolute value of nextLong usually has more than 15 digits, so its first
					// 15 are kept; shorter values are left-padded with zeros, e.g. "42" becomes
					// thirteen zeros followed by "42".
					this.imei = String.valueOf(Math.abs(new Random(System.currentTimeMillis()).nextLong()));
					pad: {
						if (this.imei.length() > 15) {
							this.imei = this.imei.substring(0, 15);
							if (guard == 0) {
								break pad;
							}
						}
						while (this.imei.length() < 15) {
							this.imei = new StringBuffer().append("0").append(this.imei).toString();
							if (guard != 0) {
								break;
							}
						}
					}
					// The new value is stored so later starts reuse it and keep the same uid.
					final RecordStore openRecordStore2 = RecordStore.openRecordStore("UID", true);
					openRecordStore2.addRecord(this.imei.getBytes(), 0, this.imei.length());
					openRecordStore2.closeRecordStore();
				}
				catch (Throwable t2) {
					System.out.println("MyDevice.GenerateIMEI2: " + t2);
				}
			}
		}
		catch (Throwable t3) {
			System.out.println("MyDevice.GenerateIMEI3: " + t3);
		}
		System.out.println(new StringBuffer().append("imei=").append(this.imei).toString());
	}
}
