package engine;

// Decodes a sampled Data Matrix ECC200 square symbol (10x10 to 40x40) into text.

public class AlphaDecoder {

    public static final int SUCCESS = 0;
    private static final int FAILURE = -1;

    private static final int[] SIZES =      { 10, 12, 14, 16, 18, 20, 22, 24, 26, 32, 36, 40 };
    private static final int[] DATA_WORDS = {  3,  5,  8, 12, 18, 22, 30, 36, 44, 62, 86, 114 };
    private static final int[] EC_WORDS =   {  5,  7, 10, 12, 14, 18, 20, 24, 28, 36, 42, 48 };

    private static final int ASCII = 0;
    private static final int C40 = 1;
    private static final int TEXT = 2;
    private static final int X12 = 3;
    private static final int EDIFACT = 4;
    private static final int BASE256 = 5;

    // module offsets (row, col) of the eight bits of a codeword, MSB first;
    // in the corner shapes a negative value counts back from the matrix end
    private static final int[] UTAH =    { -2, -2, -2, -1, -1, -2, -1, -1, -1, 0, 0, -2, 0, -1, 0, 0 };
    private static final int[] CORNER1 = { -1, 0, -1, 1, -1, 2, 0, -2, 0, -1, 1, -1, 2, -1, 3, -1 };
    private static final int[] CORNER2 = { -3, 0, -2, 0, -1, 0, 0, -4, 0, -3, 0, -2, 0, -1, 1, -1 };
    private static final int[] CORNER3 = { -3, 0, -2, 0, -1, 0, 0, -2, 0, -1, 1, -1, 2, -1, 3, -1 };
    private static final int[] CORNER4 = { -1, 0, -1, -1, 0, -3, 0, -2, 0, -1, 1, -3, 1, -2, 1, -1 };

    private static final String MACRO_TRAILER = "\u001e\u0004";

    private String text;

    // mapping matrix (data regions without borders) and placement state
    private int nrow;
    private int ncol;
    private char[] matrix;
    private boolean[] used;
    private char[] bits;
    private int words;

    // C40/Text shift set (0 = basic) and pending upper shift
    private int shift;
    private boolean upper;

    public int decode(int rows, int cols, char[][] grid) {
        text = null;
        try {
            return decodeGrid(rows, cols, grid) ? SUCCESS : FAILURE;
        } catch (RuntimeException e) {
            return FAILURE;
        }
    }

    public String result() {
        return text;
    }

    private boolean decodeGrid(int rows, int cols, char[][] grid) {
        int idx = -1;
        for (int i = 0; i < SIZES.length; i++) {
            if (SIZES[i] == rows)
                idx = i;
        }
        if (idx < 0 || cols != rows || grid == null || grid.length < rows)
            return false;
        for (int r = 0; r < rows; r++) {
            if (grid[r] == null || grid[r].length < cols)
                return false;
        }
        // strip the finder/timing borders, and the inner ones of 2x2-region symbols
        int regions = rows >= 32 ? 2 : 1;
        int region = (rows - 2 * regions) / regions;
        nrow = region * regions;
        ncol = nrow;
        matrix = new char[nrow * ncol];
        for (int r = 0; r < nrow; r++) {
            int gr = 1 + (r / region) * (region + 2) + r % region;
            for (int c = 0; c < ncol; c++) {
                char v = grid[gr][1 + (c / region) * (region + 2) + c % region];
                matrix[r * ncol + c] = v == 0 ? (char) 0 : v == 1 ? (char) 1 : (char) 2;
            }
        }

        int dataWords = DATA_WORDS[idx];
        int ecWords = EC_WORDS[idx];
        words = dataWords + ecWords;
        bits = new char[words * 8];
        if (readCodewords() != words)
            return false;

        // one erased bit per erased codeword, so ReedSolomon clears every mark
        int erased = 0;
        for (int w = 0; w < words; w++) {
            boolean hit = false;
            for (int b = 0; b < 8; b++) {
                if (bits[w * 8 + b] == 2)
                    hit = true;
            }
            if (hit) {
                erased++;
                bits[w * 8] = 2;
                for (int b = 1; b < 8; b++)
                    bits[w * 8 + b] = 0;
            }
        }
        if (erased >= ecWords)
            return false; // keep one parity codeword to verify the result
        ReedSolomon rs = new ReedSolomon(2);
        rs.init(2, dataWords, ecWords);
        if (rs.correctBlock(bits, 0, bits, dataWords * 8) < 0)
            return false;

        int[] cw = new int[dataWords];
        for (int w = 0; w < dataWords; w++) {
            int v = 0;
            for (int b = 0; b < 8; b++)
                v = (v << 1) | (bits[w * 8 + b] & 1);
            cw[w] = v;
        }
        return decodeData(cw, dataWords);
    }

    // ECC200 placement: walks the mapping matrix diagonally and returns the number of codewords read
    private int readCodewords() {
        used = new boolean[nrow * ncol];
        int chr = 0;
        int row = 4;
        int col = 0;
        do {
            if (row == nrow && col == 0)
                corner(CORNER1, chr++);
            if (row == nrow - 2 && col == 0 && ncol % 4 != 0)
                corner(CORNER2, chr++);
            if (row == nrow - 2 && col == 0 && ncol % 8 == 4)
                corner(CORNER3, chr++);
            if (row == nrow + 4 && col == 2 && ncol % 8 == 0)
                corner(CORNER4, chr++);
            do {
                if (row < nrow && col >= 0 && !used[row * ncol + col])
                    utah(row, col, chr++);
                row -= 2;
                col += 2;
            } while (row >= 0 && col < ncol);
            row += 1;
            col += 3;
            do {
                if (row >= 0 && col < ncol && !used[row * ncol + col])
                    utah(row, col, chr++);
                row += 2;
                col -= 2;
            } while (row < nrow && col >= 0);
            row += 3;
            col += 1;
        } while (row < nrow || col < ncol);
        return chr;
    }

    private void utah(int row, int col, int chr) {
        for (int k = 0; k < 8; k++)
            module(row + UTAH[2 * k], col + UTAH[2 * k + 1], chr, k);
    }

    private void corner(int[] shape, int chr) {
        for (int k = 0; k < 8; k++) {
            int r = shape[2 * k];
            int c = shape[2 * k + 1];
            module(r < 0 ? nrow + r : r, c < 0 ? ncol + c : c, chr, k);
        }
    }

    private void module(int row, int col, int chr, int bit) {
        if (row < 0) {
            row += nrow;
            col += 4 - ((nrow + 4) % 8);
        }
        if (col < 0) {
            col += ncol;
            row += 4 - ((ncol + 4) % 8);
        }
        used[row * ncol + col] = true;
        if (chr < words)
            bits[chr * 8 + bit] = matrix[row * ncol + col];
    }

    // interprets the corrected data codewords in the ECC200 encodation modes
    private boolean decodeData(int[] cw, int n) {
        StringBuffer sb = new StringBuffer();
        String trailer = null;
        int mode = ASCII;
        int pos = 0;
        shift = 0;
        upper = false;
        // where trailing padding starts: some encoders pad after C40/EDIFACT without unlatching
        int end = n;
        for (int q = n - 2; q >= 0; q--) {
            if (isPadding(cw, q, n))
                end = q;
        }
        while (pos < n) {
            if (mode != ASCII && mode != BASE256 && pos >= end)
                break;
            if (mode == ASCII) {
                int c = cw[pos++];
                if (c == 0) {
                    return false;
                } else if (c <= 128) {
                    sb.append((char) (c - 1));
                } else if (c == 129) {
                    break; // padding up to the end of the symbol
                } else if (c <= 229) {
                    sb.append((char) ('0' + (c - 130) / 10));
                    sb.append((char) ('0' + (c - 130) % 10));
                } else if (c == 230) {
                    mode = C40;
                } else if (c == 231) {
                    mode = BASE256;
                } else if (c == 232) {
                    if (sb.length() > 0)
                        sb.append('\u001d'); // FNC1 as group separator; first position is GS1 flag
                } else if (c == 233) {
                    pos += 3; // structured append: sequence and file identification
                } else if (c == 235) {
                    if (pos >= n || cw[pos] < 1 || cw[pos] > 128)
                        return false;
                    sb.append((char) (cw[pos++] + 127));
                } else if (c == 236 || c == 237) {
                    if (pos == 1) {
                        sb.append(c == 236 ? "[)>\u001e05\u001d" : "[)>\u001e06\u001d");
                        trailer = MACRO_TRAILER;
                    }
                } else if (c == 238) {
                    mode = X12;
                } else if (c == 239) {
                    mode = TEXT;
                } else if (c == 240) {
                    mode = EDIFACT;
                } else if (c == 241) {
                    if (pos >= n)
                        return false;
                    int e = cw[pos++]; // ECI designator: skipped
                    pos += e < 128 ? 0 : e < 192 ? 1 : 2;
                } else if (c != 234 && c != 254) {
                    return false;
                }
            } else if (mode == BASE256) {
                int len = unrandomize(cw[pos], ++pos);
                if (len == 0) {
                    len = n - pos;
                } else if (len >= 250) {
                    if (pos >= n)
                        return false;
                    len = 250 * (len - 249) + unrandomize(cw[pos], ++pos);
                }
                if (len > n - pos)
                    return false;
                for (int i = 0; i < len; i++) {
                    sb.append((char) unrandomize(cw[pos], ++pos));
                }
                mode = ASCII;
            } else if (mode == EDIFACT) {
                int left = end - pos;
                int w = 0;
                for (int i = 0; i < 3; i++)
                    w = w << 8 | (i < left ? cw[pos + i] : 0);
                int k = 0;
                while (k < 4 && ((w >> (18 - 6 * k)) & 0x3f) != 31)
                    k++;
                if (left < 3) {
                    // the last one or two data codewords are ASCII without unlatch, unless
                    // they hold a zero-filled unlatch (a lone one only if padding follows)
                    int bitsUsed = 6 * k + 6;
                    if (bitsUsed > 8 * left || (k == 0 && end == n)
                            || (cw[pos + (bitsUsed - 1) / 8] & ((1 << ((8 - bitsUsed % 8) % 8)) - 1)) != 0) {
                        mode = ASCII;
                        continue;
                    }
                }
                for (int i = 0; i < k; i++) {
                    int v = (w >> (18 - 6 * i)) & 0x3f;
                    sb.append((char) ((v & 0x20) != 0 ? v : v | 0x40));
                }
                if (k < 4) {
                    pos += (6 * k + 13) / 8; // unlatch: ASCII resumes on the next codeword
                    mode = ASCII;
                } else {
                    pos += 3;
                }
            } else {
                if (pos + 1 >= end || cw[pos] == 254) {
                    if (pos + 1 < end)
                        pos++; // unlatch; a single last codeword is ASCII without one
                    mode = ASCII;
                    shift = 0;
                    upper = false;
                    continue;
                }
                int v = cw[pos] * 256 + cw[pos + 1] - 1;
                pos += 2;
                if (v < 0 || v >= 64000)
                    return false;
                int[] triple = { v / 1600, (v / 40) % 40, v % 40 };
                for (int i = 0; i < 3; i++) {
                    boolean ok = mode == X12 ? x12Value(triple[i], sb)
                        : c40Value(triple[i], mode == TEXT, sb);
                    if (!ok)
                        return false;
                }
            }
        }
        if (trailer != null)
            sb.append(trailer);
        text = sb.toString();
        return true;
    }

    // one C40 or Text value; shift and upper shift carry over to the next value
    private boolean c40Value(int u, boolean textSet, StringBuffer sb) {
        int ch;
        if (shift == 0) {
            if (u < 3) {
                shift = u + 1;
                return true;
            }
            if (u == 3)
                ch = ' ';
            else if (u < 14)
                ch = '0' + u - 4;
            else
                ch = (textSet ? 'a' : 'A') + u - 14;
        } else if (shift == 1) {
            if (u > 31)
                return false;
            ch = u;
        } else if (shift == 2) {
            shift = 0;
            if (u < 15)
                ch = '!' + u;
            else if (u < 22)
                ch = ':' + u - 15;
            else if (u < 27)
                ch = '[' + u - 22;
            else if (u == 27) {
                if (sb.length() > 0)
                    sb.append('\u001d'); // FNC1
                return true;
            } else if (u == 30) {
                upper = true;
                return true;
            } else
                return false;
        } else {
            if (u > 31)
                return false;
            if (!textSet)
                ch = 96 + u;
            else if (u == 0)
                ch = '`';
            else if (u < 27)
                ch = 'A' + u - 1;
            else
                ch = '{' + u - 27;
        }
        shift = 0;
        if (upper) {
            ch += 128;
            upper = false;
        }
        sb.append((char) ch);
        return true;
    }

    private static boolean x12Value(int u, StringBuffer sb) {
        if (u == 0)
            sb.append('\r');
        else if (u == 1)
            sb.append('*');
        else if (u == 2)
            sb.append('>');
        else if (u == 3)
            sb.append(' ');
        else if (u < 14)
            sb.append((char) ('0' + u - 4));
        else
            sb.append((char) ('A' + u - 14));
        return true;
    }

    // true if cw[pos..n) is exactly the pad sequence: 129, then 253-state randomised 129s
    private static boolean isPadding(int[] cw, int pos, int n) {
        if (cw[pos] != 129)
            return false;
        for (int p = pos + 1; p < n; p++) {
            int v = 129 + (149 * (p + 1)) % 253 + 1;
            if (cw[p] != (v > 254 ? v - 254 : v))
                return false;
        }
        return true;
    }

    // removes the 255-state randomising of a Base256 codeword at 1-based position pos
    private static int unrandomize(int value, int pos) {
        int v = value - ((149 * pos) % 255 + 1);
        return v >= 0 ? v : v + 256;
    }
}
