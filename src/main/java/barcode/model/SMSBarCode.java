/*
 * Keeps a barcode's original text, handed to the parent, together with the number and message
 * parsed from it.
 */
package barcode.model;

public class SMSBarCode extends ParsedBarCode {
    public String number;
    public String message;

    public SMSBarCode(String original, String number, String message)
    {
        super(original);
        this.number = number;
        this.message = message;
    }

    /**
     * Names the type only; number and message are left out.
     */
    public final String toString() {
        return "SMSBarCode";
    }
}
