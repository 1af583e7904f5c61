package bitmap;

import engine.Point;

// A 7-bit gray picture, bottom row first, with rows padded to a multiple of
// four bytes as the detector reads them, and the block operations that
// binarise it.

public class GrayBitmap {
    public static int stopFlag = 0;

    public int width;
    public int height;
    public byte[] pixels;

    public GrayBitmap(int width, int height, byte[] pixels) {
        this.width = width;
        this.height = height;
        int stride = stride(width);
        if (stride == width) {
            this.pixels = pixels;
        } else {
            this.pixels = new byte[stride * height];
            for (int r = 0; r < height; r++) {
                System.arraycopy(pixels, r * width, this.pixels, r * stride, width);
            }
        }
    }

    static int stride(int width) {
        return width + 3 >> 2 << 2;
    }

    // the map cell of storage row r, column x; a trailing partial block joins the last cell
    static int cell(int r, int x, Point mapSize, int mapLevel) {
        return Math.min(r >> mapLevel, mapSize.y - 1) * stride(mapSize.x)
            + Math.min(x >> mapLevel, mapSize.x - 1);
    }

    public static void accumulateMinMax(Point imageSize, byte[] pixels, Point mapSize, int mapLevel, byte[] highs, byte[] lows) {
        int stride = stride(imageSize.x);
        for (int r = 0; r < imageSize.y; r++) {
            for (int x = 0; x < imageSize.x; x++) {
                byte v = pixels[r * stride + x];
                int c = cell(r, x, mapSize, mapLevel);
                if (v > highs[c]) {
                    highs[c] = v;
                }
                if (v < lows[c]) {
                    lows[c] = v;
                }
            }
        }
    }

    public static void minFilter(Point mapSize, byte[] src, byte[] dst) {
        filter(mapSize, src, dst, -1);
    }

    public static void maxFilter(Point mapSize, byte[] src, byte[] dst) {
        filter(mapSize, src, dst, 1);
    }

    // dst = the extreme of src over each cell's 3x3 neighbourhood; sign -1 takes the minimum
    static void filter(Point mapSize, byte[] src, byte[] dst, int sign) {
        int stride = stride(mapSize.x);
        for (int y = 0; y < mapSize.y; y++) {
            for (int x = 0; x < mapSize.x; x++) {
                int best = src[y * stride + x];
                for (int j = Math.max(0, y - 1); j <= Math.min(mapSize.y - 1, y + 1); j++) {
                    for (int i = Math.max(0, x - 1); i <= Math.min(mapSize.x - 1, x + 1); i++) {
                        if ((src[j * stride + i] - best) * sign > 0) {
                            best = src[j * stride + i];
                        }
                    }
                }
                dst[y * stride + x] = (byte) best;
            }
        }
    }

    // bit 0 of every pixel: 1 where it is at least its cell's threshold (light), 0 where dark
    public static void embedBits(Point imageSize, byte[] pixels, int mapLevel, Point mapSize, byte[] thresholdMap) {
        int stride = stride(imageSize.x);
        for (int r = 0; r < imageSize.y; r++) {
            for (int x = 0; x < imageSize.x; x++) {
                int p = r * stride + x;
                int bit = pixels[p] >= thresholdMap[cell(r, x, mapSize, mapLevel)] ? 1 : 0;
                pixels[p] = (byte) (pixels[p] & ~1 | bit);
            }
        }
    }
}
