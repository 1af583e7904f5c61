// Stands in for the phone's PIM (JSR-75) PIMException.
package javax.microedition.pim;

public class PIMException extends Exception {
    public PIMException(String message) {
        super(message);
    }
}
