/*
 * Wraps a barcode's original text, handed to the parent, and the plain text taken from it.
 */
package barcode.model;

public class TextBarCode extends ParsedBarCode {
    public String text;

    public TextBarCode(String original, String text)
    {
        super(original);
        this.text = text;
    }

    /**
     * Returns the type name only.
     */
    public final String toString() {
        return "TextBarCode";
    }
}
