/*
 * Turns a decoded bar code string into an ordered array of typed results, such as contacts, URLs,
 * mail addresses, SMS, phone numbers, short codes, text and raw content, and is the base class
 * that holds each result's content. parse builds a StringCursor over the string, and parseAll asks
 * parseAny for one match in the current range. Each type parser searches the range between the
 * cursor's position and length for its own marker and, on a match, narrows the cursor to the span
 * it used. parseAll then parses the text before and after that span recursively and joins all
 * results in text order.
 */
package barcode.model;

import app.barcode.BarCodeDecoder;

public class ParsedBarCode
{
	public static int parseHits = 0;

	public ParsedBarCode(String theContent)
	{
		content = theContent;
	}

	/*
	 * returns index of prefix (ignoring case) if found, -1 if not
	 * set searchUntilEnd to true if you want to search on past the first position
	 */
	static int findIgnoreCase(StringCursor cursor, String prefix, boolean searchUntilEnd)
	{
		// Tries each start from position while the prefix still fits before length; callers treat
		// any result below position, including -1, as not found. Example: with text "xURL:a" and
		// position 0, "url:" is found at 1 when searching on, but gives -1 with searchUntilEnd
		// false, because only index 0 is tried.
		for (int index = cursor.position; index <= (cursor.length - prefix.length()); index++)
		{
			String str = prefix.toLowerCase();
			if (str.equalsIgnoreCase(cursor.text.substring(index, index + str.length())))
				return index;
			else if (!searchUntilEnd)
				break;
		}
		return -1;
	}

	/** returns true if the cursor's text is all digits (up to 25), else false */
	public static boolean isDigits(StringCursor cursor)
	{
		// Only the range from position to length is checked, and only ASCII '0' to '9' count. An
		// empty range, or one over 25 characters, fails before any character is read, so "123"
		// passes and 26 digits do not.
		int length = cursor.length - cursor.position;
		if (length <= 0 || length > 25)
			return false;
		for (int index = cursor.position; index < cursor.length; index++)
		{
			if (cursor.text.charAt(index) >= '0' && cursor.text.charAt(index) <= '9')
				;
			else
				return false;
		}
		return true;
	}

	static boolean isNonEmpty(StringCursor cursor)
	{
		// The result depends only on the range holding at least one character; whitespace counts
		// here, and parseText trims it afterwards.
		int length = cursor.length - cursor.position;
		if (length <= 0)
			return false;
		for (int index = cursor.position; index < cursor.length; index++)
		{
			char c = cursor.text.charAt(index);
		}
		return true;
	}

	static boolean isUrlChar(char c, boolean localpart)
	{
		// Letters, digits, '-', '_' and '.' are accepted everywhere; the extra symbols are
		// accepted only when localpart is true, which parseEmailAddress uses for the part before
		// '@' but not for the domain.
		if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '-' || c == '_' || c == '.')
			return true;
		else if (!localpart)
			return false;
		else
			return c == ',' || c == '!' || c == '#' || c == '$' || c == '%' || c == '&' || c == '\'' || c == '*'
					|| c == '+' || c == '/' || c == '=' || c == '?' || c == '^' || c == '`' || c == '{' || c == '|'
					|| c == '}' || c == '~';
	}

	static boolean isPhoneChar(char c)
	{
		// parseTel ends a number at the first character that fails this test, so a blank or a '-'
		// cuts it.
		return c >= '0' && c <= '9' || c == '+' || c == '#' || c == '*' || c == 'P' || c == 'p' || c == 'T' || c == 't'
				|| c == 'W' || c == 'w';
	}

	/** parse for a short code */
	static ShortCodeBarCode parseShortCode(StringCursor cursor)
	{
		// Matches only when the whole range is 1 to 25 digits. The cursor is left as it is, so
		// parseAll finds nothing before or after it, and the digits serve as both content and
		// code.
		if (!isDigits(cursor))
			return null;
		String str = cursor.text.substring(cursor.position, cursor.length);
		return new ShortCodeBarCode(str, str);
	}

	/** parse for a url */
	static URLBarCode parseUrl(StringCursor cursor)
	{
		String str = "";
		String str2 = "";
		if (str.length() == 0)
		{
			int i;
			// An "urlto:" anywhere in the range is used first. Only line breaks are skipped after
			// it, and the value runs to the end of that line, so it may contain blanks.
			if ((i = findIgnoreCase(cursor, "urlto:", true)) >= cursor.position)
			{
				int j;
				for (j = i + "urlto:".length(); j < cursor.length
						&& (cursor.text.charAt(j) == '\r' || cursor.text.charAt(j) == '\n'); j++)
					;
				int k;
				for (k = j; k < cursor.length && (cursor.text.charAt(k) != '\r' && cursor.text.charAt(k) != '\n'); k++)
					;
				if (k > j)
				{
					String str3 = cursor.text.substring(j, k);
					// the part before the first ':' is the title, the rest is the url
					int i1 = str3.indexOf(":") + j;
					if (i1 < j)
						i1 = k;
					else
						str2 = cursor.text.substring(j, i1);
					if (i1 < k)
						str = cursor.text.substring(i1 + 1, k);
					else
						str = str3;
					// The cursor is narrowed to run from the prefix to the line end; parseAll uses
					// this span to split off the text before and after it.
					cursor.position = i;
					cursor.length = k;
				}
			}
		}
		if (str.length() == 0)
		{

			int l;
			// Tried only when "urlto:" gave nothing. After "url:", blanks are skipped and the URL
			// runs to the next blank, with no title.
			if ((l = findIgnoreCase(cursor, "url:", true)) >= cursor.position)
			{
				int i2;
				for (i2 = l + "url:".length(); i2 < cursor.length
						&& (cursor.text.charAt(i2) == ' ' || cursor.text.charAt(i2) == '\t'
								|| cursor.text.charAt(i2) == '\r' || cursor.text.charAt(i2) == '\n'); i2++)
					;
				int j2;
				for (j2 = i2; j2 < cursor.length && (cursor.text.charAt(j2) != ' ' && cursor.text.charAt(j2) != '\t'
						&& cursor.text.charAt(j2) != '\r' && cursor.text.charAt(j2) != '\n'); j2++)
					;
				if (j2 > i2)
				{
					str = cursor.text.substring(i2, j2);
					cursor.position = l;
					cursor.length = j2;
				}
			}
		}
		if (str.length() == 0)
		{
			return null;
		} else
		{
			// The content is the whole matched span, prefix included, not just the URL.
			String s = cursor.text.substring(cursor.position, cursor.length);
			return new URLBarCode(s, str2, str);
		}
	}

	/** parse for an http url */
	static URLBarCode parseHttpUrl(StringCursor cursor)
	{
		StringCursor wwwCursor = new StringCursor();
		wwwCursor.text = cursor.text;
		wwwCursor.position = cursor.position;
		wwwCursor.length = cursor.length;
		String str = "";
		String str1 = "";
		if (str.length() == 0)
		{

			int i;
			if ((i = findIgnoreCase(cursor, "http://", true)) >= cursor.position)
			{
				int j;
				for (j = i + "http://".length(); j < cursor.length
						&& (cursor.text.charAt(j) == ' ' || cursor.text.charAt(j) == '\t'
								|| cursor.text.charAt(j) == '\r' || cursor.text.charAt(j) == '\n'); j++)
					;

				int k;
				for (k = j; k < cursor.length && (cursor.text.charAt(k) != ' ' && cursor.text.charAt(k) != '\t'
						&& cursor.text.charAt(k) != '\r' && cursor.text.charAt(k) != '\n'); k++)
					;
				if (k > j)
				{
					str = cursor.text.substring(j, k);
					cursor.position = i;
					cursor.length = k;
				}
			}
		}
		if (str.length() == 0)
		{

			int l;
			if ((l = findIgnoreCase(cursor, "https://", true)) >= cursor.position)
			{
				int i1;
				for (i1 = l + "https://".length(); i1 < cursor.length
						&& (cursor.text.charAt(i1) == ' ' || cursor.text.charAt(i1) == '\t'
								|| cursor.text.charAt(i1) == '\r' || cursor.text.charAt(i1) == '\n'); i1++)
					;
				int j1;
				for (j1 = i1; j1 < cursor.length && (cursor.text.charAt(j1) != ' ' && cursor.text.charAt(j1) != '\t'
						&& cursor.text.charAt(j1) != '\r' && cursor.text.charAt(j1) != '\n'); j1++)
					;
				if (j1 > i1)
				{
					// the scheme stays, so that the link opens as https
					str = "https://" + cursor.text.substring(i1, j1);
					cursor.position = l;
					cursor.length = j1;
				}
			}
		}
		do
		{
			if (str.length() != 0)
				break;
			int k1;
			if ((k1 = findIgnoreCase(wwwCursor, "www.", true)) < wwwCursor.position)
				break;
			if (k1 != wwwCursor.position && wwwCursor.text.charAt(k1 - 1) != ' '
					&& wwwCursor.text.charAt(k1 - 1) != '\t' && wwwCursor.text.charAt(k1 - 1) != '\r'
					&& wwwCursor.text.charAt(k1 - 1) != '\n' && wwwCursor.text.charAt(k1 - 1) != ':'
					&& wwwCursor.text.charAt(k1 - 1) != '(' && wwwCursor.text.charAt(k1 - 1) != ')'
					&& wwwCursor.text.charAt(k1 - 1) != '['
					&& wwwCursor.text.charAt(k1 - 1) != ']'
					&& wwwCursor.text.charAt(k1 - 1) != '{'
					&& wwwCursor.text.charAt(k1 - 1) != '}'
					&& wwwCursor.text.charAt(k1 - 1) != '<' && wwwCursor.text.charAt(k1 - 1) != '>')
			{
				wwwCursor.position = k1 + "www.".length();
				continue;
			}
			int l1;
			for (l1 = k1; l1 < wwwCursor.length && (wwwCursor.text.charAt(l1) != ' '
					&& wwwCursor.text.charAt(l1) != '\t' && wwwCursor.text.charAt(l1) != '\r'
					&& wwwCursor.text.charAt(l1) != '\n' && wwwCursor.text.charAt(l1) != ':'
					&& wwwCursor.text.charAt(l1) != '<' && wwwCursor.text.charAt(l1) != '>'
					&& wwwCursor.text.charAt(l1) != '(' && wwwCursor.text.charAt(l1) != ')'
					&& wwwCursor.text.charAt(l1) != '[' && wwwCursor.text.charAt(l1) != ']'
					&& wwwCursor.text.charAt(l1) != '{' && wwwCursor.text.charAt(l1) != '}'); l1++)
				;
			if (l1 > k1 + "www.".length())
			{
				str = wwwCursor.text.substring(k1, l1);
				cursor.position = k1;
				cursor.length = l1;
				break;
			}
			wwwCursor.position = k1 + "www.".length();
		} while (true);
		if (str.length() == 0)
		{
			return null;
		} else
		{
			String s1 = cursor.text.substring(cursor.position, cursor.length);
			return new URLBarCode(s1, str1, str);
		}
	}

	/** parse for a CONTACT */
	static ContactBarCode parseContact(StringCursor cursor)
	{
		int i;
		// A contact needs "begin:vcard" followed later by "end:vcard"; if either is missing, there
		// is no match.
		if ((i = findIgnoreCase(cursor, "begin:vcard", true)) < cursor.position)
			return null;
		int j;
		// The end marker is searched from the begin marker on.
		StringCursor endCursor = new StringCursor(cursor);
		endCursor.position = i;
		// Any result below i, including -1, means there is no end marker after the begin marker.
		if ((j = findIgnoreCase(endCursor, "end:vcard", true)) < i)
			return null;
		// The content block runs from the begin marker through the end marker. Field searches
		// start just after the begin marker, so the marker itself is never read as a field.
		String str = cursor.text.substring(i, j + "end:vcard".length());
		StringCursor vcardCursor = new StringCursor();
		vcardCursor.text = str;
		vcardCursor.position = "begin:vcard".length();
		vcardCursor.length = str.length();
		String str1 = "";
		int k;
		// Each field takes its first case-insensitive match in the block and runs to the end of
		// that line. A missing or empty field stays "". The name is matched at a line start only,
		// so that "VERSION:" does not pass for it.
		if ((k = findIgnoreCase(vcardCursor, "\nn:", true)) >= vcardCursor.position)
		{
			int l;
			for (l = k + "\nn:".length(); l < vcardCursor.length
					&& (vcardCursor.text.charAt(l) != '\r' && vcardCursor.text.charAt(l) != '\n'); l++)
				;
			if (l > k + "\nn:".length())
				str1 = vcardCursor.text.substring(k + "\nn:".length(), l);
		}
		String str2 = "";
		int i1;
		if ((i1 = findIgnoreCase(vcardCursor, "tel:", true)) >= vcardCursor.position)
		{
			int j1;
			for (j1 = i1 + "tel:".length(); j1 < vcardCursor.length
					&& (vcardCursor.text.charAt(j1) != '\r' && vcardCursor.text.charAt(j1) != '\n'); j1++)
				;
			if (j1 > i1 + "tel:".length())
				str2 = vcardCursor.text.substring(i1 + "tel:".length(), j1);
		}
		String str3 = "";
		int k1;
		if ((k1 = findIgnoreCase(vcardCursor, "email:", true)) >= vcardCursor.position)
		{
			int l1;
			for (l1 = k1 + "email:".length(); l1 < vcardCursor.length
					&& (vcardCursor.text.charAt(l1) != '\r' && vcardCursor.text.charAt(l1) != '\n'); l1++)
				;
			if (l1 > k1 + "email:".length())
				str3 = vcardCursor.text.substring(k1 + "email:".length(), l1);
		}
		String str4 = "";
		int i2;
		if ((i2 = findIgnoreCase(vcardCursor, "note:", true)) >= vcardCursor.position)
		{
			int j2;
			for (j2 = i2 + "note:".length(); j2 < vcardCursor.length
					&& (vcardCursor.text.charAt(j2) != '\r' && vcardCursor.text.charAt(j2) != '\n'); j2++)
				;
			if (j2 > i2 + "note:".length())
				str4 = vcardCursor.text.substring(i2 + "note:".length(), j2);
		}
		// The caller's cursor is narrowed to the whole block, so parseAll parses the text around
		// it separately.
		cursor.position = i;
		cursor.length = j + "end:vcard".length();
		return new ContactBarCode(str, str1, str2, str3, str4);
	}

	/** parse for an EMAIL */
	static EmailBarCode parseEmail(StringCursor cursor)
	{
		String str = "";
		if (str.length() == 0)
		{

			int i;
			// Prefixes are tried in the order emailto:, email:, mailto:, mail:, because "mailto:"
			// occurs inside "emailto:" and "mail:" inside "email:". For example, trying "mail:"
			// first on "EMAIL:a@b" would start the span at index 1 and leave "E" outside it.
			if ((i = findIgnoreCase(cursor, "emailto:", true)) >= cursor.position)
			{
				int j;
				// For every prefix, blanks after it are skipped and the address runs to the next
				// blank; the address is not checked for an '@'.
				for (j = i + "emailto:".length(); j < cursor.length
						&& (cursor.text.charAt(j) == ' ' || cursor.text.charAt(j) == '\t'
								|| cursor.text.charAt(j) == '\r' || cursor.text.charAt(j) == '\n'); j++)
					;

				int k;
				for (k = j; k < cursor.length && (cursor.text.charAt(k) != ' ' && cursor.text.charAt(k) != '\t'
						&& cursor.text.charAt(k) != '\r' && cursor.text.charAt(k) != '\n'); k++)
					;
				if (k > j)
				{
					str = cursor.text.substring(j, k);
					cursor.position = i;
					cursor.length = k;
				}
			}
		}
		if (str.length() == 0)
		{

			int l;
			if ((l = findIgnoreCase(cursor, "email:", true)) >= cursor.position)
			{
				int i1;
				for (i1 = l + "email:".length(); i1 < cursor.length
						&& (cursor.text.charAt(i1) == ' ' || cursor.text.charAt(i1) == '\t'
								|| cursor.text.charAt(i1) == '\r' || cursor.text.charAt(i1) == '\n'); i1++)
					;
				int j1;
				for (j1 = i1; j1 < cursor.length && (cursor.text.charAt(j1) != ' ' && cursor.text.charAt(j1) != '\t'
						&& cursor.text.charAt(j1) != '\r' && cursor.text.charAt(j1) != '\n'); j1++)
					;
				if (j1 > i1)
				{
					str = cursor.text.substring(i1, j1);
					cursor.position = l;
					cursor.length = j1;
				}
			}
		}
		if (str.length() == 0)
		{

			int k1;
			if ((k1 = findIgnoreCase(cursor, "mailto:", true)) >= cursor.position)
			{
				int l1;
				for (l1 = k1 + "mailto:".length(); l1 < cursor.length
						&& (cursor.text.charAt(l1) == ' ' || cursor.text.charAt(l1) == '\t'
								|| cursor.text.charAt(l1) == '\r' || cursor.text.charAt(l1) == '\n'); l1++)
					;
				int i2;
				for (i2 = l1; i2 < cursor.length && (cursor.text.charAt(i2) != ' ' && cursor.text.charAt(i2) != '\t'
						&& cursor.text.charAt(i2) != '\r' && cursor.text.charAt(i2) != '\n'); i2++)
					;
				if (i2 > l1)
				{
					str = cursor.text.substring(l1, i2);
					cursor.position = k1;
					cursor.length = i2;
				}
			}
		}
		if (str.length() == 0)
		{

			int j2;
			if ((j2 = findIgnoreCase(cursor, "mail:", true)) >= cursor.position)
			{
				int k2;
				for (k2 = j2 + "mail:".length(); k2 < cursor.length
						&& (cursor.text.charAt(k2) == ' ' || cursor.text.charAt(k2) == '\t'
								|| cursor.text.charAt(k2) == '\r' || cursor.text.charAt(k2) == '\n'); k2++)
					;
				int l2;
				for (l2 = k2; l2 < cursor.length && (cursor.text.charAt(l2) != ' ' && cursor.text.charAt(l2) != '\t'
						&& cursor.text.charAt(l2) != '\r' && cursor.text.charAt(l2) != '\n'); l2++)
					;
				if (l2 > k2)
				{
					str = cursor.text.substring(k2, l2);
					cursor.position = j2;
					cursor.length = l2;
				}
			}
		}
		if (str.length() == 0)
		{
			return null;
		} else
		{
			// The content is the matched span, prefix included; the address alone goes into the
			// email field.
			String s = cursor.text.substring(cursor.position, cursor.length);
			return new EmailBarCode(s, str);
		}
	}

	/** parse for an EMAIL ADDRESS */
	static EmailBarCode parseEmailAddress(StringCursor cursor)
	{
		StringCursor searchCursor = new StringCursor();
		searchCursor.text = cursor.text;
		searchCursor.position = cursor.position;
		searchCursor.length = cursor.length;
		String str = "";
		// Each '@' in the range is tried in turn until one gives a valid address; a rejected '@'
		// moves the search just past it.
		while (str.length() == 0)
		{
			int i;
			if ((i = findIgnoreCase(searchCursor, "@", true)) < searchCursor.position)
				break;
			int j;
			// Walks back from the '@' over local-part characters, never past the start of the
			// search range.
			for (j = i; j > searchCursor.position
					&& isUrlChar(searchCursor.text.charAt(j - 1), true); j--)
				;
			// a quoted local part
			if (j == i && j > searchCursor.position && searchCursor.text.charAt(j - 1) == '"')
			{
				// When no plain character comes before the '@' but a '"' does, the local part
				// reaches back to the last earlier '"' in the range, with both quotes kept. If
				// there is no earlier quote, the local part stays empty and is rejected below.
				int k = searchCursor.text.substring(searchCursor.position, j - 1).lastIndexOf('"');
				if (k >= 0)
					j = searchCursor.position + k;
			}
			int l;
			// The domain takes only letters, digits, '-', '_' and '.', so it ends at the first
			// other character.
			for (l = i + 1; l < searchCursor.length && isUrlChar(searchCursor.text.charAt(l), false); l++)
				;
			String str1 = searchCursor.text.substring(j, i);
			String str2 = searchCursor.text.substring(i + 1, l);
			if (str1.length() > 0 && str1.length() <= 64 && !str1.startsWith(".") && !str1.endsWith(".")
					&& str2.length() > 0 && str2.length() <= 255 && !str2.startsWith(".") && !str2.endsWith("."))
			{
				str = (new StringBuffer()).append(str1).append("@").append(str2).toString();
				// The caller's cursor is narrowed to the address span, quotes included, leaving
				// text on either side for parseAll.
				cursor.position = j;
				cursor.length = l;
			} else
				searchCursor.position = i + "@".length();
		}

		if (str.length() == 0)
			return null;
		else
		{
			String s = cursor.text.substring(cursor.position, cursor.length);
			return new EmailBarCode(s, str);
		}
	}

	/** parse for an SMS */
	static SMSBarCode parseSms(StringCursor cursor)
	{
		String str = "";
		String str1 = "";
		if (str.length() == 0)
		{

			int i;
			if ((i = findIgnoreCase(cursor, "smsto:", true)) >= cursor.position)
			{
				int j;
				for (j = i + "smsto:".length(); j < cursor.length
						&& (cursor.text.charAt(j) == ' ' || cursor.text.charAt(j) == '\t'
								|| cursor.text.charAt(j) == '\r' || cursor.text.charAt(j) == '\n'); j++)
					;

				int k;
				// The number is everything after the skipped blanks up to the first ':' or ';'.
				// The message runs from that separator to the next ';'.
				for (k = j; k < cursor.length
						&& (cursor.text.charAt(k) != ':' && cursor.text.charAt(k) != ';'); k++)
					;
				int l;
				for (l = k + 1; l < cursor.length && cursor.text.charAt(l) != ';'; l++)
					;
				if (k > j)
				{
					str = cursor.text.substring(j, k);
					// With a closing ';', the span includes it. With a separator but no closing
					// ';', the message runs to the end of the range. With no separator, the number
					// takes the rest and the message stays "". Example: "SMSTO:123:hi;rest" gives
					// number "123", message "hi" and the span 0 to 13, leaving "rest" for
					// parseAll.
					if (l < cursor.length)
					{
						str1 = cursor.text.substring(k + 1, l);
						cursor.length = l + 1;
					} else if (k < cursor.length)
					{
						str1 = cursor.text.substring(k + 1, l);
						cursor.length = l;
					}
					cursor.position = i;
				}
			}
		}
		if (str.length() == 0)
		{
			return null;
		} else
		{
			String s = cursor.text.substring(cursor.position, cursor.length);
			return new SMSBarCode(s, str, str1);
		}
	}

	/** parse for a NUMBER */
	static NumberBarCode parseTel(StringCursor cursor)
	{
		String str = "";
		if (str.length() == 0)
		{
			int i;
			// "telto:" is tried before "tel:". After either, blanks are skipped and the number
			// runs over phone characters only, so "tel:+1 555" yields "+1" and leaves " 555" after
			// the span.
			if ((i = findIgnoreCase(cursor, "telto:", true)) >= cursor.position)
			{
				int j;
				for (j = i + "telto:".length(); j < cursor.length
						&& (cursor.text.charAt(j) == ' ' || cursor.text.charAt(j) == '\t'
								|| cursor.text.charAt(j) == '\r' || cursor.text.charAt(j) == '\n'); j++)
					;

				int k;
				for (k = j; k < cursor.length && isPhoneChar(cursor.text.charAt(k)); k++)
					;
				if (k > j)
				{
					str = cursor.text.substring(j, k);
					cursor.position = i;
					cursor.length = k;
				}
			}
		}
		if (str.length() == 0)
		{

			int l;
			// This also runs when "telto:" was found but no phone character followed it.
			if ((l = findIgnoreCase(cursor, "tel:", true)) >= cursor.position)
			{
				int i1;
				for (i1 = l + "tel:".length(); i1 < cursor.length
						&& (cursor.text.charAt(i1) == ' ' || cursor.text.charAt(i1) == '\t'
								|| cursor.text.charAt(i1) == '\r' || cursor.text.charAt(i1) == '\n'); i1++)
					;
				int j1;
				for (j1 = i1; j1 < cursor.length && isPhoneChar(cursor.text.charAt(j1)); j1++)
					;
				if (j1 > i1)
				{
					str = cursor.text.substring(i1, j1);
					cursor.position = l;
					cursor.length = j1;
				}
			}
		}
		if (str.length() == 0)
		{
			return null;
		} else
		{
			String s = cursor.text.substring(cursor.position, cursor.length);
			return new NumberBarCode(s, str);
		}
	}

	/** parse for TEXT */
	static TextBarCode parseText(StringCursor cursor)
	{
		if (!isNonEmpty(cursor))
			return null;
		String str = "";
		int i;
		// Leading and trailing blanks are found by index. The returned text is trimmed, but on
		// success the cursor is not narrowed, so the content keeps the blanks and parseAll sees
		// nothing before or after.
		for (i = cursor.position; i < cursor.length
				&& (cursor.text.charAt(i) == ' ' || cursor.text.charAt(i) == '\t' || cursor.text.charAt(i) == '\r'
						|| cursor.text.charAt(i) == '\n'); i++)
			;
		int j;
		for (j = cursor.length; j > i
				&& (cursor.text.charAt(j - 1) == ' ' || cursor.text.charAt(j - 1) == '\t'
						|| cursor.text.charAt(j - 1) == '\r' || cursor.text.charAt(j - 1) == '\n'); j--)
			;
		if (j > i)
		{
			str = cursor.text.substring(i, j);
		} else
		{
			// For a range of only blanks, the cursor collapses to an empty range. parseAny passes
			// the same cursor to parseBin next, which then returns null as well.
			cursor.position = i;
			cursor.length = j;
		}
		if (str.length() == 0)
			return null;
		else
		{
			String s = cursor.text.substring(cursor.position, cursor.length);
			return new TextBarCode(s, str);
		}
	}

	/** parse for BIN */
	static BinBarCode parseBin(StringCursor cursor)
	{
		// Any non-empty range matches as it is, and the cursor is not narrowed.
		if (cursor.position < cursor.length)
		{
			String str = cursor.text.substring(cursor.position, cursor.length);
			return new BinBarCode(str);
		} else
		{
			return null;
		}
	}

	/** parses the cursor's text for a bar code, returns null if it doesn't contain a bar code */
	static ParsedBarCode parseAny(StringCursor cursor)
	{
		// Parsers are tried in a fixed order, and the first non-null result wins even if a later
		// parser would match earlier in the text. With URL and number decoding on, "tel:123 url:x"
		// yields the URL, and parseAll then handles "tel:123 " as the text before it.
		ParsedBarCode found = null;
		// Each parser runs only if its setting is enabled through BarCodeDecoder.isYes. The
		// whole-range digit check comes first, then the prefixed forms, then bare web and mail
		// addresses, and text and raw content come last as catch-alls.
		if (found == null && BarCodeDecoder.isYes("Setup.DecodeShortCode"))
			found = parseShortCode(cursor);
		if (found == null && BarCodeDecoder.isYes("Setup.DecodeContact"))
			found = parseContact(cursor);
		if (found == null && BarCodeDecoder.isYes("Setup.DecodeURL"))
			found = parseUrl(cursor);
		if (found == null && BarCodeDecoder.isYes("Setup.DecodeEmail"))
			found = parseEmail(cursor);
		if (found == null && BarCodeDecoder.isYes("Setup.DecodeSMS"))
			found = parseSms(cursor);
		if (found == null && BarCodeDecoder.isYes("Setup.DecodeNumber"))
			found = parseTel(cursor);
		if (found == null && BarCodeDecoder.isYes("Setup.DecodeURL"))
			found = parseHttpUrl(cursor);
		if (found == null && BarCodeDecoder.isYes("Setup.DecodeEmail"))
			found = parseEmailAddress(cursor);
		if (found == null && BarCodeDecoder.isYes("Setup.DecodeText"))
			found = parseText(cursor);
		if (found == null && BarCodeDecoder.isYes("Setup.DecodeBin"))
			found = parseBin(cursor);
		ParsedBarCode result = found;
		if (parseHits != 0)
			URLBarCode.counter++;
		return result;
	}

	/**
	 * parses the cursor's text for bar codes, also before and after the first one found, returns null if it
	 * doesn't contain a bar code
	 */
	static ParsedBarCode[] parseAll(StringCursor cursor, int index)
	{
		ParsedBarCode found = null;
		ParsedBarCode[] before = null;
		ParsedBarCode[] after = null;
		ParsedBarCode[] all = null;
		// parseAny works on a copy, so the caller's range stays intact for splitting; after a
		// match, the copy holds the matched span.
		StringCursor foundCursor = new StringCursor(cursor);
		if ((found = parseAny(foundCursor)) == null)
			return null;
		// The text before the span, from the range start to the span start, is parsed recursively,
		// and so is the text after it below. Example: "Call tel:555 now" with number and text
		// decoding on gives the span 5 to 12, then "Call " and " now" become text, so the result
		// is text, number, text.
		if (foundCursor.position > cursor.position)
		{
			StringCursor beforeCursor = new StringCursor(cursor);
			beforeCursor.length = foundCursor.position;
			before = parseAll(beforeCursor, index + 1);
		}
		if (foundCursor.length < cursor.length)
		{
			StringCursor afterCursor = new StringCursor(cursor);
			afterCursor.position = foundCursor.length;
			after = parseAll(afterCursor, index + 1);
		}
		// The array holds the results before the match, then the match, then the results after it,
		// keeping text order; a side where nothing was found adds no entries.
		int i = 0;
		int j = 1;
		if (before != null)
			j += before.length;
		if (after != null)
			j += after.length;
		all = new ParsedBarCode[j];
		if (before != null)
		{
			for (int k = 0; k < before.length; k++)
				all[i++] = before[k];

		}
		all[i++] = found;
		if (after != null)
		{
			for (int l = 0; l < after.length; l++)
				all[i++] = after[l];

		}
		return all;
	}

	/** parses a string for bar codes, returns null if it doesn't contain a bar code or if parsing failed */
	public static ParsedBarCode[] parse(String str)
	{
		ParsedBarCode[] barcodes = null;
		try
		{
			// Any Throwable from parsing, errors included, is printed and swallowed, so both a
			// failure and a string with no bar code give null.
			barcodes = parseAll(new StringCursor(str), 0);
		} catch (Throwable throwable)
		{
			System.out.println((new StringBuffer()).append("BarCode.Parse: ").append(throwable).toString());
		}
		return barcodes;
	}

	/**
	 * Holds the text of the span the parser matched, marker included, e.g. "tel:555" for the
	 * number found in "Call tel:555 now".
	 */
	public String content;
}
