/**
 * Marks a range of a text by start and end index, with end set to the text length for a whole
 * string. The empty constructor sets both bounds to -1, and the copy constructor duplicates all
 * three fields.
 */
public class StringCursor {
    String text;
    int start;
    int end;

    public StringCursor() {
        this.start = -1;
        this.end = -1;
    }

    public StringCursor(String input) {
        this.text = input;
        this.start = 0;
        this.end = input.length();
    }

    public StringCursor(StringCursor other) {
        this.text = other.text;
        this.start = other.start;
        this.end = other.end;
    }
}
