/*
 * Keeps recently scanned codes as a most-recent-first Vector of strings capped at maxSize, and
 * stores them in an RMS record store. save writes the count as record 1 and then one record per
 * entry, which is the layout load reads back, so the two must change together. Only pushRecent
 * enforces the cap; load takes whatever count the store holds.
 */
package app.barcode;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

public class HistoryList extends Vector {

    private final int maxSize;
    private final String storeName = "History";

    public HistoryList (int maxSize)
    {
        this.maxSize = maxSize;
    }

    void load ()
    {
        // A read that fails partway keeps the entries read so far, and none of the old in-memory
        // ones.
        removeAllElements();
        try
        {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            try
            {
                // Record 1 holds the entry count, the entries follow from record 2
                int size = Integer.valueOf(new String(store.getRecord(1)));
                for (int i = 0; i < size; i++)
                {
                    addElement(new String(store.getRecord(2 + i)));
                    if (BarCodeDecoder.guard != 0) break;
                }
            }
            catch (Throwable e)
            {
            }
            store.closeRecordStore();
        }
        catch (Throwable t)
        {
            System.out.println("History.Load: " + t);
        }
    }

    void save ()
    {
        try
        {
            try {
                // Recreating the store restarts record IDs at 1, so the count lands in record 1
                // and the entries in 2 onward.
                RecordStore.deleteRecordStore(storeName);
            }
            catch (Throwable t) {
            }
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            try
            {
                String s = String.valueOf(size());
                store.addRecord(s.getBytes(), 0, s.length());
                for (int i = 0; i < size(); i++)
                {
                    String s2 = (String)elementAt(i);
                    // Entries use the platform default encoding here and in load's new String, so
                    // the round trip matches.
                    byte[] entry = s2.getBytes();
                    store.addRecord(entry, 0, entry.length);
                    if (BarCodeDecoder.guard != 0) break;
                }
            }
            catch (Throwable e)
            {
                System.out.println("History.Save1: " + e);
            }
            store.closeRecordStore();
        }
        catch (Throwable e)
        {
            System.out.println("History.Save2: " + e);
        }
    }

    void pushRecent (String code)
    {
        // Removes every existing copy of code; i-- re-checks the index that the next element
        // shifted into.
        for (int i = 0; i < size(); i++) {
            if (code.equals((String)elementAt(i))) {
                removeElementAt(i);
                i--;
            }
            if (BarCodeDecoder.guard != 0) break;
        }
        insertElementAt(code, 0);
        // Trims from the oldest end: with maxSize 10 and 10 distinct entries, a new code pushes
        // out the last one.
        while (size() > maxSize) {
            removeElement(lastElement());
            if (BarCodeDecoder.guard != 0) break;
        }
    }

    void reset ()
    {
        removeAllElements();
    }
}
