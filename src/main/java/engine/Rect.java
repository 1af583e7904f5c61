/*
 * Stores four public edges that set writes together; width and height are plain differences, so
 * left 2 and right 5 give width 3.
 */
package engine;

// Rectangle with an exclusive right and bottom edge.

public class Rect {
    public int left, top, right, bottom;

    public void set(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int width() {
        return this.right - this.left;
    }

    public int height() {
        return this.bottom - this.top;
    }
}
