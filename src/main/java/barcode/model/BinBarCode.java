/*
 * Bar code result that carries only its content and reports a fixed type name.
 */
package barcode.model;

public class BinBarCode extends ParsedBarCode
{

	public BinBarCode(String theContent)
	{
		super(theContent);
	}

	public final String toString()
	{
		return "BinBarCode";
	}
}
