/*
 * Writes one new contact with name, phone, email and note to the device's PIM contact list, and
 * reports success as a boolean instead of throwing.
 */
package app.barcode;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;

public class ContactSaver {

    public static boolean addContact (String name, String phone, String email, String note)
    {
        ContactList cl = null;
        // Any failure, including a denied PIM permission, is logged and yields false. The finally
        // block closes the list on both success and failure and ignores errors from close.
        try {
            cl = (ContactList)PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.WRITE_ONLY);
            Contact c = cl.createContact();
            c.addString(Contact.FORMATTED_NAME, Contact.ATTR_NONE, name);
            c.addString(Contact.TEL, Contact.ATTR_NONE, phone);
            c.addString(Contact.EMAIL, Contact.ATTR_NONE, email);
            c.addString(Contact.NOTE, Contact.ATTR_NONE, note);
            c.commit();
            return true;
        }
        catch (SecurityException e) {
            System.out.println("MyPIM.Add.SecurityException: " + e);
        }
        catch (Throwable t) {
            System.out.println("MyPIM.Add: " + t);
        }
        finally {
            try { if (cl != null) cl.close(); } catch (Throwable t) { }
        }
        return false;
    }
}
