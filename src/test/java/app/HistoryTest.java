/*
 * Tests the scan history: order, size limit, no duplicates, opening an entry, the empty alert, and
 * clearing. Codes go in through manual entry and camera snapshots.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class HistoryTest {
    private final Phone phone = new Phone();

    @After
    public void stop() {
        phone.stop();
    }

    /** Enters a short code on the scan screen and goes back to it from its result. */
    static void enterCode(Phone phone, String code) {
        phone.choose("Enter short code");
        phone.waitFor("Enter the short code:");
        phone.type(code);
        phone.choose("OK");
        phone.waitFor("SingleResultView");
        phone.choose("Back");
        phone.waitFor("ScanView");
    }

    @Test
    public void codesNewestFirstWithoutRepeatsAtMostHistorySizeAndEntryOpensDetail() throws Exception {
        // With a limit of 3, the oldest entry drops out once a fourth distinct code is added.
        phone.set("General.HistorySize", "3").camera(Phone.qr("http://www.example.com/scanned")).start();
        StartupTest.toScanScreen(phone);
        enterCode(phone, "111");
        enterCode(phone, "222");
        enterCode(phone, "333");
        phone.choose("Snapshot");
        phone.waitFor("www.example.com/scanned");
        phone.choose("Back");
        phone.waitFor("ScanView");
        // Entering 222 again moves it to the top instead of adding a copy. The list becomes 222,
        // the link, 333, and 111 falls out as the fourth.
        enterCode(phone, "222");
        phone.choose("History");
        String history = phone.waitFor("HistoryResultsForm");
        assertTrue(history, history.endsWith("Barcode Reader\nShort code 222\n\n- - - - -\n"
                + "Link www.example.com/scanned\n\n- - - - -\nShort code 333\n\n"));
        phone.choose("www.example.com/scanned");
        // Opening an entry shows its full single-result view, with kind and text.
        assertTrue(phone.waitFor("SingleResultView").startsWith("app.result.SingleResultView\nLink\nwww.example.com/scanned\n"));
        phone.choose("Back");
        // Back brings the same history screen back, with unchanged text.
        assertEquals(history, phone.waitFor("HistoryResultsForm"));
    }

    @Test
    public void emptyHistoryShowsNoHistoryAlertOverScanScreen() {
        phone.start();
        StartupTest.toScanScreen(phone);
        phone.choose("History");
        phone.waitFor("No barcodes in the history yet.");
        // The alert returns to the scan screen by itself.
        phone.waitFor("ScanView");
    }

    @Test
    public void clearHistoryEmptiesIt() {
        phone.start();
        StartupTest.toScanScreen(phone);
        enterCode(phone, "111");
        phone.choose("History");
        phone.choose("Clear history");
        phone.waitFor("No barcodes in the history yet.");
        phone.waitFor("ScanView");
        phone.choose("History");
        phone.waitFor("No barcodes in the history yet.");
    }
}
