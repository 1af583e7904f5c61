package app.result;

// The ResultListener interface is told where to go when a popup is dismissed.
public interface ResultListener
{
	// The parse method takes the name of the view to go to.
	public void parse(String viewName);
}
