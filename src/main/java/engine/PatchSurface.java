/*
 * Holds a plane map x' = (A + C·x + E·y)/(1 + G·x + H·y), y' = (B + D·x + F·y)/(same denominator),
 * kept as eight control vectors, and evaluates it in integer arithmetic. setControls, transform4,
 * invert and compose set the controls. computeCoefficients must then copy them into the long
 * fields that mapPoint and mapRow read. mapRow carries running row state between calls, so a run
 * of rows starts with a row-0 call.
 */
package engine;

public class PatchSurface {
    /**
     * controlA and controlB are the constant terms; controlC and controlE weight x and y in x',
     * controlD and controlF do so in y', and controlG and controlH in the denominator.
     */
    Vector2 controlA = new Vector2();
    Vector2 controlB = new Vector2();
    Vector2 controlC = new Vector2();
    Vector2 controlD = new Vector2();
    Vector2 controlE = new Vector2();
    Vector2 controlF = new Vector2();
    Vector2 controlG = new Vector2();
    Vector2 controlH = new Vector2();
    /**
     * Long copies of the controls made by computeCoefficients; the four step terms are shifted
     * right 8 bits there, while the offsets and weights are not.
     */
    long offsetX;
    long offsetY;
    long stepXX;
    long stepXY;
    long stepYX;
    long stepYY;
    long weightX;
    long weightY;
    /**
     * Running state for mapRow: accum holds the offset plus y terms of the current row, and span
     * holds the x terms for the row's start (0), end (1) and middle (m).
     */
    long accumX;
    long accumY;
    long accumW;
    long spanX0;
    long spanY0;
    long spanW0;
    long spanX1;
    long spanY1;
    long spanW1;
    long spanXm;
    long spanYm;
    long spanWm;
    public static boolean debugFlag;

    /**
     * Starts as the identity map: with controlC and controlF at ONE and the rest ZERO, x' = x and
     * y' = y.
     */
    PatchSurface() {
        this.controlA.set(Vector2.ZERO);
        this.controlB.set(Vector2.ZERO);
        this.controlC.set(Vector2.ONE);
        this.controlD.set(Vector2.ZERO);
        this.controlE.set(Vector2.ZERO);
        this.controlF.set(Vector2.ONE);
        this.controlG.set(Vector2.ZERO);
        this.controlH.set(Vector2.ZERO);
    }

    /**
     * Copies controls and coefficients but not the mapRow accum and span state, so a copy can call
     * mapPoint at once but must begin any mapRow sequence with row 0.
     */
    void copyFrom(PatchSurface other) {
        this.controlA.set(other.controlA);
        this.controlB.set(other.controlB);
        this.controlC.set(other.controlC);
        this.controlD.set(other.controlD);
        this.controlE.set(other.controlE);
        this.controlF.set(other.controlF);
        this.controlG.set(other.controlG);
        this.controlH.set(other.controlH);
        this.offsetX = other.offsetX;
        this.offsetY = other.offsetY;
        this.stepXX = other.stepXX;
        this.stepXY = other.stepXY;
        this.stepYX = other.stepYX;
        this.stepYY = other.stepYY;
        this.weightX = other.weightX;
        this.weightY = other.weightY;
    }

    /**
     * Must run after any change to the controls, since mapPoint and mapRow read only these long
     * fields.
     */
    void computeCoefficients() {
        this.offsetX = Vector2.toLong(this.controlA);
        this.offsetY = Vector2.toLong(this.controlB);
        this.stepXX = Vector2.toLong(this.controlC) >> 8;
        this.stepXY = Vector2.toLong(this.controlD) >> 8;
        this.stepYX = Vector2.toLong(this.controlE) >> 8;
        this.stepYY = Vector2.toLong(this.controlF) >> 8;
        this.weightX = Vector2.toLong(this.controlG);
        this.weightY = Vector2.toLong(this.controlH);
    }

    void mapPoint(int x, int y, int[] dest) {
        // The weight terms are shifted down 16 bits and added to 2^24, so with zero weights w is
        // 16777216 for every point.
        int w = (int) (16777216L + (this.weightX * ((long) x) + this.weightY * ((long) y) >> 16));
        dest[0] = (int) ((this.offsetX + (this.stepXX * ((long) x)) + (this.stepYX * ((long) y))) / ((long) w));
        dest[1] = (int) ((this.offsetY + (this.stepXY * ((long) x)) + (this.stepYY * ((long) y))) / ((long) w));
    }

    /**
     * Writes xEnd - xStart + 1 points into outX and outY, so both arrays need that many slots. Row
     * 0 computes the row and span terms from y. Each later call only adds one row step to the
     * accumulators. It therefore maps the row after the previous one and uses its own xStart and
     * xEnd only for the point count and divisor.
     */
    void mapRow(int xStart, int xEnd, int y, int[] outX, int[] outY, int row) {
        boolean debug = debugFlag;
        int span = xEnd - xStart;
        if (row == 0) {
            this.accumX = this.offsetX + (this.stepYX * ((long) (y << 8)));
            this.accumY = this.offsetY + (this.stepYY * ((long) (y << 8)));
            this.accumW = this.weightY * ((long) (y << 8));
            this.spanX0 = this.stepXX * ((long) (xStart << 8));
            this.spanY0 = this.stepXY * ((long) (xStart << 8));
            this.spanW0 = this.weightX * ((long) (xStart << 8));
            this.spanX1 = this.stepXX * ((long) (xEnd << 8));
            this.spanY1 = this.stepXY * ((long) (xEnd << 8));
            this.spanW1 = this.weightX * ((long) (xEnd << 8));
            this.spanXm = this.stepXX * ((long) ((xStart + xEnd) << 7));
            this.spanYm = this.stepXY * ((long) ((xStart + xEnd) << 7));
            this.spanWm = this.weightX * ((long) ((xStart + xEnd) << 7));
            if (debug) {
                this.accumX += this.stepYX << 8;
                this.accumY += this.stepYY << 8;
                this.accumW += this.weightY << 8;
            }
        } else {
            this.accumX += this.stepYX << 8;
            this.accumY += this.stepYY << 8;
            this.accumW += this.weightY << 8;
        }

        // Only three points per row are projected exactly, each with its own divide: the span
        // start, end and middle.
        long w = ((this.accumW + this.spanW0) >> 16) + 16777216L;
        int x0 = (int) ((this.accumX + this.spanX0) / w);
        int y0 = (int) ((this.accumY + this.spanY0) / w);
        w = ((this.accumW + this.spanW1) >> 16) + 16777216L;
        int x1 = (int) ((this.accumX + this.spanX1) / w);
        int y1 = (int) ((this.accumY + this.spanY1) / w);
        w = ((this.accumW + this.spanWm) >> 16) + 16777216L;
        int xm = (int) ((this.accumX + this.spanXm) / w);
        int ym = (int) ((this.accumY + this.spanYm) / w);

        // xHalf is half the start-to-end distance and xCurve is how far the middle sits off the
        // chord; with x0 = 0, xm = 6 and x1 = 10 they are 5 and -1.
        int xHalf = (x1 - x0) / 2;
        int xCurve = x1 - xm - xHalf;
        int yHalf = (y1 - y0) / 2;
        int yCurve = y1 - ym - yHalf;

        // Quadratic interpolation through the projected start, middle and end points;
        // a one-pixel span (t = 0) gives the middle point
        int divisor = Math.max(span, 1);
        int i = 0;
        while (i <= span) {
            // t runs from -span to span in steps of 2. With span 4 and the values above, t = -4,
            // -2, 0, 2, 4 gives 0, 4, 6, 8, 10, since -11/4 truncates to -2.
            int t = (i << 1) - span;
            int t2 = t * t;
            outX[i] = (xCurve * t2 / divisor + xHalf * t) / divisor + xm;
            outY[i] = (yCurve * t2 / divisor + yHalf * t) / divisor + ym;
            i++;
            if (debug) {
                break;
            }
        }
    }

    /**
     * Replaces this map with other applied after it. Other's numerators and denominator are
     * expanded with this map's outputs substituted in. All eight results are then divided by the
     * new denominator's constant term tmp[9], so that term is ONE again.
     */
    void compose(PatchSurface other) {
        boolean debug = debugFlag;
        Vector2[] tmp = new Vector2[11];
        Vector2[] t = new Vector2[3];
        int i = 0;
        while (i < 3) {
            t[i] = new Vector2();
            i++;
            if (debug) {
                Flags.count++;
                break;
            }
        }

        Vector2.multiplyInto(other.controlC, this.controlA, t[0]);
        Vector2.multiplyInto(other.controlE, this.controlB, t[1]);
        Vector2.addTo(t[0], t[1]);
        tmp[1] = Vector2.add(t[0], other.controlA);

        Vector2.multiplyInto(other.controlD, this.controlA, t[0]);
        Vector2.multiplyInto(other.controlF, this.controlB, t[1]);
        Vector2.addTo(t[0], t[1]);
        tmp[2] = Vector2.add(t[0], other.controlB);

        Vector2.multiplyInto(other.controlC, this.controlC, t[0]);
        Vector2.multiplyInto(other.controlE, this.controlD, t[1]);
        Vector2.multiplyInto(other.controlA, this.controlG, t[2]);
        Vector2.addTo(t[0], t[1]);
        tmp[3] = Vector2.add(t[0], t[2]);

        Vector2.multiplyInto(other.controlD, this.controlC, t[0]);
        Vector2.multiplyInto(other.controlF, this.controlD, t[1]);
        Vector2.multiplyInto(other.controlB, this.controlG, t[2]);
        Vector2.addTo(t[0], t[1]);
        tmp[4] = Vector2.add(t[0], t[2]);

        Vector2.multiplyInto(other.controlC, this.controlE, t[0]);
        Vector2.multiplyInto(other.controlE, this.controlF, t[1]);
        Vector2.multiplyInto(other.controlA, this.controlH, t[2]);
        Vector2.addTo(t[0], t[1]);
        tmp[5] = Vector2.add(t[0], t[2]);

        Vector2.multiplyInto(other.controlD, this.controlE, t[0]);
        Vector2.multiplyInto(other.controlF, this.controlF, t[1]);
        Vector2.multiplyInto(other.controlB, this.controlH, t[2]);
        Vector2.addTo(t[0], t[1]);
        tmp[6] = Vector2.add(t[0], t[2]);

        Vector2.multiplyInto(other.controlG, this.controlC, t[0]);
        Vector2.multiplyInto(other.controlH, this.controlD, t[1]);
        Vector2.addTo(t[0], t[1]);
        tmp[7] = Vector2.add(t[0], this.controlG);

        Vector2.multiplyInto(other.controlG, this.controlE, t[0]);
        Vector2.multiplyInto(other.controlH, this.controlF, t[1]);
        Vector2.addTo(t[0], t[1]);
        tmp[8] = Vector2.add(t[0], this.controlH);

        Vector2.multiplyInto(other.controlG, this.controlA, t[0]);
        Vector2.multiplyInto(other.controlH, this.controlB, t[1]);
        Vector2.addTo(t[0], t[1]);
        // tmp[9] is the new constant denominator term; if other is the identity it is ONE, and the
        // divides leave this map unchanged.
        tmp[9] = Vector2.add(t[0], Vector2.ONE);

        Vector2.divideInto(tmp[1], tmp[9], this.controlA);
        Vector2.divideInto(tmp[2], tmp[9], this.controlB);
        Vector2.divideInto(tmp[3], tmp[9], this.controlC);
        Vector2.divideInto(tmp[4], tmp[9], this.controlD);
        Vector2.divideInto(tmp[5], tmp[9], this.controlE);
        Vector2.divideInto(tmp[6], tmp[9], this.controlF);
        Vector2.divideInto(tmp[7], tmp[9], this.controlG);
        Vector2.divideInto(tmp[8], tmp[9], this.controlH);
    }

    /**
     * Sets this to the inverse of other. The u terms are 2x2 cross differences of other's
     * controls, one per output slot. Each is divided by u8 = D·E - C·F so the inverse's constant
     * denominator term is ONE, which requires u8 to be nonzero.
     */
    void invert(PatchSurface other) {
        Vector2 c = other.controlC;
        Vector2 e = other.controlE;
        Vector2 a = other.controlA;
        Vector2 d = other.controlD;
        Vector2 f = other.controlF;
        Vector2 b = other.controlB;
        Vector2 g = other.controlG;
        Vector2 h = other.controlH;
        Vector2 u = Vector2.ONE;

        Vector2 u0 = Vector2.subtract(Vector2.multiply(b, h), Vector2.multiply(f, u));
        Vector2 u1 = Vector2.subtract(Vector2.multiply(e, u), Vector2.multiply(a, h));
        Vector2 u2 = Vector2.subtract(Vector2.multiply(a, f), Vector2.multiply(e, b));
        Vector2 u3 = Vector2.subtract(Vector2.multiply(d, u), Vector2.multiply(b, g));
        Vector2 u4 = Vector2.subtract(Vector2.multiply(a, g), Vector2.multiply(c, u));
        Vector2 u5 = Vector2.subtract(Vector2.multiply(c, b), Vector2.multiply(a, d));
        Vector2 u6 = Vector2.subtract(Vector2.multiply(f, g), Vector2.multiply(d, h));
        Vector2 u7 = Vector2.subtract(Vector2.multiply(c, h), Vector2.multiply(e, g));
        Vector2 u8 = Vector2.subtract(Vector2.multiply(d, e), Vector2.multiply(c, f));

        Vector2 n = Vector2.divide(u2, u8);
        this.controlA.set(n);
        n = Vector2.divide(u5, u8);
        this.controlB.set(n);
        n = Vector2.divide(u0, u8);
        this.controlC.set(n);
        n = Vector2.divide(u3, u8);
        this.controlD.set(n);
        n = Vector2.divide(u1, u8);
        this.controlE.set(n);
        n = Vector2.divide(u4, u8);
        this.controlF.set(n);
        n = Vector2.divide(u6, u8);
        this.controlG.set(n);
        n = Vector2.divide(u7, u8);
        this.controlH.set(n);
    }

    /**
     * Multiplies only the four linear controls by src; the constants controlA and controlB and the
     * weights controlG and controlH stay as they are.
     */
    void scaleLinear(Vector2 src) {
        Vector2.scaleBy(this.controlC, src);
        Vector2.scaleBy(this.controlD, src);
        Vector2.scaleBy(this.controlE, src);
        Vector2.scaleBy(this.controlF, src);
    }

    /**
     * Fits the map to four points, each array holding a point's two coordinates. controlA and
     * controlB become p0, so input (0, 0) lands on p0. controlG and controlH come from the shared
     * denominator below. controlC and controlD then follow from p2 and controlG, controlF from p1
     * and controlH, and controlE from p2, p3 and both weights.
     */
    void transform4(Vector2[] p0, Vector2[] p1, Vector2[] p2, Vector2[] p3) {
        Vector2 v0 = p0[0];
        Vector2 v1 = p0[1];
        Vector2 v2 = p1[0];
        Vector2 v3 = p1[1];
        Vector2 v4 = p2[0];
        Vector2 v5 = p2[1];
        Vector2 v6 = p3[0];
        Vector2 v7 = p3[1];

        this.controlA.set(v0);
        this.controlB.set(v1);

        Vector2 denominator = Vector2.subtract(
                Vector2.multiply(Vector2.subtract(v7, v5), Vector2.subtract(v2, v6)),
                Vector2.multiply(Vector2.subtract(v4, v6), Vector2.subtract(v7, v3)));
        Vector2 numeratorG = Vector2.subtract(
                Vector2.multiply(Vector2.add(Vector2.subtract(v3, v7), Vector2.subtract(v5, v1)), Vector2.subtract(v2, v6)),
                Vector2.multiply(Vector2.add(Vector2.subtract(Vector2.subtract(v0, v2), v4), v6), Vector2.subtract(v7, v3)));
        Vector2 numeratorH = Vector2.subtract(
                Vector2.multiply(Vector2.subtract(v7, v5), Vector2.add(Vector2.subtract(Vector2.subtract(v0, v2), v4), v6)),
                Vector2.multiply(Vector2.subtract(v4, v6), Vector2.add(Vector2.subtract(v3, v7), Vector2.subtract(v5, v1))));

        this.controlH.set(Vector2.divide(numeratorH, denominator));
        this.controlG.set(Vector2.divide(numeratorG, denominator));

        this.controlF.set(Vector2.subtract(Vector2.multiply(this.controlH, v3), Vector2.subtract(v1, v3)));
        this.controlD.set(Vector2.subtract(Vector2.multiply(this.controlG, v5), Vector2.subtract(v1, v5)));
        this.controlE.set(Vector2.add(Vector2.multiply(this.controlH, v6),
                Vector2.subtract(Vector2.multiply(this.controlG, Vector2.subtract(v6, v4)), Vector2.subtract(v4, v6))));
        // controlC = G·x2 - (x0 - x2), so at input (1, 0), x' = (x0 + C)/(1 + G) = x2 exactly.
        this.controlC.set(Vector2.subtract(Vector2.multiply(this.controlG, v4), Vector2.subtract(v0, v4)));
    }

    /**
     * Loads an affine map: six controls come from the array, which must hold at least six entries,
     * and the weights are zeroed so the denominator is constant. Call computeCoefficients before
     * mapping.
     */
    void setControls(Vector2[] controls) {
        this.controlA.set(controls[0]);
        this.controlB.set(controls[1]);
        this.controlC.set(controls[2]);
        this.controlD.set(controls[3]);
        this.controlE.set(controls[4]);
        this.controlF.set(controls[5]);
        this.controlG.set(Vector2.ZERO);
        this.controlH.set(Vector2.ZERO);
    }
}
