package barcode.model;

/**
 * Holds a string together with a position and a length.  It's kind of like a String with an index
 */
public class StringCursor {
	String text;
	int position;
	int length;

	/**
	 * With no text, position and length are both -1.
	 */
	public StringCursor()
	{
		this.position = -1;
		this.length = -1;
	}
	
	public StringCursor(String text)
	{
		this.text = text;
		this.position = 0;
		this.length = text.length();
	}
	
	/**
	 * Copies position and length; both cursors share the same text string.
	 */
	public StringCursor(StringCursor cursor)
	{
		this.text = cursor.text;
		this.position = cursor.position;
		this.length = cursor.length;
	}
}
