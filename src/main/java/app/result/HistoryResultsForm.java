/*
 * Shows the scan history as grouped results by building the list with the parent's hierarchical
 * layout. It adds a clear-history command only after that build succeeds. Choosing that command
 * empties the form and clears the decoder's history. Any other command goes to the parent's
 * handling.
 */
package app.result;

import app.barcode.BarCodeDecoder;
import app.barcode.Language;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class HistoryResultsForm extends ResultsForm {
    private final Command clearHistoryCommand = new Command(Language.translate("STR_MENU_CLEAR_HISTORY"), Command.ITEM, 2);
    private final Display display;

    public String getViewName() {
        return "HistoryView";
    }

    public HistoryResultsForm(String title, Alert screen, Display display) {
        super(title, screen, display);
        this.display = display;
    }

    /**
     * The results vector must hold groups, each a vector of parsed codes. activeItem is passed on
     * as the group argument.
     */
    public synchronized boolean openResults(Vector results, int activeItem) {
        reset();
        try {
            super.openHierarchical(results, activeItem);
            // The command is added after the parent build because the build calls reset(), which
            // resolves to the override below and removes this command.
            addCommand(clearHistoryCommand);
            return true;
        } catch (Throwable t) {
            System.out.println("HistoryView.Open2: " + t);
            reset();
            return false;
        }
    }

    /**
     * The parent's reset runs first, then the clear command is removed, so a failed open leaves
     * neither the results nor this command on screen.
     */
    public synchronized void reset() {
        super.reset();
        removeCommand(clearHistoryCommand);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == clearHistoryCommand) {
            reset();
            BarCodeDecoder.clearHistory();
            return;
        }

        super.commandAction(c, d);
    }
}
