// Stands in for the phone's WMA (JSR-120) MessageConnection: the members the program calls.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);
    void send(Message msg) throws IOException;
}
