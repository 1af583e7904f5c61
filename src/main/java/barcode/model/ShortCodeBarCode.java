/*
 * Carries a barcode's original text, handed to the parent, plus the short code parsed from it.
 */
package barcode.model;

public class ShortCodeBarCode extends ParsedBarCode {
    public String shortCode;

    public ShortCodeBarCode(String original, String shortCode)
    {
        super(original);
        this.shortCode = shortCode;
    }

    /**
     * Yields the type name, not the short code.
     */
    public final String toString() {
        return "ShortCodeBarCode";
    }
}
