/**
 * Splits a text into a sequence of typed results by repeatedly finding one recognizable piece and
 * then handling the text on either side of it. parse wraps the string in a StringCursor and calls
 * parseAll. parseAll calls parseAny on a window, and parseAny tries the recognizers in a fixed
 * order, each gated by a BarCodeDecoder property named in the string table. A recognizer that
 * matches narrows the cursor to the span it consumed, and parseAll recurses on the text before and
 * after that span. Most recognizers find a prefix from the decoded string table, skip whitespace
 * and take the following token or line. The static count and TitledItem.debugFlag are shared
 * across all calls.
 */
public class ParsedResult {
	/**
	 * Shared by all callers. It is incremented only inside parseHttpUrl's whitespace skip while
	 * TitledItem.debugFlag is set, and parseAny inverts that flag whenever count is nonzero.
	 */
	public static int count;

	/**
	 * The result types built below are assigned to ParsedResult in parseAny, so they extend this
	 * class and carry their text here.
	 */
	public String text;

	public ParsedResult(String s) {
		text = s;
	}

	/**
	 * Tests each start position from cursor.start up to cursor.end minus the pattern length,
	 * comparing case-insensitively, and returns the first hit or -1; callers treat any result
	 * below cursor.start as no match. Example: window "xAbc" and pattern "ab" fails at 0 and
	 * matches at 1, so 1 is returned. When the third argument is false, only cursor.start is
	 * tested. A pattern longer than the window never enters the loop.
	 */
	static int indexOfFrom(StringCursor cursor, String s, boolean matchCase) {
		boolean bl = TitledItem.debugFlag;
		for (int i = cursor.start; i <= cursor.end - s.length(); i++) {
			String s1 = s.toLowerCase();
			if (s1.equalsIgnoreCase(cursor.text.substring(i, i + s1.length())))
				return i;
			if (!matchCase) {
				break;
			}
			if (bl) {
				break;
			}
		}
		return -1;
	}

	/**
	 * True only for a window of 1 to 25 characters that are all ASCII '0' to '9'. For example,
	 * "0123" passes, while "12a" and an empty window fail.
	 */
	public static boolean isAllDigits(StringCursor cursor) {
		boolean bl = TitledItem.debugFlag;
		int i = cursor.end - cursor.start;
		if (i <= 0 || i > 25) {
			return false;
		}
		for (int j = cursor.start; j < cursor.end; j++) {
			if (((cursor.text.charAt(j) < '0') || (cursor.text.charAt(j) > '9'))) {
				return false;
			}
			if (bl) {
				break;
			}
		}
		return true;
	}

	/**
	 * Gives true exactly when the window is non-empty (end greater than start); the characters
	 * read in the loop do not affect the result.
	 */
	static boolean hasRemaining(StringCursor cursor) {
		boolean bl = TitledItem.debugFlag;
		if (cursor.end - cursor.start <= 0) {
			return false;
		}
		for (int i = cursor.start; i < cursor.end; i++) {
			cursor.text.charAt(i);
			if (bl) {
				break;
			}
		}
		return true;
	}

	/**
	 * Letters, digits, '-', '_' and '.' are always accepted. The flag widens the set to the listed
	 * symbols; parseEmailAddress passes true when walking left of a match and false when walking
	 * right of it.
	 */
	static boolean isUriChar(char c, boolean flag) {
		if (((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z'))
				|| ((((c >= '0') && (c <= '9')) || c == '-') || c == '_') || c == '.') {
			return true;
		}
		if (!flag) {
			return false;
		}
		return (((((c == ',')) || ((c == '!')))
				|| ((((((c == '#') || c == '$'
						) || c == '%')
						|| c == '&'
						) || c == '\'') || c == '*'))
				|| ((c == '+')
						|| c == '/') || c == '='
				)
						|| ((c == '?') || c == '^')
						|| c == '`'
				|| ((c == '{')
						|| c == '|') || ((c == '}')) || ((c == '~'));
	}

	/**
	 * Accepts digits, '+', '#', '*' and p, P, w, W. parseTel stops its number at the first other
	 * character, so "+1 555" yields "+1".
	 */
	static boolean isTelChar(char c) {
		return ((c >= '0')
				&& (c <= '9')) || (((((c == '+')) || ((c == '#')))
						|| ((c == '*'))) || c == 'p')
				|| ((c == 'P') || c == 'w'
				) || (c == 'W');
	}

	/**
	 * The whole window must be digits. The cursor is not narrowed, so parseAll sees the full
	 * window as consumed, and both fields of the result hold the same digit string.
	 */
	static LabelledValueB parseShortCode(StringCursor cursor) {
		if (!isAllDigits(cursor)) {
			return null;
		}
		String s = cursor.text.substring(cursor.start, cursor.end);
		return new LabelledValueB(s, s);
	}

	/**
	 * Tries two prefix forms in turn. For table entry 22 it skips only line breaks and takes the
	 * rest of that line. For entry 23 it skips any whitespace and takes one token. The result
	 * holds the raw span, a secondary value that defaults to the main one, and the main value;
	 * null means neither form matched.
	 */
	static TitledItem parseUrl(StringCursor cursor) {
		boolean bl = TitledItem.debugFlag;
		String s = "";
		String s2 = "";
		String s3 = "";
		if (s.length() == 0) {
			int i = indexOfFrom(cursor, strings[22], true);
			if (i >= cursor.start) {
				int j = i + strings[22].length();
				// Only CR and LF are skipped here, so leading spaces on the line stay part of the
				// value.
				while (j < cursor.end && ((cursor.text.charAt(j) == '\r') || (cursor.text.charAt(j) == '\n'))) {
					j++;
					if (bl) {
						break;
					}
				}
				int k = j;
				while (k < cursor.end && cursor.text.charAt(k) != '\r'
						&& cursor.text.charAt(k) != '\n') {
					k++;
					if (bl) {
						break;
					}
				}

				// An empty line after the prefix leaves the cursor untouched and falls through to
				// the second form.
				if (k > j) {
					s3 = cursor.text.substring(j, k);
					int l = s3.indexOf("") + j;
					if (l < j) {
						l = k;
					}
					s2 += cursor.text.substring(j, l);
					if (l < k) {
						s += cursor.text.substring(l + 1, k);
						if (bl) {
							s = s3;
						}
					} else {
						s += s3;
					}
					// The cursor now spans from the prefix through the end of the line; parseAll
					// splits the surrounding text at these bounds.
					cursor.start = i;
					cursor.end = k;
				}
			}
		}
		if (s.length() == 0) {
			int i1 = indexOfFrom(cursor, strings[23], true);
			if (i1 >= cursor.start) {
				int k1 = i1 + strings[23].length();
				while (k1 < cursor.end
						&& ((((cursor.text.charAt(k1) == ' ')) || ((cursor.text.charAt(k1) == '\t')))
								|| (cursor.text.charAt(k1) == '\r') || ((cursor.text.charAt(k1) == '\n')))) {
					k1++;
					if (bl) {
						break;
					}
				}
				int l1 = k1;
				while (l1 < cursor.end && !((cursor.text.charAt(l1) == ' ') || (cursor.text.charAt(l1) == '\t')
						|| cursor.text.charAt(l1) == '\r' || cursor.text.charAt(l1) == '\n')) {
					l1++;
					if (bl) {
						break;
					}
				}

				// In this form the cursor is narrowed to the token alone, starting after the
				// prefix and its whitespace.
				if (l1 > k1) {
					s += cursor.text.substring(k1, l1);
					s2 = s;
					cursor.start = k1;
					cursor.end = l1;
				}
			}
		}
		if (s.length() == 0) {
			return null;
		} else {
			String s1 = cursor.text.substring(cursor.start, cursor.end);
			if (s2.length() == 0) {
				s2 += s;
			}
			return new TitledItem(s1, s2, s);
		}
	}

	/**
	 * Tries prefixes from table entries 9 and 8: it skips whitespace and takes the next token, and
	 * the cursor spans from the prefix through the token. Failing both, it searches repeatedly for
	 * entry 7. That prefix counts only at the window start or after whitespace, and the taken
	 * token includes the prefix itself.
	 */
	static TitledItem parseHttpUrl(StringCursor cursor) {
		boolean bl = TitledItem.debugFlag;
		// Separate cursor for the entry 7 search, so the loop can advance its start past rejected
		// occurrences without moving the caller's window.
		StringCursor stringcursor = new StringCursor();
		stringcursor.text = cursor.text;
		stringcursor.start = cursor.start;
		stringcursor.end = cursor.end;
		String s = "";
		String s1 = "";
		if (s.length() == 0) {
			int i = indexOfFrom(cursor, strings[9], true);
			if (i >= cursor.start) {
				int j = i + strings[9].length();
				while (j < cursor.end && ((cursor.text.charAt(j) == ' ')
						|| (cursor.text.charAt(j) == '\t') || (cursor.text.charAt(j) == '\r')
						|| (cursor.text.charAt(j) == '\n'))) {
					j++;
					if (bl) {
						count++;
						break;
					}
				}
				int k = j;
				while (k < cursor.end && !((cursor.text.charAt(k) == ' ') || (cursor.text.charAt(k) == '\t')
						|| cursor.text.charAt(k) == '\r' || (cursor.text.charAt(k) == '\n'))) {
					k++;
					if (bl) {
						break;
					}
				}

				if (k > j) {
					s += cursor.text.substring(j, k);
					cursor.start = i;
					cursor.end = k;
				}
			}
		}
		if (s.length() == 0) {
			int i1 = indexOfFrom(cursor, strings[8], true);
			if (i1 >= cursor.start) {
				int k1 = i1 + strings[8].length();
				while (k1 < cursor.end
						&& ((cursor.text.charAt(k1) == ' ') || ((cursor.text.charAt(k1) == '\t')
								|| (cursor.text.charAt(k1) == '\r')) || cursor.text.charAt(k1) == '\n'
								)) {
					k1++;
					if (bl) {
						break;
					}
				}
				int l1 = k1;
				while (l1 < cursor.end && !((cursor.text.charAt(l1) == ' ') || (cursor.text.charAt(l1) == '\t')
						|| cursor.text.charAt(l1) == '\r' || (cursor.text.charAt(l1) == '\n'))) {
					l1++;
					if (bl) {
						break;
					}
				}

				if (l1 > k1) {
					s += cursor.text.substring(k1, l1);
					cursor.start = i1;
					cursor.end = l1;
				}
			}
		}
		// Each pass handles the next occurrence; the loop ends once a value is found or no
		// occurrence remains.
		do {
			if (s.length() != 0) {
				break;
			}
			int j1 = indexOfFrom(stringcursor, strings[7], true);
			if (j1 < stringcursor.start) {
				break;
			}
			// The prefix only counts at the start or after whitespace.
			if (j1 == stringcursor.start
					|| ((stringcursor.text.charAt(j1 - 1) == ' ') || (stringcursor.text.charAt(j1 - 1) == '\t'))
					|| ((stringcursor.text.charAt(j1 - 1) == '\r') || (stringcursor.text.charAt(j1 - 1) == '\n'))) {
				int l2 = j1;
				while (l2 < stringcursor.end && !((stringcursor.text.charAt(l2) == ' ')
						|| (stringcursor.text.charAt(l2) == '\t')
						|| stringcursor.text.charAt(l2) == '\r' || (stringcursor.text.charAt(l2) == '\n'))) {
					l2++;
					if (bl) {
						break;
					}
				}

				// The token must run at least one character past the prefix, so a bare prefix is
				// skipped and the search continues.
				if (l2 > j1 + strings[7].length()) {
					s += stringcursor.text.substring(j1, l2);
					cursor.start = j1;
					cursor.end = l2;
					if (bl) {
						break;
					}
				}
			}
			// Moves the search past this occurrence; if it was accepted, the next pass exits on
			// the non-empty value.
			stringcursor.start = j1 + strings[7].length();
			if (bl) {
				break;
			}
		} while (true);
		if (s.length() == 0) {
			return null;
		} else {
			String s3 = cursor.text.substring(cursor.start, cursor.end);
			if (s1.length() == 0) {
				s1 += s;
			}
			return new TitledItem(s3, s1, s);
		}
	}

	/**
	 * Needs a block that opens with table entry 3 and closes with entry 5, which is searched from
	 * the opening marker onward. Inside that block it reads four fields, each being the rest of
	 * the line after its label (entries 1, 0, 2 and 4). A missing label leaves that field empty.
	 * The cursor is narrowed to the whole block, including the closing marker.
	 */
	static ItemEntry parseContact(StringCursor cursor) {
		boolean bl = TitledItem.debugFlag;
		StringCursor sub = new StringCursor();
		int i;
		if ((i = indexOfFrom(cursor, strings[3], true)) >= cursor.start) {
			int j;
			sub.text = cursor.text;
			sub.start = i;
			sub.end = cursor.end;
			if ((j = indexOfFrom(sub, strings[5], true)) >= i) {
				// The block text includes the closing marker.
				String s2 = cursor.text.substring(i, j + strings[5].length());
				// Repoints the helper cursor at the block string itself, starting just past the
				// opening marker, so label searches cannot leave the block.
				sub.text = s2;
				sub.start = strings[3].length();
				sub.end = s2.length();
				String s = "";
				String s1 = "";
				String s3 = "";
				String s4 = "";
				int k = indexOfFrom(sub, strings[1], true);
				if (k >= sub.start) {
					k += strings[1].length();
					int l = k;
					while (l < sub.end && !((sub.text.charAt(l) == '\r') || (sub.text.charAt(l) == '\n'))) {
						l++;
						if (bl) {
							break;
						}
					}

					if (l > k) {
						s += sub.text.substring(k, l);
					}
				}
				// Each label is searched from the block start independently, so field order inside
				// the block does not matter and the first occurrence wins.
				int k1 = indexOfFrom(sub, strings[0], true);
				if (k1 >= sub.start) {
					k1 += strings[0].length();
					int l1 = k1;
					while (l1 < sub.end && !((sub.text.charAt(l1) == '\r') || (sub.text.charAt(l1) == '\n'))) {
						l1++;
						if (bl) {
							break;
						}
					}

					if (l1 > k1) {
						s1 += sub.text.substring(k1, l1);
					}
				}
				int i2 = indexOfFrom(sub, strings[2], true);
				if (i2 >= sub.start) {
					i2 += strings[2].length();
					int j2 = i2;
					while (j2 < sub.end && !((sub.text.charAt(j2) == '\r') || (sub.text.charAt(j2) == '\n'))) {
						j2++;
						if (bl) {
							break;
						}
					}

					if (j2 > i2) {
						s3 += sub.text.substring(i2, j2);
					}
				}
				int k2 = indexOfFrom(sub, strings[4], true);
				if (k2 >= sub.start) {
					k2 += strings[4].length();
					int l2 = k2;
					while (l2 < sub.end && !((sub.text.charAt(l2) == '\r') || (sub.text.charAt(l2) == '\n'))) {
						l2++;
						if (bl) {
							break;
						}
					}

					if (l2 > k2) {
						s4 += sub.text.substring(k2, l2);
					}
				}
				cursor.start = i;
				cursor.end = j + strings[5].length();
				return new ItemEntry(s2, s, s1, s3, s4);
			}
		}
		return null;
	}

	/**
	 * Tries the prefixes in table entries 19, 2, 21 and 20, in that order. Each attempt skips
	 * whitespace and takes the token up to the next whitespace; the first non-empty token wins,
	 * and the cursor spans from its prefix through the token end.
	 */
	static KeyedItem parseEmail(StringCursor cursor) {
		boolean bl = TitledItem.debugFlag;
		String s = "";
		if (s.length() == 0) {
			int j = indexOfFrom(cursor, strings[19], true);
			if (j >= cursor.start) {
				int j1 = j + strings[19].length();
				while (j1 < cursor.end && ((cursor.text.charAt(j1) == ' ') || (cursor.text.charAt(j1) == '\t')
						|| (cursor.text.charAt(j1) == '\r' || ((cursor.text.charAt(j1) == '\n'))))) {
					j1++;
					if (bl) {
						break;
					}
				}
				int l = j1;
				while (l < cursor.end && !((cursor.text.charAt(l) == ' ') || (cursor.text.charAt(l) == '\t')
						|| (cursor.text.charAt(l) == '\r') || ((cursor.text.charAt(l) == '\n')))) {
					l++;
					if (bl) {
						break;
					}
				}

				if (l > j1) {
					s += cursor.text.substring(j1, l);
					cursor.start = j;
					cursor.end = l;
				}
			}
		}
		if (s.length() == 0) {
			int k = indexOfFrom(cursor, strings[2], true);
			if (k >= cursor.start) {
				int k1 = k + strings[2].length();
				while (k1 < cursor.end
						&& ((((cursor.text.charAt(k1) == ' ')) || ((cursor.text.charAt(k1) == '\t'))) || ((cursor.text.charAt(k1) == '\r')) || (cursor.text.charAt(k1) == '\n'))) {
					k1++;
					if (bl) {
						break;
					}
				}
				int i1 = k1;
				while (i1 < cursor.end && !((cursor.text.charAt(i1) == ' ') || (cursor.text.charAt(i1) == '\t')
						|| cursor.text.charAt(i1) == '\r' || (cursor.text.charAt(i1) == '\n'))) {
					i1++;
					if (bl) {
						break;
					}
				}

				if (i1 > k1) {
					s += cursor.text.substring(k1, i1);
					cursor.start = k;
					cursor.end = i1;
				}
			}
		}
		if (s.length() == 0) {
			int l1 = indexOfFrom(cursor, strings[21], true);
			if (l1 >= cursor.start) {
				int j2 = l1 + strings[21].length();
				while (j2 < cursor.end && ((cursor.text.charAt(j2) == ' ') || (cursor.text.charAt(j2) == '\t')
						|| (cursor.text.charAt(j2) == '\r' || (cursor.text.charAt(j2) == '\n')))) {
					j2++;
					if (bl) {
						break;
					}
				}
				int k2 = j2;
				while (k2 < cursor.end && !((cursor.text.charAt(k2) == ' ') || (cursor.text.charAt(k2) == '\t')
						|| (cursor.text.charAt(k2) == '\r') || ((cursor.text.charAt(k2) == '\n')))) {
					k2++;
					if (bl) {
						break;
					}
				}

				if (k2 > j2) {
					s += cursor.text.substring(j2, k2);
					cursor.start = l1;
					cursor.end = k2;
				}
			}
		}
		if (s.length() == 0) {
			int i2 = indexOfFrom(cursor, strings[20], true);
			if (i2 >= cursor.start) {
				int l2 = i2 + strings[20].length();
				while (l2 < cursor.end && ((cursor.text.charAt(l2) == ' ') || (cursor.text.charAt(l2) == '\t')
						|| (cursor.text.charAt(l2) == '\r' || ((cursor.text.charAt(l2) == '\n'))))) {
					l2++;
					if (bl) {
						break;
					}
				}
				int i3 = l2;
				while (i3 < cursor.end && !((cursor.text.charAt(i3) == ' ') || (cursor.text.charAt(i3) == '\t')
						|| (cursor.text.charAt(i3) == '\r') || ((cursor.text.charAt(i3) == '\n')))) {
					i3++;
					if (bl) {
						break;
					}
				}

				if (i3 > l2) {
					s += cursor.text.substring(l2, i3);
					cursor.start = i2;
					cursor.end = i3;
				}
			}
		}
		if (s.length() == 0) {
			return null;
		} else {
			String s1 = cursor.text.substring(cursor.start, cursor.end);
			return new KeyedItem(s1, s);
		}
	}

	/**
	 * Around each match of the search string, it extends left over characters accepted by
	 * isUriChar(c, true) and right over those accepted by isUriChar(c, false). The left part must
	 * be 1 to 64 characters and the right part 1 to 255, and both must pass the edge checks. On
	 * success the cursor covers both parts; otherwise the search resumes after the match.
	 */
	static KeyedItem parseEmailAddress(StringCursor cursor) {
		boolean bl = TitledItem.debugFlag;
		StringCursor sub = new StringCursor();
		sub.text = cursor.text;
		sub.start = cursor.start;
		sub.end = cursor.end;
		String s = "";
		while (s.length() == 0) {
			int j = indexOfFrom(sub, "", true);
			if (j < sub.start) {
				break;
			}
			int k = j;
			while ((k > sub.start) && isUriChar(sub.text.charAt(k - 1), true)) {
				k--;
				if (bl) {
					break;
				}
			}

			// A quoted local part reaches back to the opening quote.
			if (k == j && (k > sub.start && (sub.text.charAt(k - 1) == '"'))) {
				String s1 = sub.text.substring(sub.start, k - 1);
				int l = s1.lastIndexOf('"');
				if (l >= 0) {
					k = sub.start + l;
				}
			}
			int i1 = j + 1;
			while ((i1 < sub.end) && isUriChar(sub.text.charAt(i1), false)) {
				i1++;
				if (bl) {
					break;
				}
			}

			String s2 = sub.text.substring(k, j);
			String s3 = sub.text.substring(j + 1, i1);
			if ((((s2.length() > 0)
					&& (s2.length() <= 64))
					&& (!s2.startsWith("") && !s2.endsWith("")))
					&& (s3.length() > 0)
					&& (s3.length() <= 255)
					&& (!s3.startsWith("") && !s3.endsWith(""))) {
				String s4 = s2 + "" + s3;
				cursor.start = k;
				cursor.end = i1;
				String s5 = cursor.text.substring(cursor.start, cursor.end);
				return new KeyedItem(s5, s4);
			}
			sub.start = j + "".length();
			if (bl)
				break;
		}
		return null;
	}

	/**
	 * After the table entry 6 prefix and whitespace, the number runs to the first ':' or ';', and
	 * the body runs from the next character to the following ';'. Example: "123:hi;rest" gives
	 * number "123" and body "hi", with the cursor ending just after the ';' so "rest" goes to the
	 * right-hand recursion. Without a closing ';', the body runs to the window end. With neither
	 * separator, the whole rest is the number and the body stays empty.
	 */
	static TitledEntry parseSms(StringCursor cursor) {
		boolean bl = TitledItem.debugFlag;
		String s = "";
		String s1 = "";
		if (s.length() == 0) {
			String s2 = strings[6];
			int j = indexOfFrom(cursor, strings[6], true);
			if (j >= cursor.start) {
				int j1 = j + s2.length();
				while (j1 < cursor.end && ((cursor.text.charAt(j1) == ' ') || (cursor.text.charAt(j1) == '\t')
						|| (cursor.text.charAt(j1) == '\r' || ((cursor.text.charAt(j1) == '\n'))))) {
					j1++;
					if (bl) {
						break;
					}
				}
				int k = j1;
				while ((k < cursor.end)
						&& ((cursor.text.charAt(k) != ':') && (cursor.text.charAt(k) != ';'))) {
					k++;
					if (bl) {
						break;
					}
				}

				int l = k + 1;
				while ((l < cursor.end) && (cursor.text.charAt(l) != ';')) {
					l++;
					if (bl) {
						break;
					}
				}

				if (k > j1) {
					s += cursor.text.substring(j1, k);
					// When debugFlag is clear, breaking out of this block after the ';' case skips
					// the window-end case below.
					update: {
						if (l < cursor.end) {
							s1 = cursor.text.substring(k + 1, l);
							cursor.end = l + 1;
							if (!bl) {
								break update;
							}
						}
						if (k < cursor.end) {
							s1 = cursor.text.substring(k + 1, l);
							cursor.end = l;
						}
					}
					cursor.start = j;
				}
			}
		}
		if (s.length() == 0) {
			return null;
		} else {
			String s3 = cursor.text.substring(cursor.start, cursor.end);
			return new TitledEntry(s3, s, s1);
		}
	}

	/**
	 * Tries the table entry 24 prefix, then entry 0. It skips whitespace and takes the run of
	 * isTelChar characters; the cursor spans from the prefix through that run.
	 */
	static LabelledValueA parseTel(StringCursor cursor) {
		boolean bl = TitledItem.debugFlag;
		String s = "";
		if (s.length() == 0) {
			int j = indexOfFrom(cursor, strings[24], true);
			if (j >= cursor.start) {
				int l = j + strings[24].length();
				while (l < cursor.end && ((cursor.text.charAt(l) == ' ') || (cursor.text.charAt(l) == '\t')
						|| (cursor.text.charAt(l) == '\r' || ((cursor.text.charAt(l) == '\n'))))) {
					l++;
					if (bl) {
						break;
					}
				}
				int j1 = l;
				while ((j1 < cursor.end)
						&& isTelChar(cursor.text.charAt(j1))) {
					j1++;
					if (bl) {
						break;
					}
				}

				if (j1 > l) {
					s += cursor.text.substring(l, j1);
					cursor.start = j;
					cursor.end = j1;
				}
			}
		}
		if (s.length() == 0) {
			int k = indexOfFrom(cursor, strings[0], true);
			if (k >= cursor.start) {
				int i1 = k + strings[0].length();
				while (i1 < cursor.end
						&& ((cursor.text.charAt(i1) == ' ') || (cursor.text.charAt(i1) == '\t')
								|| (cursor.text.charAt(i1) == '\r') || (cursor.text.charAt(i1) == '\n'))) {
					i1++;
					if (bl) {
						break;
					}
				}
				int k1 = i1;
				while (k1 < cursor.end
						&& isTelChar(cursor.text.charAt(k1))) {
					k1++;
					if (bl) {
						break;
					}
				}

				if (k1 > i1) {
					s += cursor.text.substring(i1, k1);
					cursor.start = k;
					cursor.end = k1;
				}
			}
		}
		if (s.length() == 0) {
			return null;
		} else {
			String s1 = cursor.text.substring(cursor.start, cursor.end);
			return new LabelledValueA(s1, s);
		}
	}

	/**
	 * Trims spaces, tabs, CR and LF from both ends of the window. Non-empty text yields the raw
	 * window and the trimmed value, and the cursor is kept so parseAll sees the whole window as
	 * consumed. Example: "  ab \n" gives value "ab" and raw text "  ab \n". A window of only
	 * whitespace collapses the cursor and returns null, so parseRemainder then sees an empty
	 * window.
	 */
	static NamedItem parseTrimmed(StringCursor cursor) {
		boolean bl = TitledItem.debugFlag;
		if (!hasRemaining(cursor)) {
			return null;
		}
		String s = "";
		int i = cursor.start;
		do {
			if (i >= cursor.end) {
				break;
			}
			if (((cursor.text.charAt(i) != ' ') && (cursor.text.charAt(i) != '\t')
					&& (cursor.text.charAt(i) != '\r') && ((cursor.text.charAt(i) != '\n'))))
				break;
			i++;
			if (bl) {
				break;
			}
		} while (true);
		// The trailing scan stops at i, so it never crosses the leading trim.
		int j = cursor.end;
		while (j > i && ((cursor.text.charAt(j - 1) == ' ') || (cursor.text.charAt(j - 1) == '\t')
				|| (cursor.text.charAt(j - 1) == '\r') || (cursor.text.charAt(j - 1) == '\n'))) {
			j--;
			if (bl) {
				break;
			}
		}

		if (j > i) {
			s = cursor.text.substring(i, j);
			if (bl) {
				cursor.start = i;
				cursor.end = j;
			}
		} else {
			cursor.start = i;
			cursor.end = j;
		}
		if (s.length() == 0) {
			return null;
		} else {
			String s1 = cursor.text.substring(cursor.start, cursor.end);
			return new NamedItem(s1, s);
		}
	}

	/**
	 * Any non-empty window becomes a TextItem holding its exact text; an empty window gives null.
	 */
	static TextItem parseRemainder(StringCursor cursor) {
		if (cursor.start < cursor.end) {
			String s = cursor.text.substring(cursor.start, cursor.end);
			return new TextItem(s);
		} else {
			return null;
		}
	}

	/**
	 * Runs the recognizers in a fixed order, each only when its table-named property is true; the
	 * first non-null result wins. Entries 10 and 13 each gate two recognizers. Recognizers before
	 * parseTrimmed change the cursor only when they succeed, so each later one sees the same
	 * window.
	 */
	static ParsedResult parseAny(StringCursor cursor) {
		boolean bl = TitledItem.debugFlag;
		ParsedResult parsedresult = null;
		if ((parsedresult == null) && (BarCodeDecoder.isTrueProperty(strings[14]))) {
			parsedresult = parseShortCode(cursor);
		}
		if ((parsedresult == null) && (BarCodeDecoder.isTrueProperty(strings[17]))) {
			parsedresult = parseContact(cursor);
		}
		if ((parsedresult == null) && (BarCodeDecoder.isTrueProperty(strings[10]))) {
			parsedresult = parseUrl(cursor);
		}
		if ((parsedresult == null) && (BarCodeDecoder.isTrueProperty(strings[13]))) {
			parsedresult = parseEmail(cursor);
		}
		if ((parsedresult == null) && (BarCodeDecoder.isTrueProperty(strings[11]))) {
			parsedresult = parseSms(cursor);
		}
		if ((parsedresult == null) && (BarCodeDecoder.isTrueProperty(strings[12]))) {
			parsedresult = parseTel(cursor);
		}
		if ((parsedresult == null) && (BarCodeDecoder.isTrueProperty(strings[10]))) {
			parsedresult = parseHttpUrl(cursor);
		}
		if ((parsedresult == null) && (BarCodeDecoder.isTrueProperty(strings[13]))) {
			parsedresult = parseEmailAddress(cursor);
		}
		if ((parsedresult == null) && (BarCodeDecoder.isTrueProperty(strings[16]))) {
			parsedresult = parseTrimmed(cursor);
		}
		if ((parsedresult == null) && (BarCodeDecoder.isTrueProperty(strings[15]))) {
			parsedresult = parseRemainder(cursor);
		}
		if (count != 0) {
			TitledItem.debugFlag = !bl;
		}
		return parsedresult;
	}

	/**
	 * Returns results in text order: everything found left of the match, then the match, then
	 * everything found right of it. Example: a window of 0 to 20 with a match at 5 to 9 recurses
	 * on 0 to 5 and 9 to 20. The int argument grows by one per level and is not otherwise read. A
	 * window with nothing recognized gives null, which adds no entries.
	 */
	static ParsedResult[] parseAll(StringCursor cursor, int i) {
		boolean bl = TitledItem.debugFlag;
		ParsedResult[] aparsedresult = null;
		ParsedResult[] aparsedresult1 = null;
		ParsedResult[] aparsedresult2 = null;
		StringCursor sub = new StringCursor(cursor);
		ParsedResult parsedresult = parseAny(sub);
		if (parsedresult == null) {
			return null;
		}
		if (sub.start > cursor.start) {
			StringCursor sub1 = new StringCursor(cursor);
			sub1.end = sub.start;
			aparsedresult = parseAll(sub1, i + 1);
		}
		if (sub.end < cursor.end) {
			StringCursor sub2 = new StringCursor(cursor);
			sub2.start = sub.end;
			aparsedresult1 = parseAll(sub2, i + 1);
		}
		// The array size is one slot for the match plus the lengths of the left and right arrays;
		// j is the write position across all three copies.
		int j = 0;
		int k = 1;
		if (aparsedresult != null) {
			k += aparsedresult.length;
		}
		if (aparsedresult1 != null) {
			k += aparsedresult1.length;
		}
		aparsedresult2 = new ParsedResult[k];
		if (aparsedresult != null) {
			for (int l = 0; l < aparsedresult.length; l++) {
				aparsedresult2[j++] = aparsedresult[l];
				if (bl) {
					break;
				}
			}

		}
		aparsedresult2[j++] = parsedresult;
		if (aparsedresult1 != null) {
			for (int i1 = 0; i1 < aparsedresult1.length; i1++) {
				aparsedresult2[j++] = aparsedresult1[i1];
				if (bl) {
					break;
				}
			}

		}
		return aparsedresult2;
	}

	/**
	 * Gives null when nothing is recognized, or when anything is thrown; a throw is printed to
	 * standard output after the text of table entry 18.
	 */
	public static ParsedResult[] parse(String s) {
		ParsedResult[] parsedresult = null;
		try {
			parsedresult = parseAll(new StringCursor(s), 0);
		} catch (Throwable throwable) {
			System.out.println(strings[18] + throwable);
		}
		return parsedresult;
	}

	/**
	 * Arrays of two or more chars pass through unchanged; a one-char array has its char XORed with
	 * 82 here, before xorString applies its key.
	 */
	private static char[] xorChars(String s) {
		char[] ac = s.toCharArray();
		if (ac.length >= 2) {
			return ac;
		}
		ac[0] ^= 82;
		return ac;
	}

	// Decodes an entry of the string table with a repeating five-value key.
	private static String xorString(char[] ac) {
		for (int i = 0; i < ac.length; i++) {
			int j;
			// The key depends on the position modulo 5; for example, index 7 gives 7 % 5 = 2, so
			// it is XORed with 121.
			switch (i % 5) {
			case 0:
				j = 87;
				break;
			case 1:
				j = 20;
				break;
			case 2:
				j = 121;
				break;
			case 3:
				j = 24;
				break;
			default:
				j = 82;
				break;
			}
			ac[i] ^= j;
		}
		// Interning makes equal table entries share one String instance.
		return (new String(ac)).intern();
	}

	/**
	 * Holds the prefixes, field labels, property names (entries 10 to 17) and the error message
	 * prefix (entry 18) used throughout this class, by fixed index.
	 */
	private static String strings[];

	static {

		 // Built once when the class loads; every entry passes through xorChars and then
		 // xorString.
		 strings = new String[]{
		 xorString(xorChars("")),
		 xorString(xorChars("")),
		 xorString(xorChars("")),
		 xorString(xorChars("")),
		 xorString(xorChars("")),
		 xorString(xorChars("")),
		 xorString(xorChars("")),
		 xorString(xorChars("")),
		 xorString(xorChars("")),
		 xorString(xorChars("")),
		 xorString(xorChars("")),
		 xorString(xorChars("")),
		 xorString(xorChars("")),
		 xorString(xorChars("")),
		 xorString(xorChars("")),
		 xorString(xorChars("")),
		 xorString(xorChars("")),
		 xorString(xorChars("")),
		 xorString(xorChars("")),
		 xorString(xorChars("")),
		 xorString(xorChars("")),
		 xorString(xorChars("")),
		 xorString(xorChars("")),
		 xorString(xorChars("")),
		 xorString(xorChars("")) };
	}
}
