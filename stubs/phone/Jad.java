// Stands in for the phone's reading of the JAD. MicroEmulator reads a JAD with
// java.util.jar.Manifest, which rejects dotted keys such as General.HistorySize. Registered with
// "--impl phone.Jad", this serves getAppProperty from the JAD file that the system property jad
// names (BarCodeDecoder.jad by default) and leaves everything else to MicroEmulator.
package phone;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.microedition.ImplementationInitialization;

public class Jad implements ImplementationInitialization, MicroEmulator {
    /** Values that replace the JAD's; a key mapped to null is missing. */
    public static final Map overrides = new HashMap();
    /** MicroEmulator's own, which serves everything but the JAD. */
    public static MicroEmulator emulator;
    private final Properties jad = new Properties();

    public void registerImplementation(Map parameters) {
        try {
            InputStream in = new FileInputStream(System.getProperty("jad", "BarCodeDecoder.jad"));
            jad.load(in);
            in.close();
        } catch (Exception e) {
            throw new RuntimeException("cannot read the JAD", e);
        }
        emulator = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator(this);
    }

    public String getAppProperty(String key) {
        if (overrides.containsKey(key)) return (String) overrides.get(key);
        String value = jad.getProperty(key);
        return value != null ? value : emulator.getAppProperty(key);
    }

    public void notifyMIDletStart() { }
    public void notifyMIDletDestroyed() { }

    public RecordStoreManager getRecordStoreManager() { return emulator.getRecordStoreManager(); }
    public Launcher getLauncher() { return emulator.getLauncher(); }
    public InputStream getResourceAsStream(String name) { return emulator.getResourceAsStream(name); }
    public void notifyDestroyed(MIDletContext context) { emulator.notifyDestroyed(context); }
    public void destroyMIDletContext(MIDletContext context) { emulator.destroyMIDletContext(context); }
    public int checkPermission(String permission) { return emulator.checkPermission(permission); }
    public boolean platformRequest(String url) { return emulator.platformRequest(url); }
}
