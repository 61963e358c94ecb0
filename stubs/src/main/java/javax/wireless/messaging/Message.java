/*
 * Stand-in for the JSR-120 (Wireless Messaging API) interface javax.wireless.messaging.Message,
 * reduced to the members the app calls. The phone supplies the real API; no registry serves it.
 */
package javax.wireless.messaging;

public interface Message {

	String getAddress();

	void setAddress(String addr);
}
