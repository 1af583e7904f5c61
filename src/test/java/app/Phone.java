package app;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import phone.AddressBook;
import phone.Jad;

/**
 * The phone for tests: MicroEmulator headless in this JVM runs the MIDlet with the stand-ins of
 * stubs/ and the settings of BarCodeDecoder.jad, which {@link #set} changes for the next start.
 * A test drives it as a user would (keys, commands, entries, text fields) and reads the screen
 * and what reached the phone: platform requests, the SMS outbox, the address book.
 */
public class Phone {
    public static final int FIRE = -5, END = -11;
    private static final long TIMEOUT = 20000;
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    static {
        System.setProperty("java.awt.headless", "true");
        // MicroEmulator reports a platformRequest as this message
        Message.addListener((level, title, text, t) -> {
            String prefix = "MIDlet requests that the device handle the following URL: ";
            if (text != null && text.startsWith(prefix)) requests.add(text.substring(prefix.length()));
        });
    }

    private MIDlet midlet;

    /**
     * A new camera phone (video.snapshot.encodings is set): the JAD as it is, an empty memory,
     * outbox and address book, no camera picture.
     */
    public Phone() {
        Jad.overrides.clear();
        System.clearProperty("camera.picture");
        System.setProperty("video.snapshot.encodings", "encoding=jpeg encoding=png");
    }

    /** Makes it a phone whose camera takes no snapshots (no video.snapshot.encodings). */
    public Phone withoutCamera() {
        System.clearProperty("video.snapshot.encodings");
        return this;
    }

    /** Sets a JAD key for the next start; null leaves the key out. */
    public Phone set(String key, String value) {
        Jad.overrides.put(key, value);
        return this;
    }

    /** Points the camera at a picture file. */
    public Phone camera(File picture) {
        System.setProperty("camera.picture", picture.getPath());
        return this;
    }

    /** A 320x240 picture file of a QR Code holding the text. */
    public static File qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 320, 240);
        BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++) image.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        File file = File.createTempFile("camera", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Starts the MIDlet. */
    public Phone start() {
        requests.clear();
        org.microemu.cldc.sms.Connection.outbox.clear();
        AddressBook.entries.clear();
        Headless.main(new String[] { "--appclassloader", "system", "--impl", "phone.Jad", "app.barcode.BarCodeDecoder" });
        midlet = MIDletBridge.getCurrentMIDlet();
        return this;
    }

    /** Starts the MIDlet again on the same phone (its record stores kept), as after Exit. */
    public Phone restart() {
        stop();
        ((Common) Jad.emulator).initMIDlet(true);
        midlet = MIDletBridge.getCurrentMIDlet();
        return this;
    }

    /** Ends the MIDlet as the phone does when it closes it (destroyApp), unless it has ended. */
    public void stop() {
        settle();
        try {
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        } catch (Throwable t) {
            // already destroyed
        }
    }

    public MIDlet midlet() {
        return midlet;
    }

    public Displayable screen() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /**
     * What the screen shows, one line each: its class name, title, the alert's text, the form's
     * item labels and texts, the list's entries, or the strings a canvas draws.
     */
    public String text() {
        Displayable d = screen();
        if (d == null) return "";
        StringBuilder s = new StringBuilder(d.getClass().getName()).append('\n');
        if (d.getTitle() != null) s.append(d.getTitle()).append('\n');
        if (d instanceof Alert) s.append(((Alert) d).getString()).append('\n');
        if (d instanceof javax.microedition.lcdui.List) {
            javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) d;
            for (int i = 0; i < list.size(); i++) s.append(list.getString(i)).append('\n');
        }
        if (d instanceof Form) {
            Form form = (Form) d;
            for (int i = 0; i < form.size(); i++) {
                Item item = form.get(i);
                if (item.getLabel() != null) s.append(item.getLabel());
                if (item instanceof StringItem) s.append(((StringItem) item).getText());
                if (item instanceof TextField) s.append(((TextField) item).getString());
                if (item instanceof ChoiceGroup) {
                    ChoiceGroup choice = (ChoiceGroup) item;
                    s.append(choice.getString(choice.getSelectedIndex()));
                }
                s.append('\n');
            }
        }
        if (d instanceof Canvas) s.append(drawnText((Canvas) d));
        return s.toString();
    }

    private static String drawnText(Canvas canvas) {
        final StringBuilder s = new StringBuilder();
        Graphics g = new Graphics() {
            public void setColor(int rgb) { }
            public void fillRect(int x, int y, int w, int h) { }
            public void drawRect(int x, int y, int w, int h) { }
            public void drawImage(Image image, int x, int y, int anchor) { }
            public void drawString(String text, int x, int y, int anchor) { s.append(text).append('\n'); }
        };
        try {
            canvas.getClass().getMethod("paint", Graphics.class).invoke(canvas, g);
        } catch (Throwable t) {
            // keeps what was drawn so far
        }
        return s.toString();
    }

    /** Waits until the screen's text holds what, and returns that text. */
    public String waitFor(final String what) {
        waitUntil("a screen with \"" + what + "\"", () -> text().contains(what));
        return text();
    }

    /** The labels of the screen's commands. */
    public List<String> commands() {
        List<String> labels = new ArrayList<String>();
        for (Object c : commandsOf(screen())) labels.add(((Command) c).getLabel());
        return labels;
    }

    /**
     * Chooses, as soon as the screen offers it, the command, list entry or form link with this
     * label, and delivers it on the phone's event thread.
     */
    public void choose(final String label) {
        final Object[] found = new Object[2];
        waitUntil("\"" + label + "\" to choose", () -> {
            Displayable d = screen();
            for (Object c : commandsOf(d))
                if (((Command) c).getLabel().equals(label)) {
                    found[0] = c;
                    found[1] = d;
                    return true;
                }
            if (d instanceof javax.microedition.lcdui.List) {
                javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) d;
                for (int i = 0; i < list.size(); i++)
                    if (list.getString(i).equals(label)) {
                        list.setSelectedIndex(i, true);
                        found[0] = javax.microedition.lcdui.List.SELECT_COMMAND;
                        found[1] = d;
                        return true;
                    }
            }
            if (d instanceof Form)
                for (int i = 0; i < ((Form) d).size(); i++) {
                    Item item = ((Form) d).get(i);
                    if (item instanceof StringItem && String.valueOf(((StringItem) item).getText()).contains(label)
                            && field(Item.class, "defaultCommand", item) != null) {
                        found[0] = field(Item.class, "defaultCommand", item);
                        found[1] = item;
                        return true;
                    }
                }
            return false;
        });
        settle();
        Display.getDisplay(midlet).callSerially(() -> {
            if (found[1] instanceof Item)
                ((ItemCommandListener) field(Item.class, "commandListener", found[1])).commandAction((Command) found[0], (Item) found[1]);
            else
                access().commandAction((Command) found[0], (Displayable) found[1]);
        });
    }

    /** Presses and releases a key, e.g. {@link #FIRE}. */
    public void key(int code) {
        settle();
        access().keyPressed(code);
        access().keyReleased(code);
    }

    /** Types the text into the screen's first text field. */
    public void type(String text) {
        Form form = (Form) screen();
        for (int i = 0; i < form.size(); i++)
            if (form.get(i) instanceof TextField) {
                ((TextField) form.get(i)).setString(text);
                return;
            }
        throw new AssertionError("no text field on " + text());
    }

    /** The URLs the MIDlet handed to the phone with platformRequest, oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    /** Waits for a platform request that starts with prefix, and returns it. */
    public String request(final String prefix) {
        final String[] found = new String[1];
        waitUntil("a platform request " + prefix + "...", () -> {
            for (String url : requests())
                if (url.startsWith(prefix)) found[0] = url;
            return found[0] != null;
        });
        return found[0];
    }

    /** The SMS sent, oldest first. */
    public List<org.microemu.cldc.sms.Connection.Sms> outbox() {
        return new ArrayList<org.microemu.cldc.sms.Connection.Sms>(org.microemu.cldc.sms.Connection.outbox);
    }

    /** The contacts saved, oldest first: each maps a Contact field (Integer) to its value. */
    public List<Object> addressBook() {
        return new ArrayList<Object>(AddressBook.entries);
    }

    /**
     * Waits, as a user takes longer, for the MIDlet's worker thread to end: a view change or
     * destroyApp joins it, and a worker that waits for the MIDlet then never ends.
     */
    private void settle() {
        waitUntil("the worker thread to end", () -> {
            Thread worker = midlet == null ? null : (Thread) field(midlet.getClass(), "worker", midlet);
            return worker == null || !worker.isAlive();
        });
    }

    public void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + TIMEOUT;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end)
                    throw new AssertionError("waited in vain for " + what + "; the screen shows:\n" + text() + commands());
                Thread.sleep(50);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private DisplayAccess access() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    private static Vector<?> commandsOf(Displayable d) {
        if (d == null) return new Vector<Object>();
        try {
            Method m = Displayable.class.getDeclaredMethod("getCommands");
            m.setAccessible(true);
            return (Vector<?>) m.invoke(d);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Object field(Class<?> type, String name, Object of) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(of);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets the form's field with this label as a user would: a text field gets the value, a
     * choice group selects its entry with that text.
     */
    public void enter(String label, String value) {
        Form form = (Form) screen();
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            if (!label.equals(item.getLabel())) continue;
            if (item instanceof TextField) {
                ((TextField) item).setString(value);
                return;
            }
            ChoiceGroup choice = (ChoiceGroup) item;
            for (int j = 0; j < choice.size(); j++)
                if (choice.getString(j).equals(value)) {
                    choice.setSelectedIndex(j, true);
                    return;
                }
        }
        throw new AssertionError("no " + label + " \"" + value + "\" on " + text());
    }
}
