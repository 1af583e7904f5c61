// Stands in for the phone's PIM (JSR-75) ContactList: the member the program calls.
package javax.microedition.pim;

public interface ContactList extends PIMList {
    Contact createContact();
}
