package app.result;

// The ResultListener interface receives the text of a decoded barcode.
public interface ResultListener
{
	// The parse method takes a single string with the barcode text.
	public void parse(String barcodeText);
}
