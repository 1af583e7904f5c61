/*
 * Shows a single decoded barcode on one form, chosen by the code's toString() name. open() builds
 * an array of string items and an optional content line, then adds an action command whose label
 * depends on the type: dial, send, add or OK. Choosing the action resets the form, passes the
 * stored result to the decoder and rebuilds the view unless the session's canRefresh is set. Back,
 * exit and debug commands reset first and then hand control to the decoder.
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

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public class SingleResultView extends Form implements CommandListener, ViewPage
{

    public String getViewName() {
        return "OneResultView";
    }

    /**
     * A new command is created on every open of a type that has an action, and text or binary
     * results leave it null. commandAction compares by identity, so only the command from the
     * latest open matches.
     */
    private Command actionCommand = null;
    private final Command exitCommand = new Command(Language.translate("STR_MENU_EXIT"), Command.EXIT, 1);
    private final Command backCommand = new Command(Language.translate("STR_MENU_BACK"), Command.BACK, 2);
    private final Command sendOtaCommand = new Command("Send Bmp OTA", Command.ITEM, 5);

    /**
     * Kept so the action command can pass the same result to the decoder and reopen it.
     */
    private ParsedBarCode currentResult;

    /**
     * With an alert given, the alert is shown first and the display moves to this form after it.
     */
    public SingleResultView(String title, Alert screen, Display display) {
        super(title);

        setCommandListener(this);

        if (screen != null) {
            display.setCurrent(screen, this);
        } else {
            display.setCurrent(this);
        }
    }

    /**
     * Appends to the form without clearing it, so the form must be reset before opening again;
     * commandAction resets before its reopen. currentResult is set before the type check, so it
     * keeps an unrecognised result too. Any exception resets the form and returns false.
     */
    public synchronized boolean open(ParsedBarCode res) {
        try {
            currentResult = res;

            String type = res.toString();
            System.out.println("OneResultView type=" + type);

            Image image = null;
            String title = null;
            String content = null;
            StringItem[] items = null;
            String hint = null;

            // Plain small text is used for data and bold small text for titles, spacers and
            // warnings.
            Font noteFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            Font hintFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

            // Binary and text results get only a content line and no action command, so only Back
            // or Exit and the debug command are offered.
            if (type.equals("BinBarCode")) {
                content = Language.translate("STR_ERROR_BAR_CODE_CONTENT_CAN_NOT_BE_DISPLAYED");
            } else if (type.equals("TextBarCode")) {
                content = ((TextBarCode) res).text;
            } else if (type.equals("NumberBarCode")) {
                // With mustQuitAfterDialing the array holds 3 items (number, blank spacer, exit
                // warning); otherwise 1 item holds only the number. content stays null, so no
                // content line is added.
                items = new StringItem[BarCodeDecoder.session.mustQuitAfterDialing ? 3 : 1];
                items[0] = new StringItem(null, "\n" + ((NumberBarCode) res).number + "\n");
                items[0].setLayout(StringItem.LAYOUT_CENTER | StringItem.LAYOUT_NEWLINE_AFTER);
                items[0].setFont(noteFont);
                if (BarCodeDecoder.session.mustQuitAfterDialing) {
                    items[1] = new StringItem(null, "\n");
                    items[1].setLayout(StringItem.LAYOUT_CENTER | StringItem.LAYOUT_NEWLINE_AFTER);
                    items[1].setFont(hintFont);
                    items[2] = new StringItem(null, "\n" + Language.translate("STR_DLG_APPLICATION_MUST_EXIT_BEFORE_DIALING"));
                    items[2].setLayout(StringItem.LAYOUT_LEFT | StringItem.LAYOUT_NEWLINE_BEFORE
                                       | StringItem.LAYOUT_NEWLINE_AFTER);
                    items[2].setFont(hintFont);
                }
                actionCommand = new Command(Language.translate("STR_DLG_DIAL"), Command.ITEM, 1);
            } else if (type.equals("SMSBarCode")) {
                // Two labelled items for recipient and message. The empty content still adds a
                // line of blank spacing below them.
                items = new StringItem[2];
                items[0] = new StringItem(Language.translate("STR_DLG_TO") + ": ", ((SMSBarCode) res).number + "\n");
                items[0].setLayout(StringItem.LAYOUT_CENTER | StringItem.LAYOUT_NEWLINE_AFTER);
                items[0].setFont(noteFont);
                items[1] = new StringItem(Language.translate("STR_DLG_MESSAGE") + ": ", ((SMSBarCode) res).message + "\n");
                items[1].setLayout(StringItem.LAYOUT_NEWLINE_AFTER);
                items[1].setFont(noteFont);
                content = "";
                actionCommand = new Command(Language.translate("STR_MENU_SEND"), Command.ITEM, 1);
            } else if (type.equals("ContactBarCode")) {
                // Four labelled items; the last field has no trailing newline because it ends the
                // list.
                items = new StringItem[4];
                items[0] = new StringItem(Language.translate("STR_DLG_NAME") + ": ",
                                          ((ContactBarCode) res).name + "\n");
                items[0].setLayout(StringItem.LAYOUT_NEWLINE_AFTER);
                items[0].setFont(noteFont);
                items[1] = new StringItem(Language.translate("STR_DLG_TEL") + ": ",
                                          ((ContactBarCode) res).tel + "\n");
                items[1].setLayout(StringItem.LAYOUT_NEWLINE_AFTER);
                items[1].setFont(noteFont);
                items[2] = new StringItem(Language.translate("STR_DLG_EMAIL") + ": ",
                                          ((ContactBarCode) res).email + "\n");
                items[2].setLayout(StringItem.LAYOUT_NEWLINE_AFTER);
                items[2].setFont(noteFont);
                items[3] = new StringItem(Language.translate("STR_DLG_OTHER") + ": ",
                                          ((ContactBarCode) res).other);
                items[3].setLayout(StringItem.LAYOUT_NEWLINE_AFTER);
                items[3].setFont(noteFont);
                content = "";
                actionCommand = new Command(Language.translate("STR_MENU_ADD"), Command.ITEM, 1);
            } else if (type.equals("EmailBarCode")) {
                // The address is shown as content and no items are built.
                content = ((EmailBarCode) res).email + "\n";
                actionCommand = new Command(Language.translate("STR_MENU_SEND"), Command.ITEM, 1);
            } else if (type.equals("URLBarCode")) {
                // An empty title drops the title item, and every later item moves up one slot.
                boolean hasTitle = ((URLBarCode) res).title.length() > 0;
                // Sizes: with a title and a required quit, 4 items (title, url, spacer, warning);
                // without a title, 3. With no quit required, 2 or 1.
                items = new StringItem[BarCodeDecoder.session.mustQuitBeforeBrowsing ? (hasTitle ? 4 : 3) : (hasTitle ? 2 : 1)];
                if (hasTitle) {
                    items[0] = new StringItem(null, ((URLBarCode) res).title + "\n");
                    items[0].setLayout(StringItem.LAYOUT_CENTER | StringItem.LAYOUT_NEWLINE_AFTER);
                    items[0].setFont(hintFont);
                    items[1] = new StringItem(null, ((URLBarCode) res).url);
                    items[1].setLayout(StringItem.LAYOUT_CENTER | StringItem.LAYOUT_NEWLINE_AFTER);
                    items[1].setFont(noteFont);
                } else {
                    items[0] = new StringItem(null, ((URLBarCode) res).url + "\n");
                    items[0].setLayout(StringItem.LAYOUT_CENTER | StringItem.LAYOUT_NEWLINE_AFTER);
                    items[0].setFont(noteFont);
                }
                if (BarCodeDecoder.session.mustQuitBeforeBrowsing) {
                    // The spacer and warning follow the title and url, or only the url, hence
                    // the hasTitle-dependent indexes.
                    items[hasTitle ? 2 : 1] = new StringItem(null, "\n");
                    items[hasTitle ? 2 : 1].setLayout(StringItem.LAYOUT_CENTER | StringItem.LAYOUT_NEWLINE_AFTER);
                    items[hasTitle ? 2 : 1].setFont(hintFont);
                    items[hasTitle ? 3 : 2] = new StringItem(null, "\n" + Language.translate("STR_DLG_APPLICATION_MUST_EXIT_BEFORE_LAUNCHING_BROWSER"));
                    items[hasTitle ? 3 : 2].setLayout(StringItem.LAYOUT_LEFT | StringItem.LAYOUT_NEWLINE_BEFORE
                                       | StringItem.LAYOUT_NEWLINE_AFTER);
                    items[hasTitle ? 3 : 2].setFont(hintFont);
                }
                content = "";
                actionCommand = new Command(Language.translate("STR_MENU_OK"), Command.ITEM, 1);
            } else if (type.equals("ShortCodeBarCode")) {
                // Follows the same pattern as the number case: 3 items when the session requires
                // quitting before the browser, otherwise 1.
                items = new StringItem[BarCodeDecoder.session.mustQuitBeforeBrowsing ? 3 : 1];
                items[0] = new StringItem(null, Language.translate("STR_ITEM_SHORT_CODE")
                                          + ": " + ((ShortCodeBarCode) res).shortCode + "\n");
                items[0].setLayout(StringItem.LAYOUT_CENTER | StringItem.LAYOUT_NEWLINE_AFTER);
                items[0].setFont(noteFont);
                if (BarCodeDecoder.session.mustQuitBeforeBrowsing) {
                    items[1] = new StringItem(null, "\n");
                    items[1].setLayout(StringItem.LAYOUT_CENTER | StringItem.LAYOUT_NEWLINE_AFTER);
                    items[1].setFont(hintFont);
                    items[2] = new StringItem(null, "\n" + Language.translate("STR_DLG_APPLICATION_MUST_EXIT_BEFORE_LAUNCHING_BROWSER"));
                    items[2].setLayout(StringItem.LAYOUT_LEFT | StringItem.LAYOUT_NEWLINE_BEFORE
                                       | StringItem.LAYOUT_NEWLINE_AFTER);
                    items[2].setFont(hintFont);
                }
                content = "";
                actionCommand = new Command(Language.translate("STR_MENU_OK"), Command.ITEM, 1);
            } else {
                reset();
                return false;
            }

            if (image != null) {
                ImageItem imageItem = new ImageItem(null, image, ImageItem.LAYOUT_LEFT | Item.LAYOUT_TOP |
                                                    Item.LAYOUT_SHRINK | Item.LAYOUT_VSHRINK,
                                                    null);
                append(imageItem);
            }

            if (title != null) {
                StringItem titleItem = new StringItem(null, title + "\n");
                titleItem.setLayout(Item.LAYOUT_TOP | Item.LAYOUT_NEWLINE_AFTER |
                                    Item.LAYOUT_SHRINK | Item.LAYOUT_VSHRINK);
                titleItem.setFont(hintFont);
                append(titleItem);
            }

            // items is null for text, binary and email results, and null slots are skipped.
            for (int i = 0; items != null && i < items.length; i ++) {
                if (items[i] != null) {
                    append(items[i]);
                }
            }

            // The content is wrapped in newlines, so an empty string still leaves a blank gap.
            if (content != null) {
                StringItem contentItem = new StringItem(null, "\n" + content + "\n");
                contentItem.setLayout(StringItem.LAYOUT_LEFT | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER);
                contentItem.setFont(noteFont);
                append(contentItem);
            }

            if (hint != null) {
                StringItem hintItem = new StringItem(null, "\n" + hint);
                hintItem.setLayout(Item.LAYOUT_BOTTOM | Item.LAYOUT_NEWLINE_BEFORE |
                                   Item.LAYOUT_SHRINK | Item.LAYOUT_VSHRINK);
                hintItem.setFont(hintFont);
                append(hintItem);
            }

            // Command failures are caught here on their own, so the built content stays and open
            // still returns true.
            try {
                // With an exit pending, Exit is offered in place of Back.
                if (BarCodeDecoder.exitPending) {
                    addCommand(exitCommand);
                } else {
                    addCommand(backCommand);
                }
                if (actionCommand != null) {
                    addCommand(actionCommand);
                }
                if (BarCodeDecoder.isDebugMode()) {
                    addCommand(sendOtaCommand);
                }
            } catch (Throwable t) {
                System.out.println("ResultsView: " + t);
            }

            return true;
        } catch (Throwable t) {
            System.out.println("OneResultView.Open: " + t);
            reset();
            return false;
        }
    }

    /**
     * Errors are logged and swallowed, so reset never throws to open or commandAction.
     */
    public synchronized void reset() {
        try {
            deleteAll();
            removeCommand(backCommand);
            removeCommand(exitCommand);
            if (actionCommand != null) {
                removeCommand(actionCommand);
                // A text or binary result sets no action, so the next open must not find this one.
                actionCommand = null;
            }
            if (BarCodeDecoder.isDebugMode()) {
                removeCommand(sendOtaCommand);
            }
        } catch (Throwable t) {
            System.out.println("OneResultsView.Close: " + t);
        }
    }

    /**
     * On the action, the decoder acts on the stored result first. The view is then rebuilt through
     * open with a fresh action command unless canRefresh is set.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == actionCommand) {
            reset();
            BarCodeDecoder.decodeResult(currentResult);
            // With canRefresh set, this view is left empty and nothing is rebuilt here.
            if (BarCodeDecoder.session.canRefresh) {
                return;
            }
            open(currentResult);
            return;
        }

        // Every other command empties the form first, and then at most one of the routes below
        // runs.
        reset();

        if (c == exitCommand) {
            BarCodeDecoder.exitApp();
        }
        if (c == backCommand) {
            BarCodeDecoder.goBack();
        }
        if (c == sendOtaCommand) {
            BarCodeDecoder.openDebugView();
        }
    }
}
