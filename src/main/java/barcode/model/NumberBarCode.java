/*
 * Pairs a barcode's original text, passed to the parent constructor, with the number extracted
 * from it.
 */
package barcode.model;

public class NumberBarCode extends ParsedBarCode {
    public String number;

    public NumberBarCode(String original, String number)
    {
        super(original);
        this.number = number;
    }

    /**
     * Returns the fixed type name, not the number.
     */
    public final String toString() {
        return "NumberBarCode";
    }
}
