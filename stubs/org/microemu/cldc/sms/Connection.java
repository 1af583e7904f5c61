// Stands in for the phone's SMS: MicroEmulator's Connector opens "sms://..." with this class, and
// a sent message goes to the phone's outbox and is printed.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {
    /** The messages sent, oldest first. */
    public static final Vector outbox = new Vector();
    /** Set by a test: the network refuses every message. */
    public static boolean offline;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        return this;
    }

    public Message newMessage(String type) {
        return new Sms();
    }

    public void send(Message msg) throws IOException {
        if (offline) throw new IOException("no network");
        Sms sms = (Sms) msg;
        outbox.addElement(sms);
        System.out.println("SMS to " + sms.address + ": " + sms.text);
    }

    public void close() {
    }

    public static class Sms implements TextMessage {
        public String address, text;

        public void setAddress(String address) { this.address = address; }
        public void setPayloadText(String data) { text = data; }
    }
}
