// Stands in for the phone's PIM (JSR-75): its one list is the phone's address book.
package javax.microedition.pim;

public class PIM {
    public static final int CONTACT_LIST = 1;
    public static final int WRITE_ONLY = 2;

    public static PIM getInstance() {
        return new PIM();
    }

    public PIMList openPIMList(int pimListType, int mode) throws PIMException {
        if (pimListType != CONTACT_LIST) throw new PIMException("no such list");
        return new phone.AddressBook();
    }
}
