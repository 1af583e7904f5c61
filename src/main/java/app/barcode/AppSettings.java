/*
 * Holds the user's options (language, audio, history, automatic resolution, short help and scan
 * mode), seeds them from BarCodeDecoder defaults, and stores them in an RMS record store as six
 * decimal-text records. The constructor and load both end with normalize, so the fields pass the
 * device-capability clamp before use. load and save use the same record order: records 1 to 6 map
 * to languageId, audio, history, autoResolution, shortHelp and scanMode.
 */
package app.barcode;

import javax.microedition.rms.RecordStore;

public class AppSettings {

    /**
     * These initial values are the fallback when a default is missing or unparsable, because the
     * constructor's catch keeps whatever was assigned before the failure.
     */
    public int languageId = -1;
    public int audio = 1;
    public int history = 1;
    public boolean autoResolution = true;
    public boolean shortHelp = true;
    public int scanMode = 0;

    private final String recordStoreName = "Settings";

    public AppSettings ()
    {
        // One try covers all reads, so the first failure stops the rest: if Defaults.History
        // cannot be parsed, history and the fields after it keep their initial values, while
        // languageId and audio keep the parsed ones.
        try
        {
            languageId = Integer.valueOf(BarCodeDecoder.getSetting("Defaults.LanguageID"));
            audio = Integer.valueOf(BarCodeDecoder.getSetting("Defaults.Audio"));
            history = Integer.valueOf(BarCodeDecoder.getSetting("Defaults.History"));
            autoResolution = BarCodeDecoder.getSetting("Defaults.AutoResolution").equalsIgnoreCase("yes");
            // Without video control and snapshot support, the short-manual default decides
            // shortHelp.
            if (ActionDispatcher.hasVideoControl() && BarCodeDecoder.session.allowSnapshot) {
                shortHelp = BarCodeDecoder.getSetting("Defaults.ShortHelp").equalsIgnoreCase("yes");
            }
            else {
                shortHelp = BarCodeDecoder.getSetting("Defaults.ShortManual").equalsIgnoreCase("yes");
                if (BarCodeDecoder.guard != 0) shortHelp = BarCodeDecoder.getSetting("Defaults.ShortHelp").equalsIgnoreCase("yes");
            }
            scanMode = Integer.valueOf(BarCodeDecoder.getSetting("Defaults.ScanMode"));
        }
        catch (Throwable e)
        {
            System.out.println("Settings: " + e);
        }
        normalize ();
    }

    /**
     * Returns false when the store cannot be opened or any of records 1 to 6 is missing or not an
     * integer. Fields read before the failing record take the stored values, and the others keep
     * their previous ones.
     */
    boolean load ()
    {
        boolean successful = true;
        try
        {
            RecordStore store = RecordStore.openRecordStore(recordStoreName, true);
            try
            {
                languageId = Integer.valueOf(new String(store.getRecord(1)));
                audio = Integer.valueOf(new String(store.getRecord(2)));
                history = Integer.valueOf(new String(store.getRecord(3)));
                // Booleans are stored as 0 or 1, and any nonzero integer reads as true.
                autoResolution = Integer.valueOf(new String(store.getRecord(4))) != 0;
                shortHelp = Integer.valueOf(new String(store.getRecord(5))) != 0;
                scanMode = Integer.valueOf(new String(store.getRecord(6)));
            }
            catch (Throwable t)
            {
                successful = false;
            }
            store.closeRecordStore();
        }
        catch (Throwable t)
        {
            System.out.println("Settings.Load: " + t);
            successful = false;
        }
        normalize ();
        return successful;
    }

    boolean save ()
    {
        boolean successful = true;
        try
        {
            try {
                // Recreating the store makes addRecord assign IDs 1 to 6 in write order, which
                // matches load. A failed delete, as when no store exists yet, is ignored.
                RecordStore.deleteRecordStore(recordStoreName);
            }
            catch (Throwable t) {
            }
            RecordStore store = RecordStore.openRecordStore(recordStoreName, true);
            try
            {
                String s = String.valueOf(languageId);
                store.addRecord(s.getBytes(), 0, s.length());
                s = String.valueOf(audio);
                store.addRecord(s.getBytes(), 0, s.length());
                s = String.valueOf(history);
                store.addRecord(s.getBytes(), 0, s.length());
                s = String.valueOf(autoResolution ? 1 : 0);
                store.addRecord(s.getBytes(), 0, s.length());
                s = String.valueOf(shortHelp ? 1 : 0);
                store.addRecord(s.getBytes(), 0, s.length());
                s = String.valueOf(scanMode);
                store.addRecord(s.getBytes(), 0, s.length());
            }
            catch (Throwable e)
            {
                System.out.println("Settings.Save1: " + e);
                successful = false;
            }
            store.closeRecordStore();
        }
        catch (Throwable e)
        {
            System.out.println("Settings.Save2: " + e);
            successful = false;
        }
        return successful;
    }

    private void normalize ()
    {
        // Clamps values the device cannot honour. Audio is off without audio support, snapshot and video
        // control, and scanMode 2 or 1 falls back to 0 unless enabled.
        if (!BarCodeDecoder.session.supportsAudio || !BarCodeDecoder.session.allowSnapshot || !ActionDispatcher.hasVideoControl()) audio = 0;
        if (BarCodeDecoder.session.snapshotEncoding == null) autoResolution = false;
        // For example, scanMode 2 survives only when Setup.EnableContinuous is yes and the session
        // reports Nokia video.
        if (((!BarCodeDecoder.isYes("Setup.EnableContinuous") || !BarCodeDecoder.session.isNokiaVideo) && scanMode == 2) || (!BarCodeDecoder.isYes("Setup.EnableCloseup") && scanMode == 1)) scanMode = 0;
    }
}
