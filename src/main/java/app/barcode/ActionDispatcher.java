/*
 * Carries out the action for a decoded barcode: dispatch picks a branch by the model's toString
 * value, casts to the matching model class, and hands its fields to a helper that shows text,
 * dials, sends an SMS or email, saves a contact or opens a browser. The helpers report success as
 * a boolean, and dispatch turns false into a translated error and true into a confirmation or a
 * view refresh. Flags in BarCodeDecoder.session decide whether the app exits or refreshes around a
 * launch. The has* probes test whether an optional platform API class can be loaded.
 */
package app.barcode;

import barcode.model.BinBarCode;
import barcode.model.ContactBarCode;
import barcode.model.EmailBarCode;
import barcode.model.NumberBarCode;
import barcode.model.ParsedBarCode;
import barcode.model.SMSBarCode;
import barcode.model.ShortCodeBarCode;
import barcode.model.TextBarCode;
import barcode.model.URLBarCode;

public class ActionDispatcher
{
	/**
	 * Each branch compares the exact class-name string that toString returns, so a model whose
	 * toString gives anything else matches no branch and nothing happens. When
	 * BarCodeDecoder.guard is zero, each branch returns once handled, and a failed action shows
	 * its error and returns before any success message or refresh.
	 */
	public static void dispatch(final ParsedBarCode parsedBarCode) {
		final int guard = BarCodeDecoder.guard;
		final String string = parsedBarCode.toString();
		if (string.equals("BinBarCode")) {
			showBinary(((BinBarCode)parsedBarCode).content);
			if (guard == 0) {
				return;
			}
		}
		if (string.equals("TextBarCode")) {
			showText(((TextBarCode)parsedBarCode).text);
			if (guard == 0) {
				return;
			}
		}
		if (string.equals("NumberBarCode")) {
			if (!dialNumber(((NumberBarCode)parsedBarCode).number)) {
				BarCodeDecoder.showError(Language.translate("STR_ERROR_CAN_NOT_DIAL"));
				if (guard == 0) {
					return;
				}
			}
			// After a successful dial, the view refreshes only when canRefresh is set.
			if (!BarCodeDecoder.session.canRefresh) {
				return;
			}
			BarCodeDecoder.refresh();
			if (guard == 0) {
				return;
			}
		}
		if (string.equals("SMSBarCode")) {
			final SMSBarCode smsBarCode = (SMSBarCode)parsedBarCode;
			if (!sendSms(smsBarCode.number, smsBarCode.message)) {
				BarCodeDecoder.showError(Language.translate("STR_ERROR_CAN_NOT_SEND_SMS"));
				if (guard == 0) {
					return;
				}
			}
			BarCodeDecoder.showMessage(Language.translate("STR_DLG_SMS_SENT"));
			if (guard == 0) {
				return;
			}
		}
		if (string.equals("EmailBarCode")) {
			if (!sendEmail(((EmailBarCode)parsedBarCode).email)) {
				BarCodeDecoder.showError(Language.translate("STR_ERROR_CAN_NOT_SEND_EMAIL"));
				if (guard == 0) {
					return;
				}
			}
			BarCodeDecoder.showMessage(Language.translate("STR_DLG_EMAIL_SENT"));
			if (guard == 0) {
				return;
			}
		}
		if (string.equals("ContactBarCode")) {
			final ContactBarCode contactBarCode = (ContactBarCode)parsedBarCode;
			// The contact name goes in as both display name and name; addContact only logs the
			// first.
			if (!addContact(contactBarCode.name, contactBarCode.name, contactBarCode.tel, contactBarCode.email, contactBarCode.other)) {
				BarCodeDecoder.showError(Language.translate("STR_ERROR_CAN_NOT_ADD_CONTACT"));
				if (guard == 0) {
					return;
				}
			}
			BarCodeDecoder.showMessage(Language.translate("STR_DLG_CONTACT_ADDED"));
			if (guard == 0) {
				return;
			}
		}
		if (string.equals("URLBarCode")) {
			if (!openUrl(((URLBarCode)parsedBarCode).url)) {
				BarCodeDecoder.showError(Language.translate("STR_ERROR_CAN_NOT_OPEN_URL"));
				if (guard == 0) {
					return;
				}
			}
			// After a successful open the view is refreshed with no canRefresh check.
			BarCodeDecoder.refresh();
			if (guard == 0) {
				return;
			}
		}
		if (string.equals("ShortCodeBarCode")) {
			if (!openShortCode(((ShortCodeBarCode)parsedBarCode).shortCode)) {
				BarCodeDecoder.showError(Language.translate("STR_ERROR_CAN_NOT_EXECUTE_SHORTCODE"));
				if (guard == 0) {
					return;
				}
			}
			BarCodeDecoder.refresh();
		}
	}

	/**
	 * Returns false without trying to send when the messaging API class can't be loaded; otherwise
	 * SmsSender's result is returned.
	 */
	public static boolean sendSms(final String number, final String message) {
		System.out.println("Sms to:" + number + " message:" + message);
		if (!hasMessaging()) {
			return false;
		}
		return SmsSender.sendSms(number, message);
	}

	public static boolean openUrl(String url) {
		if (url.toLowerCase().indexOf("://") < 0) {
			url = new StringBuffer().append("http://").append(url).toString();
		}
		// The target is not opened directly: it becomes the last query parameter, url, of the
		// configured Urls.Browse address, after the client, platform, locale, uid and version
		// parameters.
		url = new StringBuffer().append(BarCodeDecoder.getSetting("Urls.Browse")).append("?client=").append(BarCodeDecoder.getSetting("General.Client")).append("&jplatform=").append(BarCodeDecoder.session.deviceModel).append("&lang=").append(BarCodeDecoder.session.locale).append("&id=").append(BarCodeDecoder.session.uid).append("&ver=").append(BarCodeDecoder.getSetting("MIDlet-Version")).append("&url=").append(url).toString();
		System.out.println(new StringBuffer().append("going to ").append(url).toString());
		// 0 means the launch failed. 1 exits only when mustQuitBeforeBrowsing is set, by falling into 2. 2
		// always exits. Any other value counts as success.
		switch (BarCodeDecoder.launchBrowser(url, BarCodeDecoder.session.mustQuitBeforeBrowsing)) {
			case 0: {
				return false;
			}
			case 1: {
				if (!BarCodeDecoder.session.mustQuitBeforeBrowsing) {
					break;
				}
			}
			case 2: {
				BarCodeDecoder.exitApp();
				if (BarCodeDecoder.guard != 0) {
					return false;
				}
				break;
			}
			default: {
				break;
			}
		}
		return true;
	}

	/**
	 * The whole number is lowercased first so a 'TEL:' prefix is recognised: 'TEL:555' is dialled
	 * as 'tel:555', and '555' also becomes 'tel:555'.
	 */
	public static boolean dialNumber(final String s) {
		final String lowerCase = s.toLowerCase();
		String string = lowerCase;
		if (!lowerCase.startsWith("tel:")) {
			string = new StringBuffer().append("tel:").append(string).toString();
		}
		// Same result codes as the browser launch, but 1 and 2 set exitPending instead of exiting.
		switch (BarCodeDecoder.dial(string, BarCodeDecoder.session.mustQuitAfterDialing)) {
			case 0: {
				return false;
			}
			case 1: {
				if (!BarCodeDecoder.session.mustQuitAfterDialing) {
					break;
				}
			}
			case 2: {
				BarCodeDecoder.exitPending = true;
				if (BarCodeDecoder.guard != 0) {
					return false;
				}
				break;
			}
			default: {
				break;
			}
		}
		return true;
	}

	/**
	 * Chooses a base URL in three tiers, then opens the browser on it with the session parameters
	 * and the code in the query. First tier: settings ShortCodes.Prefix0, Prefix1 and so on are
	 * read until one is empty, so they must be numbered from 0 without gaps, and getSetting must
	 * return an empty string rather than null for a missing key. The first prefix the code starts
	 * with selects ShortCodes.Url.
	 */
	public static boolean openShortCode(final String s) {
		final int guard = BarCodeDecoder.guard;
		int n = 0;
		String setting = null;
		while (true) {
			final String setting2 = BarCodeDecoder.getSetting(new StringBuffer().append("ShortCodes.Prefix").append(n).toString());
			if (setting2.length() == 0) {
				break;
			}
			if (s.startsWith(setting2)) {
				setting = BarCodeDecoder.getSetting("ShortCodes.Url");
				break;
			}
			++n;
		}
		// Second tier, tried only when Urls.ShortCodePrefix or Urls.ShortCodeSuffix is set: the
		// last character of the code is a marker that fixes how many characters before it form the
		// code, and prefix + those characters + suffix is the URL. The markers differ, so at most
		// one extractCode call can match.
		if (setting == null) {
			final String setting3 = BarCodeDecoder.getSetting("Urls.ShortCodePrefix");
			final String setting4 = BarCodeDecoder.getSetting("Urls.ShortCodeSuffix");
			if (setting3.length() > 0 || setting4.length() > 0) {
				String s2 = null;
				if (s2 == null) {
					s2 = extractCode(s, '1', 2);
				}
				if (s2 == null) {
					s2 = extractCode(s, '3', 3);
				}
				if (s2 == null) {
					s2 = extractCode(s, '5', 4);
				}
				if (s2 == null) {
					s2 = extractCode(s, '7', 6);
				}
				if (s2 == null) {
					s2 = extractCode(s, '9', 9);
				}
				if (s2 != null) {
					setting = new StringBuffer().append(setting3).append(s2).append(setting4).toString();
				}
			}
		}
		// Third tier: the fixed Urls.ShortCode address, also used when the second tier is
		// configured but no marker matched.
		if (setting == null) {
			setting = BarCodeDecoder.getSetting("Urls.ShortCode");
		}
		System.out.println(new StringBuffer().append("url=").append(setting).toString());
		String string = "";
		// The md5 parameter is added only when blankValue returns a non-empty string for this
		// code.
		final String blankValue = BarCodeDecoder.blankValue(s);
		if (blankValue.length() > 0) {
			string = new StringBuffer().append("&md5=").append(blankValue).toString();
		}
		final String string2 = new StringBuffer().append(setting).append("?client=").append(BarCodeDecoder.getSetting("General.Client")).append("&jplatform=").append(BarCodeDecoder.session.deviceModel).append("&lang=").append(BarCodeDecoder.session.locale).append("&id=").append(BarCodeDecoder.session.uid).append("&ver=").append(BarCodeDecoder.getSetting("MIDlet-Version")).append("&code=").append(s).append(string).toString();
		System.out.println(new StringBuffer().append("shortcode to ").append(string2).toString());
		final int launchBrowser = BarCodeDecoder.launchBrowser(string2, BarCodeDecoder.session.mustQuitBeforeBrowsing);
		System.out.println(new StringBuffer().append("res=").append(launchBrowser).toString());
		// Result 1 returns true at once unless mustQuitBeforeBrowsing is set, in which case it
		// falls into 2 and exits the app.
		switch (launchBrowser) {
			case 0: {
				return false;
			}
			case 1: {
				if (!BarCodeDecoder.session.mustQuitBeforeBrowsing) {
					return true;
				}
			}
			case 2: {
				BarCodeDecoder.exitApp();
				if (guard == 0) {
					return true;
				}
				ParsedBarCode.parseHits = ParsedBarCode.parseHits + 1;
				return false;
			}
			default: {
				return true;
			}
		}
	}

	// Takes the n characters in front of the last one when the last one is the given marker.
	private static String extractCode(final String s, final char c, final int n) {
		// Example: s = "4567891", marker '1', n = 2: n2 = 6, charAt(6) is '1', and substring(4, 6)
		// gives "89". Strings shorter than n + 1 characters return null.
		final int n2 = s.length() - 1;
		if (n2 < n) {
			return null;
		}
		if (c != s.charAt(n2)) {
			return null;
		}
		return s.substring(n2 - n, n2);
	}

	public static void showText(final String s) {
		BarCodeDecoder.showResultOrHistory(s);
	}

	public static void showBinary(final String s) {
		BarCodeDecoder.showHistoryFor(s);
	}

	/**
	 * The displayName is only logged; ContactSaver receives the other four fields.
	 */
	public static boolean addContact(final String displayName, final String name, final String phone, final String email, final String note) {
		System.out.println(new StringBuffer().append("Adding contact ").append(displayName).toString());
		if (!hasPim()) {
			return false;
		}
		return ContactSaver.addContact(name, phone, email, note);
	}

	public static boolean sendEmail(final String s) {
		return BarCodeDecoder.sendMail(s);
	}

	/**
	 * Each has* probe only checks that the named class loads; any Throwable, including a
	 * missing-class error, makes it return false.
	 */
	public static boolean hasVideoControl() {
		try {
			Class.forName("javax.microedition.media.control.VideoControl");
			return true;
		}
		catch (Throwable t) {
			return false;
		}
	}

	public static boolean hasMessaging() {
		try {
			Class.forName("javax.wireless.messaging.MessageConnection");
			return true;
		}
		catch (Throwable t) {
			return false;
		}
	}

	public static boolean hasPim() {
		try {
			Class.forName("javax.microedition.pim.PIM");
			return true;
		}
		catch (Throwable t) {
			return false;
		}
	}

	public static boolean hasCameraFocus() {
		try {
			Class.forName("javax.microedition.amms.control.camera.FocusControl");
			return true;
		}
		catch (Throwable t) {
			return false;
		}
	}
}
