// Stands in for the phone's PIM (JSR-75) PIMList.
package javax.microedition.pim;

public interface PIMList {
    void close() throws PIMException;
}
