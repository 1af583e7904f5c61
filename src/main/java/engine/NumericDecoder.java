/*
 * Turns a square grid of sampled QR modules into text, where each module holds 0 or 1 and any
 * other value marks a module that could not be read. decodeGrid checks the size, and readFormat
 * picks the EC level and mask from the nearest valid format word. readCodewords unmasks the
 * zig-zag bit stream, which is split into per-block data and parity, and each block goes to
 * ReedSolomon. parseSegments then reads the mode segments. parseSegments and read share the text,
 * stream, position and end fields, so calls on one instance must not overlap; result() is non-null
 * only after SUCCESS.
 */
package engine;

import java.io.UnsupportedEncodingException;

// Decodes the module grid of a QR Code (model 2, versions 1-6) into text.

public class NumericDecoder
{
    static final int SUCCESS = 1;
    private static final int FORMAT_ERROR = -1;
    private static final int CODEWORD_ERROR = -2;
    private static final int DATA_ERROR = -3;

    // per version, levels L, M, Q, H: EC codewords per block, then
    // (block count, data codewords per block) for one or two groups
    private static final int[][] BLOCKS = {
        { 7, 1, 19 }, { 10, 1, 16 }, { 13, 1, 13 }, { 17, 1, 9 },
        { 10, 1, 34 }, { 16, 1, 28 }, { 22, 1, 22 }, { 28, 1, 16 },
        { 15, 1, 55 }, { 26, 1, 44 }, { 18, 2, 17 }, { 22, 2, 13 },
        { 20, 1, 80 }, { 18, 2, 32 }, { 26, 2, 24 }, { 16, 4, 9 },
        { 26, 1, 108 }, { 24, 2, 43 }, { 18, 2, 15, 2, 16 }, { 22, 2, 11, 2, 12 },
        { 18, 2, 68 }, { 16, 4, 27 }, { 24, 4, 19 }, { 28, 4, 15 }
    };

    // format information EC bits 00, 01, 10, 11 mean M, L, H, Q
    private static final int[] LEVEL_INDEX = { 1, 0, 3, 2 };

    private static final String ALPHANUMERIC = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:";

    private String text;
    private char[] stream;
    private int position;
    private int end;

    /**
     * Clears text first so a failed call leaves result() null; any RuntimeException, from read,
     * appendDigits or an out-of-range grid index, is reported as DATA_ERROR.
     */
    int decode(int size, char[][] grid)
    {
        text = null;
        try
        {
            return decodeGrid(size, grid);
        }
        catch (RuntimeException e)
        {
            return DATA_ERROR;
        }
    }

    String result()
    {
        return text;
    }

    private int decodeGrid(int n, char[][] grid)
    {
        // Integer division gives the candidate version, and the next check rejects sizes in
        // between: n 25 gives version 2, while n 26 also gives 2 but fails n == 25.
        int version = (n - 17) / 4;
        if (version < 1 || version > 6 || n != version * 4 + 17 || grid == null || grid.length < n)
            return FORMAT_ERROR;
        int format = readFormat(n, grid);
        if (format < 0)
            return FORMAT_ERROR;
        // format >> 3 is the two EC-level bits; for version 3 with bits 10 (H), LEVEL_INDEX gives
        // 3, so row 8 + 3 = 11, {22, 2, 13}.
        int[] spec = BLOCKS[(version - 1) * 4 + LEVEL_INDEX[format >> 3]];

        int ec = spec[0];
        // A two-group row such as {18, 2, 15, 2, 16} gives 4 blocks: two of 15 data codewords,
        // then two of 16.
        int blocks = spec[1] + (spec.length > 3 ? spec[3] : 0);
        int[] dataLength = new int[blocks];
        int[] dataOffset = new int[blocks];
        int totalData = 0;
        for (int b = 0; b < blocks; b++)
        {
            // For those lengths 15, 15, 16, 16 the offsets are 0, 15, 30, 46 and totalData ends at
            // 62.
            dataLength[b] = b < spec[1] ? spec[2] : spec[4];
            dataOffset[b] = totalData;
            totalData += dataLength[b];
        }
        // Reads only as many bits as there are codewords, e.g. version 1 level L: (19 + 7) * 8 =
        // 208; later modules are left unread.
        char[] bits = readCodewords(n, grid, format & 7, (totalData + blocks * ec) * 8);

        // de-interleave: data codewords block by block, then EC codewords
        char[] data = new char[totalData * 8];
        char[] parity = new char[blocks * ec * 8];
        int codeword = 0;
        // The last block is the longest, since second-group blocks are one codeword longer, so it
        // bounds the rounds; shorter blocks skip the final round through the i < dataLength check.
        for (int i = 0; i < dataLength[blocks - 1]; i++)
        {
            for (int b = 0; b < blocks; b++)
            {
                if (i < dataLength[b])
                    System.arraycopy(bits, 8 * codeword++, data, 8 * (dataOffset[b] + i), 8);
            }
        }
        // Every block has the same number of EC codewords, so they are taken round-robin with no
        // length check.
        for (int i = 0; i < ec; i++)
        {
            for (int b = 0; b < blocks; b++)
                System.arraycopy(bits, 8 * codeword++, parity, 8 * (b * ec + i), 8);
        }

        ReedSolomon rs = new ReedSolomon(1);
        for (int b = 0; b < blocks; b++)
        {
            // Counts codewords with at least one unread bit; a block with more such codewords than
            // it has EC codewords fails without trying correction.
            int erased = countErasures(data, 8 * dataOffset[b], dataLength[b])
                + countErasures(parity, 8 * b * ec, ec);
            if (erased > ec)
                return CODEWORD_ERROR;
            rs.init(1, dataLength[b], ec);
            if (rs.correctBlock(data, 8 * dataOffset[b], parity, 8 * b * ec) < 0)
                return CODEWORD_ERROR;
        }
        return parseSegments(data);
    }

    // Returns the 5 format data bits (EC level, mask) or -1.
    private static int readFormat(int n, char[][] grid)
    {
        char[] first = new char[15];
        char[] second = new char[15];
        for (int i = 0; i < 15; i++)
        {
            // most significant bit first; the first copy skips the timing modules
            if (i < 6)
                first[i] = grid[8][i];
            else if (i < 8)
                first[i] = grid[8][i + 1];
            else if (i == 8)
                first[i] = grid[7][8];
            else
                first[i] = grid[14 - i][8];
            // The second copy runs up column 8 from the bottom for bits 0 to 6, then along row 8
            // from column n - 8 for bits 7 to 14.
            second[i] = i < 7 ? grid[n - 1 - i][8] : grid[8][n - 15 + i];
        }
        int best = -1;
        // Starting at 7 means only a cost of 6 or less is accepted, i.e. at most three wrong
        // modules when all are read; the strict < keeps the lowest d on a tie.
        int bestCost = 7;
        for (int d = 0; d < 32; d++)
        {
            // Each candidate is the 15-bit BCH word for d, XORed with the fixed format mask before
            // comparison.
            int word = bch(d) ^ 0x5412;
            int cost = Math.min(formatCost(first, word), formatCost(second, word));
            if (cost < bestCost)
            {
                bestCost = cost;
                best = d;
            }
        }
        // The five bits hold the EC level in bits 4 and 3 and the mask number in bits 2 to 0.
        return best;
    }

    // Two per wrong module, one per uncertain module; the code has distance 7.
    private static int formatCost(char[] modules, int word)
    {
        int cost = 0;
        for (int i = 0; i < 15; i++)
        {
            char m = modules[i];
            if (m != 0 && m != 1)
                cost++;
            else if (m != ((word >> (14 - i)) & 1))
                cost += 2;
        }
        return cost;
    }

    // BCH(15,5) with generator x^10 + x^8 + x^5 + x^4 + x^2 + x + 1.
    private static int bch(int d)
    {
        // Polynomial division of d·x^10 by 0x537 leaves the 10-bit remainder in v; the result puts
        // d in the top five bits and that remainder below.
        int v = d << 10;
        for (int i = 14; i >= 10; i--)
        {
            if (((v >> i) & 1) != 0)
                v ^= 0x537 << (i - 10);
        }
        return (d << 10) | v;
    }

    private static boolean isFunction(int r, int c, int n)
    {
        // Covers the finder, separator and format areas (9x9 top left, 9x8 top right, 8x9 bottom
        // left) and the timing row and column 6; versions 2 to 6 add a single 5x5 alignment
        // pattern centred at n - 7.
        if (r < 9 && (c < 9 || c >= n - 8) || r >= n - 8 && c < 9 || r == 6 || c == 6)
            return true;
        int a = n - 7;
        return n > 21 && r >= a - 2 && r <= a + 2 && c >= a - 2 && c <= a + 2;
    }

    /**
     * i is the row, j the column; true means the module's bit is inverted when read.
     */
    private static boolean masked(int mask, int i, int j)
    {
        switch (mask)
        {
        case 0: return (i + j) % 2 == 0;
        case 1: return i % 2 == 0;
        case 2: return j % 3 == 0;
        case 3: return (i + j) % 3 == 0;
        case 4: return (i / 2 + j / 3) % 2 == 0;
        case 5: return i * j % 2 + i * j % 3 == 0;
        case 6: return (i * j % 2 + i * j % 3) % 2 == 0;
        default: return ((i + j) % 2 + i * j % 3) % 2 == 0;
        }
    }

    // Reads the unmasked data bits in the two-column zig-zag from the bottom right.
    private static char[] readCodewords(int n, char[][] grid, int mask, int count)
    {
        char[] bits = new char[count];
        int k = 0;
        boolean up = true;
        for (int right = n - 1; right > 0; right -= 2)
        {
            // Pairs step left by two, and the timing column shifts them by one: for n 21 the right
            // columns are 20, 18, …, 8, then 5, 3, 1.
            if (right == 6)
                right = 5;
            for (int t = 0; t < n; t++)
            {
                int r = up ? n - 1 - t : t;
                for (int c = right; c > right - 2; c--)
                {
                    // Once count bits are read, the remaining modules are skipped while the loops
                    // run to the end.
                    if (k == count || isFunction(r, c, n))
                        continue;
                    char m = grid[r][c];
                    // Unread modules become 2, which countErasures later counts as an erased
                    // codeword.
                    if (m == 0 || m == 1)
                        bits[k++] = masked(mask, r, c) ? (char) (m ^ 1) : m;
                    else
                        bits[k++] = 2;
                }
            }
            up = !up;
        }
        return bits;
    }

    private static int countErasures(char[] bits, int offset, int codewords)
    {
        int erased = 0;
        for (int i = 0; i < codewords; i++)
        {
            for (int j = 0; j < 8; j++)
            {
                if (bits[offset + 8 * i + j] == 2)
                {
                    erased++;
                    break;
                }
            }
        }
        return erased;
    }

    private int parseSegments(char[] data)
    {
        stream = data;
        position = 0;
        end = data.length;
        StringBuffer out = new StringBuffer();
        boolean utf8 = false;
        // Fewer than four bits left is treated as the end of data, like an explicit terminator.
        while (end - position >= 4)
        {
            // Mode indicators: 1 numeric, 2 alphanumeric, 4 byte, 7 ECI, 8 Kanji, 0 terminator;
            // any other value fails.
            int mode = read(4);
            if (mode == 0)
                break;
            if (mode == 7)
            {
                // The leading bits choose a one-, two- or three-byte designator; only 26 makes
                // later byte segments UTF-8, and any other ECI turns it back off.
                int eci = read(8);
                if ((eci & 0xC0) == 0x80)
                    eci = (eci & 0x3F) << 8 | read(8);
                else if ((eci & 0xE0) == 0xC0)
                    eci = (eci & 0x1F) << 16 | read(16);
                else if ((eci & 0x80) != 0)
                    return DATA_ERROR;
                utf8 = eci == 26;
            }
            else if (mode == 1)
            {
                int count = read(10);
                // Three digits per 10 bits: a count of 8 reads two 10-bit groups, then the last 2
                // digits from 7 bits.
                for (; count >= 3; count -= 3)
                    appendDigits(out, 10, 1000);
                if (count == 2)
                    appendDigits(out, 7, 100);
                else if (count == 1)
                    appendDigits(out, 4, 10);
            }
            else if (mode == 2)
            {
                int count = read(9);
                for (; count >= 2; count -= 2)
                {
                    // Two characters share 11 bits as 45a + b; "AC" is 10 * 45 + 12 = 462.
                    int v = read(11);
                    if (v >= 45 * 45)
                        return DATA_ERROR;
                    out.append(ALPHANUMERIC.charAt(v / 45)).append(ALPHANUMERIC.charAt(v % 45));
                }
                if (count == 1)
                {
                    int v = read(6);
                    if (v >= 45)
                        return DATA_ERROR;
                    out.append(ALPHANUMERIC.charAt(v));
                }
            }
            else if (mode == 4)
            {
                byte[] raw = new byte[read(8)];
                for (int i = 0; i < raw.length; i++)
                    raw[i] = (byte) read(8);
                String s = utf8 ? toString(raw, "UTF-8") : null;
                if (s != null)
                    out.append(s);
                else
                {
                    // Without UTF-8, or if that charset is unavailable, each byte becomes the char
                    // of equal value 0 to 255.
                    for (int i = 0; i < raw.length; i++)
                        out.append((char) (raw[i] & 0xFF));
                }
            }
            else if (mode == 8)
            {
                int count = read(8);
                byte[] raw = new byte[count * 2];
                for (int i = 0; i < count; i++)
                {
                    int v = read(13);
                    // Rebuilds the Shift_JIS pair: v 3487 gives 18 << 8 | 31 = 0x121F, which is
                    // below 0x1F00, so 0x8140 is added for 0x935F.
                    int w = (v / 0xC0) << 8 | v % 0xC0;
                    w += w < 0x1F00 ? 0x8140 : 0xC140;
                    raw[2 * i] = (byte) (w >> 8);
                    raw[2 * i + 1] = (byte) w;
                }
                String s = toString(raw, "Shift_JIS");
                if (s != null)
                    out.append(s);
                else
                {
                    // If Shift_JIS is unavailable, each character becomes a question mark.
                    for (int i = 0; i < count; i++)
                        out.append('?');
                }
            }
            else
                return DATA_ERROR;
        }
        text = out.toString();
        return SUCCESS;
    }

    private void appendDigits(StringBuffer out, int bits, int limit)
    {
        int v = read(bits);
        if (v >= limit)
            throw new IllegalArgumentException("bad digits");
        // the added limit supplies the leading zeros; its own digit is dropped
        out.append(String.valueOf(v + limit).substring(1));
    }

    private int read(int bits)
    {
        // Reading past the data throws, and decode turns that into DATA_ERROR, so a segment whose
        // count overruns the stream fails the whole grid.
        if (position + bits > end)
            throw new IllegalArgumentException("out of data");
        int v = 0;
        // Bits are taken most significant first from the shared stream, and position advances past
        // them.
        for (int i = 0; i < bits; i++)
            v = (v << 1) | stream[position++];
        return v;
    }

    private static String toString(byte[] raw, String encoding)
    {
        try
        {
            // This String constructor throws only for an unknown charset name; malformed bytes are
            // replaced rather than rejected.
            return new String(raw, encoding);
        }
        catch (UnsupportedEncodingException e)
        {
            return null;
        }
    }
}
