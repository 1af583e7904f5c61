// Stands in for the phone's WMA (JSR-120) Message: the member the program calls.
package javax.wireless.messaging;

public interface Message {
    void setAddress(String address);
}
