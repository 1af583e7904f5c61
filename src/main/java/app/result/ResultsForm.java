/*
 * Lists decoded barcodes as string items in one of two layouts. openResults gives a flat list with
 * each code's raw content and no label. openHierarchical gives groups with a caption and formatted
 * fields per code, and a dashed separator between groups. Both open methods reset first, fill the
 * static items vector in the same order the items are appended, then add the commands. Selecting
 * an item reports its position in that vector to the decoder. The back command returns to scanning
 * or exits.
 */
package app.result;

import app.barcode.BarCodeDecoder;
import app.barcode.Language;
import barcode.model.ContactBarCode;
import barcode.model.EmailBarCode;
import barcode.model.NumberBarCode;
import barcode.model.ParsedBarCode;
import barcode.model.SMSBarCode;
import barcode.model.ShortCodeBarCode;
import barcode.model.TextBarCode;
import barcode.model.URLBarCode;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

public class ResultsForm extends Form implements CommandListener, ItemCommandListener, ViewPage
{
    protected final Command selectCommand = new Command(Language.translate("STR_MENU_SELECT"), Command.ITEM, 1);
    protected final Command backCommand = new Command(Language.translate("STR_MENU_BACK"), Command.BACK, 2);
    private final Command sendOtaCommand = new Command("Send Bmp OTA", Command.ITEM, 5);

    /**
     * Static, so all instances share it. It holds only result items and never separators, so index
     * i is the i-th result across all groups. For example, with groups of 2 and 3, the second item
     * of the second group is index 3. It must exist before addResult runs.
     */
    private static Vector items = null;

    public String getViewName() {
        return "ResultsView";
    }

    /**
     * With an alert given, the alert is shown first and the display moves to this form after it.
     */
    public ResultsForm(String title, Alert screen, Display display) {
        super(title);

        setCommandListener(this);

        if (screen != null) {
            display.setCurrent(screen, this);
        } else {
            display.setCurrent(this);
        }
    }

    /**
     * Chooses the layout by matching the code's toString() against type names. Multiline mode
     * shows the raw content field without a label; otherwise a translated caption labels formatted
     * fields. A type matching none of the names leaves interactive false, so its item is plain and
     * gets no select command. Any exception returns false.
     */
    protected boolean addResult(ParsedBarCode res, boolean multiline) {
        try {
            String caption = null;
            String result = null;
            boolean interactive = false;

            String type = res.toString();

            if (type.equals("BinBarCode")) {
                caption = Language.translate("STR_ITEM_BINARY_CONTENT");
                result = Language.translate("STR_ERROR_BAR_CODE_CONTENT_CAN_NOT_BE_DISPLAYED");
                interactive = true;
            } else if (type.equals("TextBarCode")) {
                caption = Language.translate("STR_ITEM_TEXT");
                result = ((TextBarCode) res).text;
                interactive = true;
            } else if (type.equals("NumberBarCode")) {
                caption = Language.translate("STR_ITEM_NUMBER");
                if (multiline) {
                    result = ((NumberBarCode) res).content;
                } else {
                    result = ((NumberBarCode) res).number;
                }
                interactive = true;
            } else if (type.equals("SMSBarCode")) {
                caption = Language.translate("STR_ITEM_SMS");
                if (multiline) {
                    result = ((SMSBarCode) res).content;
                } else {
                    result = Language.translate("STR_DLG_TO") + ": " + ((SMSBarCode) res).number + "\n" + Language.translate("STR_DLG_MESSAGE") + ": " + ((SMSBarCode) res).message + "\n";
                }
                interactive = true;
            } else if (type.equals("ContactBarCode")) {
                caption = Language.translate("STR_ITEM_CONTACT_INFO");
                if (multiline) {
                    result = ((ContactBarCode) res).content;
                } else {
                    result = Language.translate("STR_DLG_NAME") + ": " + ((ContactBarCode) res).name + "\n" + Language.translate("STR_DLG_TEL") + ": " + ((ContactBarCode) res).tel + "\n" + Language.translate("STR_ITEM_EMAIL") + ": " + ((ContactBarCode) res).email + "\n" + Language.translate("STR_DLG_OTHER") + ": " + ((ContactBarCode) res).other;
                }
                interactive = true;
            } else if (type.equals("EmailBarCode")) {
                caption = Language.translate("STR_ITEM_EMAIL");
                if (multiline) {
                    result = ((EmailBarCode) res).content;
                } else {
                    result = ((EmailBarCode) res).email;
                }
                interactive = true;
            } else if (type.equals("URLBarCode")) {
                caption = Language.translate("STR_ITEM_URL");
                if (multiline) {
                    result = ((URLBarCode) res).content;
                } else {
                    // A non-empty title goes on its own line above the URL.
                    if (((URLBarCode) res).title.length() > 0) {
                        result = ((URLBarCode) res).title + "\n" + ((URLBarCode) res).url;
                    } else {
                        result = ((URLBarCode) res).url;
                    }
                }
                interactive = true;
            } else if (type.equals("ShortCodeBarCode")) {
                caption = Language.translate("STR_ITEM_SHORT_CODE");
                if (multiline) {
                    result = ((ShortCodeBarCode) res).content;
                } else {
                    result = ((ShortCodeBarCode) res).shortCode;
                }
                interactive = true;
            }

            StringItem stringItem = null;
            // Multiline items carry no label, only the text plus a trailing newline.
            if (multiline) {
                stringItem = new StringItem(null, result + "\n", interactive ?
                                                       Item.HYPERLINK : Item.PLAIN);
            } else {
                stringItem = new StringItem(caption + " ", result + "\n",
                                                   interactive ? Item.HYPERLINK : Item.PLAIN);
            }
            // The select command becomes the item's default, so activating the item reaches
            // commandAction(Command, Item).
            if (interactive) {
                stringItem.setDefaultCommand(selectCommand);
                stringItem.setItemCommandListener(this);
            }
            // When the session flag is set, the item is stretched to the form's full width and
            // keeps its own preferred height.
            if (BarCodeDecoder.session.setPreferredSize) {
                stringItem.setPreferredSize(getWidth(), stringItem.getPreferredHeight());
            }
            // The vector and the form get the item in the same order, which keeps vector indexes
            // equal to result indexes.
            items.addElement(stringItem);
            append(stringItem);
            return true;
        } catch (Throwable t) {
            System.out.println("ResultsView.Add: " + t);
            return false;
        }
    }

    /**
     * Expects a flat vector of parsed codes. One failed add resets everything and returns false,
     * so no partial list stays visible. The activeItem bound uses the form's item count, which
     * equals the vector's size here because the flat layout adds no separators.
     */
    public synchronized boolean openResults(Vector results, int activeItem) {
        reset();
        try {
            items = new Vector();
            for (int i = 0; i < results.size(); i ++) {
                ParsedBarCode res = (ParsedBarCode) results.elementAt(i);
                if (!addResult(res, true)) {
                    reset();
                    return false;
                }
            }

            if (activeItem > -1 && activeItem < size()) {
                StringItem item = (StringItem) items.elementAt(activeItem);
                item.notifyStateChanged();
            }

            // Commands are added only after every item was built. The debug command depends on the
            // same debug-mode check that reset() uses to remove it.
            addCommand(backCommand);
            if (BarCodeDecoder.isDebugMode()) {
                addCommand(sendOtaCommand);
            }
            return true;
        } catch (Throwable t) {
            System.out.println("ResultsView.Open: " + t);
            reset();
            return false;
        }
    }

    /**
     * Expects a vector of groups, each a vector of parsed codes. A separator follows every group
     * except the last, so 3 groups give 2 separators. Separators go into the form but not into
     * items.
     */
    public synchronized boolean openHierarchical(Vector results, int activeGroup) {
        reset();
        try {
            items = new Vector();
            for (int j = 0; j < results.size(); j ++) {
                Vector group = (Vector) results.elementAt(j);
                for (int i = 0; i < group.size(); i ++) {
                    ParsedBarCode res = (ParsedBarCode) group.elementAt(i);
                    if (!addResult(res, false)) {
                        reset();
                        return false;
                    }
                }
                if (j < results.size() - 1) {
                    StringItem separator = new StringItem(null, "- - - - -");
                    separator.setLayout(StringItem.LAYOUT_CENTER);
                    append(separator);
                }
            }

            addCommand(backCommand);
            if (BarCodeDecoder.isDebugMode()) {
                addCommand(sendOtaCommand);
            }
            return true;
        } catch (Throwable t) {
            System.out.println("ResultsView.HierarchicalOpen: " + t);
            reset();
            return false;
        }
    }

    /**
     * The vector is emptied but kept, so the object is reused on the next open.
     */
    public synchronized void reset() {
        deleteAll();
        removeCommand(backCommand);
        if (BarCodeDecoder.isDebugMode()) {
            removeCommand(sendOtaCommand);
        }
        if (items != null) {
            items.removeAllElements();
        }
    }

    /**
     * Fills the whole form area with white.
     */
    public void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    /**
     * Every command empties the form before the decoder is told where to go next.
     */
    public void commandAction(Command c, Displayable d) {
        reset();
        if (c == backCommand) {
            BarCodeDecoder.startScanOrExit();
        }
        if (c == sendOtaCommand) {
            BarCodeDecoder.openDebugView();
        }
    }

    /**
     * Finds the chosen item by identity in the items vector and reports its index. The lock on
     * this keeps open and reset from changing the vector during the search. reset() runs before
     * setSelected, and the loop returns at once, so the emptied vector is not read again.
     */
    public void commandAction(Command c, Item item) {
        if (c != selectCommand) {
            return;
        }

        synchronized (this) {
            for (int i = 0; i < items.size(); i ++) {
                StringItem si = (StringItem) items.elementAt(i);
                if (item == si) {
                    reset();
                    BarCodeDecoder.setSelected(i);
                    return;
                }
            }
        }
    }
}
