/*
 * Stand-in for the phone's SMS radio: MicroEmulator's Connector opens "sms://<number>" through
 * this class (org.microemu.cldc.<protocol>.Connection, opened through ConnectionImplementation as
 * MicroEmulator's own http Connection is; ClosedConnection is the deprecated form). Sending records the number and text
 * (see sent()) and prints "SMS to <number>: <text>" on stdout; nothing leaves the machine.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {

	/** Messages sent in this JVM, as {number, text}, in sending order. */
	private static final List<String[]> SENT = new ArrayList<String[]>();

	/** The URL this connection was opened with, e.g. "sms://+5511999990000". */
	private String url;

	/** Messages sent so far, each as {number, text}. */
	public static String[][] sent() {
		synchronized (SENT) {
			return SENT.toArray(new String[SENT.size()][]);
		}
	}

	public javax.microedition.io.Connection openConnection(final String name, final int mode, final boolean timeouts)
			throws IOException {
		url = name;
		return this;
	}

	public Message newMessage(final String type) {
		return newMessage(type, url);
	}

	public Message newMessage(final String type, final String address) {
		if (!TEXT_MESSAGE.equals(type))
			throw new IllegalArgumentException("message type not supported: " + type);
		final SmsMessage msg = new SmsMessage();
		msg.setAddress(address);
		return msg;
	}

	/** Sends a text message; an address that is not a phone number cannot be sent to. */
	public void send(final Message msg) throws IOException {
		final String address = msg.getAddress();
		final String number = address != null && address.startsWith("sms://") ? address.substring(6) : address;
		if (number == null || !number.matches("\\+?[0-9]+"))
			throw new IOException("cannot send SMS to " + address);
		final String text = ((TextMessage) msg).getPayloadText();
		synchronized (SENT) {
			SENT.add(new String[] { number, text });
		}
		System.out.println("SMS to " + number + ": " + text);
	}

	public void close() throws IOException {
		// nothing held open
	}

	/** A text message held in memory until sent. */
	private static final class SmsMessage implements TextMessage {
		private String address;
		private String text;

		public String getAddress() {
			return address;
		}

		public void setAddress(final String addr) {
			address = addr;
		}

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(final String data) {
			text = data;
		}
	}
}
