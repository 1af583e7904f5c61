/*
 * Keeps an int set as a left-shifted amount and read back shifted right.
 */
package engine;

import bitmap.GrayBitmap;

public class BitShift {
    public int scale = 1;
    public int value = 0;

    public int getShifted(int shift) {
        return this.value >> shift;
    }

    public void setShifted(int shift, int amount) {
        this.value = amount << shift;
    }

    /**
     * Counts halvings until value is at most twice limit: value 100 with limit 10 goes 100, 50,
     * 25, 12, giving 3; a nonzero GrayBitmap.stopFlag stops after one.
     */
    public int countShifts(int limit) {
        boolean stop = GrayBitmap.stopFlag != 0;
        int count = 0;
        int remaining = this.value;
        if (remaining > limit << 1) {
            do {
                remaining >>= 1;
                ++count;
                if (stop) {
                    break;
                }
            } while(remaining > limit << 1);
        }

        return count;
    }
}
