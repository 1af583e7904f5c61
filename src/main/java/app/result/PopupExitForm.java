/*
 * A popup that keeps PopupForm's dismiss behaviour under a Back caption and adds an exit command.
 * The exit command asks the decoder to launch the browser on the popup's message and exits the app
 * only when that call reports a nonzero value.
 */
package app.result;

import app.barcode.Language;
import app.barcode.BarCodeDecoder;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class PopupExitForm extends PopupForm {

    private final String message;
    private final Command exitCommand = new Command(Language.translate("STR_MENU_EXIT"), Command.ITEM, 1);

    public PopupExitForm(String message, Display d, ResultListener callback, String callbackData) {
        super(Language.translate("STR_MENU_BACK"), d, callback, callbackData);
        this.message = message;
        addCommand(exitCommand);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == exitCommand) {
            // A zero return leaves the popup open and the app running.
            if (BarCodeDecoder.launchBrowser(message, true) != 0) {
                BarCodeDecoder.exitApp();
            }
            return;
        }
        super.commandAction(c, d);
    }
}
