/*
 * Sends a text message to a phone number over the Wireless Messaging API and returns true only
 * when the send completes without throwing.
 */
package app.barcode;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsSender {

    public static boolean sendSms (String phoneNumber, String text)
    {
        MessageConnection connection = null;
        try {
            String number = "sms://" + phoneNumber;
            connection = (MessageConnection)Connector.open(number);
            TextMessage message = (TextMessage)connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setAddress(number);
            message.setPayloadText(text);
            connection.send(message);
            connection.close();
            return true;
        }
        catch (SecurityException e)
        {
            System.out.println("MySMS.Send.SecurityException: " + e);
        }
        catch (Throwable e)
        {
            System.out.println("MySMS.Send: " + e);
        }
        // Only the failure paths reach this line. It closes the connection if it was opened and
        // ignores close errors.
        try { if (connection != null) connection.close(); } catch (Throwable e) { }
        return false;
    }
}
