/*
 * Tests AlphaDecoder on square Data Matrix grids of '\1' dark and '\0' light cells, with '\2'
 * marking an unknown cell. Grids come either from zxing's writer or from codewordGrid, which lays
 * hand-built codewords into a symbol so that each encodation and shift can be reached. decode()
 * returns the result text, or null on failure. Further tests damage modules and expect correction
 * up to a limit and failure past it.
 */
package engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.datamatrix.encoder.DefaultPlacement;
import com.google.zxing.datamatrix.encoder.ErrorCorrection;
import com.google.zxing.datamatrix.encoder.HighLevelEncoder;
import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import java.util.EnumMap;
import java.util.Map;
import org.junit.Test;

public class AlphaDecoderTest {

    /**
     * Square symbol sides, paired by index with their data codeword capacities in DATA_WORDS.
     */
    private static final int[] SIZES = { 10, 12, 14, 16, 18, 20, 22, 24, 26, 32, 36, 40 };
    private static final int[] DATA_WORDS = { 3, 5, 8, 12, 18, 22, 30, 36, 44, 62, 86, 114 };

    // encodes text with zxing's own writer (forced square) into a char grid
    private static char[][] writerGrid(String text) throws Exception {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.DATA_MATRIX_SHAPE, SymbolShapeHint.FORCE_SQUARE);
        BitMatrix m = new DataMatrixWriter().encode(text, BarcodeFormat.DATA_MATRIX, 0, 0, hints);
        // BitMatrix.get takes column then row, so the grid is indexed [row][column] with row 0 at
        // the top.
        char[][] g = new char[m.getHeight()][m.getWidth()];
        for (int r = 0; r < g.length; r++)
            for (int c = 0; c < g[r].length; c++)
                g[r][c] = m.get(c, r) ? '\1' : '\0';
        return g;
    }

    // places hand-made data codewords (padded to capacity) into a full square symbol
    private static char[][] codewordGrid(String data) {
        // The smallest square symbol that holds the data sets the capacity to pad up to.
        SymbolInfo info = SymbolInfo.lookup(data.length(), SymbolShapeHint.FORCE_SQUARE, null, null, true);
        StringBuilder cw = new StringBuilder(data);
        // p is the 1-based codeword position. The first pad is plain 129 and later ones are
        // scrambled by position. For 3 data codewords, the pad at position 5 is 129 + 745 % 253 +
        // 1 = 369; that is over 254, so it becomes 115.
        for (int p = cw.length() + 1; cw.length() < info.getDataCapacity(); p++) {
            int pad = 129 + (149 * p) % 253 + 1;
            cw.append((char) (cw.length() == data.length() ? 129 : pad > 254 ? pad - 254 : pad));
        }
        DefaultPlacement pl = new DefaultPlacement(ErrorCorrection.encodeECC200(cw.toString(), info),
            info.getSymbolDataWidth(), info.getSymbolDataHeight());
        pl.place();
        // m is the side of one data region and n the full symbol side; each region is framed into
        // m+2 cells.
        int m = info.matrixWidth, n = info.getSymbolWidth();
        char[][] g = new char[n][n];
        for (int r = 0; r < n; r++) {
            for (int c = 0; c < n; c++) {
                int rr = r % (m + 2), cc = c % (m + 2);
                // Each region has a solid bottom row and left column, a top row dark on even
                // columns and a right column dark on odd rows. Every other cell takes its bit from
                // the placement, offset by the frame and by the region's position.
                boolean dark = rr == m + 1 || cc == 0 || (rr == 0 ? cc % 2 == 0 : cc == m + 1 ? rr % 2 == 1
                    : pl.getBit((c / (m + 2)) * m + cc - 1, (r / (m + 2)) * m + rr - 1));
                g[r][c] = dark ? '\1' : '\0';
            }
        }
        return g;
    }

    private static String decode(char[][] g) {
        AlphaDecoder d = new AlphaDecoder();
        return d.decode(g.length, g.length, g) == AlphaDecoder.SUCCESS ? d.result() : null;
    }

    // zxing's high-level encoding of text, checked to contain the expected latch codeword
    private static String encoded(String text, int latch) {
        String cw = HighLevelEncoder.encodeHighLevel(text, SymbolShapeHint.FORCE_SQUARE, null, null);
        // Fails if zxing picked another encodation, so each text really exercises its intended
        // mode.
        assertNotEquals("latch " + latch + " for " + text, -1, cw.indexOf((char) latch));
        return cw;
    }

    // two C40/Text/X12 codewords holding three values
    private static String pair(int u1, int u2, int u3) {
        // Three values pack as 1600*u1 + 40*u2 + u3 + 1 into a high and a low byte. For example,
        // pair(14, 0, 9) gives 22410, which is the codewords 87 and 138.
        int v = 1600 * u1 + 40 * u2 + u3 + 1;
        return "" + (char) (v >> 8) + (char) (v & 0xff);
    }

    @Test
    public void everySquareSizeDecodes() throws Exception {
        for (int i = 0; i < SIZES.length; i++) {
            StringBuilder sb = new StringBuilder();
            // 2*DATA_WORDS[i] digits fill the capacity exactly, since digits pack two to a
            // codeword, so the writer must pick size SIZES[i]. For example, 6 digits give a 10 by
            // 10 symbol.
            for (int k = 0; k < 2 * DATA_WORDS[i]; k++)
                sb.append((char) ('0' + (k * 7 + i) % 10));
            char[][] g = writerGrid(sb.toString());
            assertEquals(SIZES[i], g.length);
            assertEquals(sb.toString(), decode(g));
        }
    }

    @Test
    public void everyEncodationDecodes() {
        String[] texts = { "ABCDEFGHIJKLMNOP0123456789 XYZ", "hello world, text mode in 2024!",
            "ABC>DEF*GHI\r123>456*789 X12X", ".A.C1.3.DATA.123DATA.123DATA",
            "\u00ab\u00e4\u00f6\u00fc\u00e9\u00bb\u00ff\u0080" };
        // The latch codeword that each text's encoding must contain, matched to the texts by
        // index.
        int[] latches = { 230, 239, 238, 240, 231 };
        for (int i = 0; i < texts.length; i++)
            assertEquals(texts[i], decode(codewordGrid(encoded(texts[i], latches[i]))));
        // C40 shifts 1/2/3 and upper shift, unlatch, then ASCII upper shift and digit pairs
        String c40 = (char) 230 + pair(14, 0, 9) + pair(1, 30, 14) + pair(2, 1, 3)
            + (char) 254 + (char) 235 + "B\u008e";
        assertEquals("A\t\u00c1a \u00c112", decode(codewordGrid(c40)));
        // Text shift 3 gives upper case; EDIFACT unlatch after two values; Base256 running to the end
        assertEquals("Ha", decode(codewordGrid((char) 239 + pair(2, 8, 14))));
        assertEquals("AB", decode(codewordGrid(new String(new char[] { 240, 4, 39, 192 }))));
        assertEquals("AB12", decode(codewordGrid(new String(new char[] { 240, 4, 39, 192, 142 }))));
        String b256 = "" + (char) 231;
        // p == 2 gives a length byte of 0, and p from 3 to 8 gives the letters d to i. Each value
        // is scrambled by adding (149*p) % 255 + 1, so p = 3 gives (100 + 192 + 1) & 0xff = 37.
        for (int p = 2; p <= 8; p++)
            b256 += (char) (((p == 2 ? 0 : 'a' + p) + (149 * p) % 255 + 1) & 0xff);
        assertEquals("defghi", decode(codewordGrid(b256)));
    }

    @Test
    public void damageWithinCapacityIsCorrected() throws Exception {
        String text = "Damaged but readable 0123456789";
        char[][] g = writerGrid(text);
        for (int k = 0; k < 5; k++) {
            // Five flipped cells and five unknown cells lie on two diagonals that never meet; for
            // k = 0 these are a flip at (2,3) and an erasure at (3,1).
            g[2 + 4 * k][3 + 3 * k] ^= 1;
            g[3 + 3 * k][1 + 4 * k] = '\2';
        }
        assertEquals(text, decode(g));
    }

    @Test
    public void damageBeyondCapacityFails() throws Exception {
        char[][] g = writerGrid("Damaged but readable 0123456789");
        // Inverts the left half of the symbol, inside the border rows and columns.
        for (int r = 1; r < g.length - 1; r++)
            for (int c = 1; c < g.length / 2; c++)
                g[r][c] ^= 1;
        AlphaDecoder d = new AlphaDecoder();
        assertNotEquals(AlphaDecoder.SUCCESS, d.decode(g.length, g.length, g));
    }
}
