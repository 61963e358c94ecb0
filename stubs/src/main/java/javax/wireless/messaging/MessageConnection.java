/*
 * Stand-in for the JSR-120 (Wireless Messaging API) interface
 * javax.wireless.messaging.MessageConnection, reduced to the members the app calls.
 * Connector.open("sms://<number>") returns one (see org.microemu.cldc.sms.Connection).
 */
package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

	String TEXT_MESSAGE = "text";

	String BINARY_MESSAGE = "binary";

	Message newMessage(String type);

	Message newMessage(String type, String address);

	void send(Message msg) throws IOException, InterruptedIOException;
}
