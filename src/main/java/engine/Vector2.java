/*
 * A real number held as a double, with static factories, arithmetic that returns new instances,
 * in-place updates through the named mutators, and conversions to int and to 32.32 fixed point.
 * The public constants are ordinary mutable objects, so an in-place operation given one of them as
 * its target changes it for every holder.
 */
package engine;

// A real number for the detector's transforms. Operations that return a value
// give a fresh object and leave their arguments alone; the ...To/...Into/...By
// operations and negate work in place.

public class Vector2 {
    public static final Vector2 ZERO = new Vector2();
    public static final Vector2 ONE = of(1L);
    public static final Vector2 PI = new Vector2(Math.PI);
    public static final Vector2 SCALE = of(256L);
    /**
     * A separate object with the same zero value as ZERO, so changing one leaves the other as it
     * is.
     */
    public static final Vector2 DEFAULT = new Vector2();

    /**
     * Package-private, so code in engine can read and write it directly without going through the
     * operations.
     */
    double value;

    public Vector2() {
    }

    public Vector2(Vector2 v) {
        this.value = v.value;
    }

    Vector2(double value) {
        this.value = value;
    }

    public void set(Vector2 v) {
        this.value = v.value;
    }

    public static Vector2 of(long n) {
        return new Vector2(n);
    }

    // num/den; an empty denominator gives 0
    public static Vector2 of(long num, long den) {
        // The cast comes before the division, so of(1, 2) gives 0.5 rather than 0; of(3, 4) gives
        // 0.75 and of(5, 0) gives 0.
        return new Vector2(den == 0 ? 0.0 : (double) num / den);
    }

    public static Vector2 create(long num, long den) {
        return of(num, den);
    }

    // value / 2^fracBits
    public static Vector2 fromFixed(long value, long fracBits) {
        // For example, fromFixed(384, 8) gives 384 / 256 = 1.5. Java masks a long shift to six
        // bits, so a fracBits of 64 shifts by 0 and divides by 1.
        return new Vector2(value / (double) (1L << fracBits));
    }

    public static Vector2 add(Vector2 a, Vector2 b) {
        return new Vector2(a.value + b.value);
    }

    public static Vector2 sub(Vector2 a, Vector2 b) {
        return new Vector2(a.value - b.value);
    }

    public static Vector2 subtract(Vector2 a, Vector2 b) {
        return sub(a, b);
    }

    public static Vector2 multiply(Vector2 a, Vector2 b) {
        return new Vector2(a.value * b.value);
    }

    public static Vector2 divide(Vector2 a, Vector2 b) {
        // Double division never throws: a zero divisor gives an infinity, or NaN when a is also
        // zero.
        return new Vector2(a.value / b.value);
    }

    public static Vector2 abs(Vector2 a) {
        return new Vector2(Math.abs(a.value));
    }

    public static Vector2 sqrt(Vector2 a) {
        // A negative argument gives NaN.
        return new Vector2(Math.sqrt(a.value));
    }

    public static Vector2 cos(Vector2 a) {
        return new Vector2(Math.cos(a.value));
    }

    public static Vector2 sin(Vector2 a) {
        return new Vector2(Math.sin(a.value));
    }

    // a <- a + b
    public static void addTo(Vector2 a, Vector2 b) {
        a.value += b.value;
    }

    // out <- a * b
    public static void multiplyInto(Vector2 a, Vector2 b, Vector2 out) {
        out.value = a.value * b.value;
    }

    // out <- a / b
    public static void divideInto(Vector2 a, Vector2 b, Vector2 out) {
        out.value = a.value / b.value;
    }

    // a <- a * b
    public static void scaleBy(Vector2 a, Vector2 b) {
        a.value *= b.value;
    }

    public static void negate(Vector2 a) {
        a.value = -a.value;
    }

    // true when a > b
    public static boolean greaterThan(Vector2 a, Vector2 b) {
        // Any comparison with NaN is false, so NaN is never greater than anything and nothing is
        // greater than NaN.
        return b.value < a.value;
    }

    public static int toInt(Vector2 a) {
        // The cast truncates toward zero, so -1.7 gives -1; NaN gives 0 and values outside the int
        // range clamp to its limits.
        return (int) a.value;
    }

    // 32.32 fixed point
    public static long toLong(Vector2 a) {
        // Scales by 2^32 and truncates, so 1.5 gives 6442450944; the cast clamps at the long
        // limits.
        return (long) (a.value * 4294967296.0);
    }
}
