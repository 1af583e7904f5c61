/*
 * Renders zxing QR Code and Data Matrix symbols into gray bitmaps and checks that Decoder reads
 * the text back, or returns an empty string when nothing is readable. read() draws a 320x240
 * picture with subsampling, rotation, perspective and a brightness slope. sharp() draws a
 * hard-edged 640x480 picture. Both store green halved with the bottom row first before calling
 * Decoder. Two tests call IntegralImage and PatchSurface directly with tiny inputs.
 */
package engine;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import bitmap.GrayBitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Dimension;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

// Pictures of codes drawn with zxing, turned into gray the way the app does it
// (green / 2, bottom row first) and read by the engine.
public class DecoderTest {
    static final int W = 320, H = 240;

    /**
     * Version and level are fixed and there is no margin, so the matrix side must be 4 * version +
     * 17, for example 29 for version 3.
     */
    static BitMatrix qr(String text, int version, ErrorCorrectionLevel level) throws Exception {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.QR_VERSION, version);
        hints.put(EncodeHintType.ERROR_CORRECTION, level);
        hints.put(EncodeHintType.MARGIN, 0);
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, hints);
        assertEquals(4 * version + 17, m.getWidth());
        return m;
    }

    static BitMatrix dm(String text, int size) {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.DATA_MATRIX_SHAPE, SymbolShapeHint.FORCE_SQUARE);
        hints.put(EncodeHintType.MIN_SIZE, new Dimension(size, size));
        // MIN_SIZE only sets a lower bound, so the width assert makes sure the symbol is exactly
        // size.
        BitMatrix m = new DataMatrixWriter().encode(text, BarcodeFormat.DATA_MATRIX, 0, 0, hints);
        assertEquals(size, m.getWidth());
        return m;
    }

    // Draws the symbol centred, `side` pixels wide, turned by `degrees` and with the far
    // edge shrunk by `skew` (perspective), then reads it back through the engine.
    static String read(BitMatrix m, double side, double degrees, double skew) {
        int n = m.getWidth();
        // Each pixel averages four samples at quarter offsets. A sample is rotated about the
        // picture centre, divided by side into module units, then stretched by 1 + skew*v, so the
        // symbol narrows where skew*v is positive.
        double a = Math.toRadians(degrees), cos = Math.cos(a), sin = Math.sin(a);
        byte[] pixels = new byte[W * H];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                int sum = 0;
                for (int s = 0; s < 4; s++) {
                    double dx = x + 0.25 + (s & 1) * 0.5 - W / 2.0, dy = y + 0.25 + (s >> 1) * 0.5 - H / 2.0;
                    double u = (cos * dx + sin * dy) / side, v = (-sin * dx + cos * dy) / side;
                    double scale = 1 + skew * v;
                    int col = (int) Math.floor((u * scale + 0.5) * n), row = (int) Math.floor((v * scale + 0.5) * n);
                    boolean dark = col >= 0 && row >= 0 && col < n && row < n && m.get(col, row);
                    // Dark samples add 40 and light ones 215, so a pixel's mean runs from 40 to
                    // 215 before the lighting slope.
                    sum += dark ? 40 : 215;
                }
                // (x + y) / 16 adds a slope of up to 34 at the far corner. The gray is copied into
                // all three channels, and the green byte shifted by 9 halves it, so a light 215
                // becomes 107.
                int rgb = 0x010101 * (sum / 4 + (x + y) / 16);
                // Row H-1-y puts the picture's bottom row first in the buffer.
                pixels[(H - 1 - y) * W + x] = (byte) ((rgb & 0xFF00) >> 9);
            }
        }
        return new Decoder().decode(new GrayBitmap(W, H, pixels));
    }

    static String text(int length) {
        StringBuffer sb = new StringBuffer("HTTP://EXAMPLE.COM/");
        for (int i = 0; sb.length() < length; i++) {
            sb.append((char) ('a' + i % 26));
        }
        return sb.toString().substring(0, length);
    }

    @Test
    public void readsQrVersionsOneToSixAtEveryLevel() throws Exception {
        // values() runs L, M, Q, H, so l = 3 is level H.
        ErrorCorrectionLevel[] levels = ErrorCorrectionLevel.values();
        int[] bytes = { 7, 14, 24, 40, 60, 74 };
        for (int v = 1; v <= 6; v++) {
            for (int l = 0; l < levels.length; l++) {
                // The text shrinks by 2*l*v so it still fits at higher levels; for example,
                // version 2 at H gets 14 - 12 = 2 characters.
                String s = text(bytes[v - 1] - 2 * l * v);
                // The symbol is drawn at 4.5 pixels per module.
                assertEquals("version " + v + " " + levels[l], s, read(qr(s, v, levels[l]), 4.5 * (4 * v + 17), 0, 0));
            }
        }
    }

    @Test
    public void readsQrTurnedAndSkewed() throws Exception {
        String s = "http://example.com/turned";
        double[] angles = { 10, 30, 90, 135, 200, 290, 330 };
        for (int i = 0; i < angles.length; i++) {
            assertEquals(angles[i] + " degrees", s, read(qr(s, 3, ErrorCorrectionLevel.M), 150, angles[i], 0));
        }
        // Two skewed reads at other angles and versions, one with the far edge shrunk and one with
        // it grown.
        assertEquals(s, read(qr(s, 3, ErrorCorrectionLevel.M), 150, 20, 0.15));
        assertEquals(s, read(qr(s, 5, ErrorCorrectionLevel.L), 170, -15, -0.1));
    }

    @Test
    public void readsDataMatrixTenToForty() {
        int[] sizes = { 10, 12, 14, 16, 18, 20, 22, 24, 26, 32, 36, 40 };
        int[] chars = { 1, 3, 6, 10, 16, 20, 28, 34, 42, 60, 84, 112 };
        for (int i = 0; i < sizes.length; i++) {
            String s = text(chars[i]).toLowerCase();
            // The symbol is drawn at 5 pixels per module, and the text is lowercased.
            assertEquals(sizes[i] + "x" + sizes[i], s, read(dm(s, sizes[i]), 5.0 * sizes[i], 0, 0));
        }
    }

    @Test
    public void readsDataMatrixTurned() {
        String s = "The quick brown fox";
        double[] angles = { 25, 90, 180, 250 };
        for (int i = 0; i < angles.length; i++) {
            assertEquals(angles[i] + " degrees", s, read(dm(s, 22), 150, angles[i], 0));
        }
    }

    @Test
    public void readsQrAtFullContrastAndLargeModules() throws Exception {
        String s = "http://www.example.com/scan";
        // 33 modules with zxing's border, 14 pixels each, as zxing scales it to 640x480
        assertEquals(s, sharp(new QRCodeWriter().encode(s, BarcodeFormat.QR_CODE, 0, 0), 14));
    }

    // A version 1 code's timing lines are 7 modules long: a data line must not pass for one
    // and turn the code, whatever the module size.
    @Test
    public void readsQrVersionOneDrawnSharpAtEverySize() throws Exception {
        String s = "tel:+4930123456";
        BitMatrix m = qr(s, 1, ErrorCorrectionLevel.L);
        // Eleven module sizes, from 3 to 8 pixels in steps of 0.5.
        for (double module = 3; module <= 8; module += 0.5) {
            assertEquals(module + " px", s, sharp(m, module));
        }
    }

    // black on white, `module` pixels a module, centred in 640x480
    static String sharp(BitMatrix m, double module) {
        int w = 640, h = 480, n = m.getWidth();
        double left = (w - n * module) / 2, top = (h - n * module) / 2;
        byte[] pixels = new byte[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Light is 127, which is white with green halved, and dark is 0. Edges fall
                // exactly on the module grid, with no subsampling.
                int col = (int) Math.floor((x - left) / module), row = (int) Math.floor((y - top) / module);
                boolean dark = col >= 0 && row >= 0 && col < n && row < n && m.get(col, row);
                pixels[(h - 1 - y) * w + x] = (byte) (dark ? 0 : 127);
            }
        }
        return new Decoder().decode(new GrayBitmap(w, h, pixels));
    }

    @Test
    public void findsNoTextWithoutCode() throws Exception {
        // An all-light 21x21 matrix draws a blank picture, and Decoder then returns an empty
        // string.
        assertEquals("", read(new BitMatrix(21, 21), 100, 0, 0));
    }

    @Test
    public void correctsDamageOnlyWithinCapacity() throws Exception {
        String s = "http://example.com/damage";
        BitMatrix m = qr(s, 4, ErrorCorrectionLevel.H);
        // A 6x6 inverted square, 36 modules, must still read. The second flip overlaps it and
        // turns those 36 back, leaving 18*18 - 36 = 288 inverted modules, which must no longer
        // read.
        flip(m, 12, 12, 6);
        assertEquals(s, read(m, 165, 0, 0));
        flip(m, 9, 9, 18);
        assertEquals("", read(m, 165, 0, 0));
    }

    // a 4x2 region of bytes read as 0..255: sums and squared sums of the light pixels too
    @Test
    public void integralImageSumsLightPixels() {
        // (byte) 200 is stored as -56, so a sum of 475 (200+10+255+0+1+2+3+4) shows that the bytes
        // are read unsigned.
        byte[] points = { (byte) 200, 10, (byte) 255, 0, 1, 2, 3, 4 };
        IntegralImage image = new IntegralImage();
        Rect region = new Rect();
        region.set(0, 0, 4, 2);
        image.setImage(points, new Point(4, 2), new Point(0, 0), region);
        int[] stats = new int[3];
        image.getRectStats(region, stats);
        // stats holds the count, the sum and the sum of squares.
        assertEquals(8, stats[0]);
        assertEquals(475, stats[1]);
        assertEquals(200 * 200 + 100 + 255 * 255 + 1 + 4 + 9 + 16, stats[2]);
    }

    // a span of one pixel maps that pixel alone
    @Test
    public void mapsSpanOfOnePixel() {
        PatchSurface surface = new PatchSurface();
        surface.computeCoefficients();
        int[] xs = new int[1];
        int[] ys = new int[1];
        // The outputs carry eight fraction bits, so 7 and 3 come back as 1792 and 768.
        surface.mapRow(7, 7, 3, xs, ys, 0);
        assertEquals(7 << 8, xs[0]);
        assertEquals(3 << 8, ys[0]);
    }

    // inverts a square of modules
    static void flip(BitMatrix m, int row, int col, int size) {
        for (int r = row; r < row + size; r++) {
            for (int c = col; c < col + size; c++) {
                // BitMatrix.flip takes column then row.
                m.flip(c, r);
            }
        }
    }
}
