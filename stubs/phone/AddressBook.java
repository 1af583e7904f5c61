// Stands in for the phone's address book: a committed contact is added to entries and printed.
package phone;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;

public class AddressBook implements ContactList {
    /** The contacts, each a Hashtable from the Contact field (Integer) to its value. */
    public static final Vector entries = new Vector();

    public Contact createContact() {
        return new Card();
    }

    public void close() { }

    static class Card extends Hashtable implements Contact {
        public void addString(int field, int attributes, String value) {
            put(new Integer(field), value);
        }

        public void commit() {
            entries.addElement(this);
            System.out.println("Address book: added name=" + get(new Integer(FORMATTED_NAME)) + " tel=" + get(new Integer(TEL))
                    + " email=" + get(new Integer(EMAIL)) + " note=" + get(new Integer(NOTE)));
        }
    }
}
