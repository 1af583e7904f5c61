/*
 * Tests NumericDecoder on QR Code grids built by zxing's Encoder, stored as char grids of 0 and 1
 * with 2 for an unknown module. grid() turns key/value hint pairs into an encoder hint map, and
 * decode() requires SUCCESS before returning the result. The tests walk every version 1 to 6 at
 * every level and mask, then several segment modes and character sets. They finish with damage
 * within and past the correction capacity.
 */
package engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

// Decodes QR Codes produced by the zxing encoder.

public class NumericDecoderTest
{
    private static final ErrorCorrectionLevel[] LEVELS = {
        ErrorCorrectionLevel.L, ErrorCorrectionLevel.M, ErrorCorrectionLevel.Q, ErrorCorrectionLevel.H
    };
    private static final String TEXT = "the quick brown fox jumps over the lazy dog, 0123456789";
    /**
     * The first 28 characters, used by the damage tests.
     */
    private static final String SHORT = TEXT.substring(0, 28);

    private static char[][] grid(String text, ErrorCorrectionLevel level, Object... hints) throws Exception
    {
        Map<EncodeHintType, Object> map = new HashMap<EncodeHintType, Object>();
        // Hints must come in key/value pairs.
        for (int i = 0; i < hints.length; i += 2)
            map.put((EncodeHintType) hints[i], hints[i + 1]);
        ByteMatrix m = Encoder.encode(text, level, map).getMatrix();
        char[][] g = new char[m.getHeight()][m.getWidth()];
        for (int r = 0; r < g.length; r++)
            for (int c = 0; c < g.length; c++)
                g[r][c] = (char) m.get(c, r);
        return g;
    }

    private static String decode(char[][] g)
    {
        NumericDecoder decoder = new NumericDecoder();
        assertEquals(NumericDecoder.SUCCESS, decoder.decode(g.length, g));
        return decoder.result();
    }

    @Test
    public void decodesEveryVersionLevelAndMask() throws Exception
    {
        for (int v = 1; v <= 6; v++)
        {
            // The text is 7 characters per version, so version 6 carries 42. Six versions, four
            // levels and eight masks make 192 grids.
            String text = TEXT.substring(0, 7 * v);
            for (int l = 0; l < 4; l++)
            {
                for (int mask = 0; mask < 8; mask++)
                {
                    char[][] g = grid(text, LEVELS[l], EncodeHintType.QR_VERSION, v,
                        EncodeHintType.QR_MASK_PATTERN, mask);
                    assertEquals(4 * v + 17, g.length);
                    assertEquals("V" + v + " " + LEVELS[l] + " mask " + mask, text, decode(g));
                }
            }
        }
    }

    @Test
    public void decodesSegmentModesAndCharacterSets() throws Exception
    {
        String mixed = "31415926535897932384 HELLO WORLD $%*+-./: and bytes";
        // QR_COMPACT lets zxing split the text into numeric, alphanumeric and byte segments, so
        // one symbol carries several modes.
        assertEquals(mixed, decode(grid(mixed, ErrorCorrectionLevel.M, EncodeHintType.QR_COMPACT, "true")));
        String latin1 = "Gr\u00fc\u00dfe, caf\u00e9 \u00ff";
        // Without a character set, the encoder writes these characters as ISO-8859-1 bytes.
        assertEquals(latin1, decode(grid(latin1, ErrorCorrectionLevel.Q)));
        String utf8 = "\u041f\u0440\u0438\u0432\u0435\u0442, \u4e16\u754c";
        assertEquals(utf8, decode(grid(utf8, ErrorCorrectionLevel.M, EncodeHintType.CHARACTER_SET, "UTF-8")));
        String kanji = "\u65e5\u672c\u8a9e";
        // Shift_JIS lets the encoder put these kanji into its Kanji mode.
        assertEquals(kanji, decode(grid(kanji, ErrorCorrectionLevel.L, EncodeHintType.CHARACTER_SET, "Shift_JIS")));
    }

    @Test
    public void correctsErrorsAndErasuresWithinCapacity() throws Exception
    {
        // Version 3 is forced, so the grid is 29 modules wide and the fixed positions below stay
        // the same.
        char[][] g = grid(SHORT, ErrorCorrectionLevel.Q, EncodeHintType.QR_VERSION, 3);
        int n = g.length;
        g[8][1] ^= 1;                          // format information, first copy
        g[n - 2][8] = 2;                       // format information, second copy
        g[n - 1][n - 1] ^= 1;                  // three codeword errors
        g[n - 5][n - 1] ^= 1;
        g[n - 9][n - 2] ^= 1;
        g[n - 13][n - 1] = 2;                  // two codeword erasures
        g[n - 17][n - 2] = 2;
        assertEquals(SHORT, decode(g));
    }

    @Test
    public void failsPastCapacity() throws Exception
    {
        char[][] g = grid(SHORT, ErrorCorrectionLevel.L, EncodeHintType.QR_VERSION, 3);
        // At level L on version 3, every module from row 9 and column 9 onward is inverted: 20 by
        // 20, which is 400 modules.
        for (int r = 9; r < g.length; r++)
            for (int c = 9; c < g.length; c++)
                g[r][c] ^= 1;
        assertTrue(new NumericDecoder().decode(g.length, g) != NumericDecoder.SUCCESS);

        g = grid(SHORT, ErrorCorrectionLevel.H, EncodeHintType.QR_VERSION, 4);
        // Version 4 at level H is 33 modules wide, and rows 9 to 32 are erased completely: 24 * 33
        // = 792 modules.
        for (int r = 9; r < g.length; r++)
            for (int c = 0; c < g.length; c++)
                g[r][c] = 2;
        assertTrue(new NumericDecoder().decode(g.length, g) != NumericDecoder.SUCCESS);
    }
}
