// Stands in for the phone's PIM (JSR-75) PIMItem: the members the program calls.
package javax.microedition.pim;

public interface PIMItem {
    int ATTR_NONE = 0;

    void addString(int field, int attributes, String value);
    void commit() throws PIMException;
}
