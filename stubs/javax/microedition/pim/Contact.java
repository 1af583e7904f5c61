// Stands in for the phone's PIM (JSR-75) Contact: the fields the program fills.
package javax.microedition.pim;

public interface Contact extends PIMItem {
    int EMAIL = 103;
    int FORMATTED_NAME = 105;
    int NOTE = 108;
    int TEL = 115;
}
