package barcode.model;

/**
 * A parsed barcode holding a URL and title; toString gives only the class name.
 */
public class URLBarCode extends ParsedBarCode {
    public static int counter;
    public String url;
    public String title;

    public URLBarCode(String original, String url, String title)
    {
        super(original);
        this.url=url;
        this.title=title;
    }

    public final String toString() {
        return "URLBarCode";
    }
}
