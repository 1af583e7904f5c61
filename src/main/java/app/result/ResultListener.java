package app.result;

// The ResultListener interface receives the text of a decoded barcode.
public interface ResultListener
{
	// The parse method takes the name of the view to go to.
	public void parse(String viewName);
}
