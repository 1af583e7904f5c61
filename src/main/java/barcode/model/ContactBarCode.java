package barcode.model;

/**
 * A parsed barcode holding a vCard's name, tel, email and note; toString gives only the class name.
 */
public class ContactBarCode extends ParsedBarCode {
    public String name;
    public String tel;
    public String email;
    public String other;

    public ContactBarCode(String content, String name, String tel, String email, String other)
    {
        super(content);
        this.name = name;
        this.tel = tel;
        this.email = email;
        this.other = other;
    }

    public final String toString() {
        return "ContactBarCode";
    }
}
