package app.result;

// The ViewPage interface defines methods shared by the
// pages of the user interface.
public interface ViewPage
{
	/**
	 * Returns a fixed name for the page.
	 */
	public String getViewName();

	/**
	 * Called at the start of open and after a failed open, so repeat calls must be harmless.
	 */
	public void reset();
}
