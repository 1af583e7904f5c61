// Stands in for the phone's WMA (JSR-120) TextMessage: the member the program calls.
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String data);
}
