/*
 * Keeps a barcode's original text, handed to the parent, with the title and address parsed from
 * it.
 */
package barcode.model;

public class URLBarCode extends ParsedBarCode {
    /**
     * Static, so one value is shared by all instances; this class's own code never updates it.
     */
    public static int counter;
    public String title;
    public String url;

    public URLBarCode(String original, String title, String url)
    {
        super(original);
        this.title=title;
        this.url=url;
    }

    /**
     * Returns the type name, not the title or address.
     */
    public final String toString() {
        return "URLBarCode";
    }
}
