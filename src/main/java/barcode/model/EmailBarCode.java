/*
 * Bar code result holding its matched text plus the mail address taken from it, with a fixed type
 * name.
 */
package barcode.model;

public class EmailBarCode extends ParsedBarCode
{

	public EmailBarCode(String theContent, String theEmail)
	{
		super(theContent);
		email = theEmail;
	}

	public final String toString()
	{
		return "EmailBarCode";
	}

	public String email;
}
