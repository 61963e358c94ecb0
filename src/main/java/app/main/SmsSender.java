package app.main;

import com.flurry.agent.Agent;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one text message on its own thread. The listener gets onText with the
 * message when it was sent, or onError.
 */
public final class SmsSender implements Runnable {

	private ParseListener listener;
	private String phoneNumber;
	private String message;

	public void setListener(final ParseListener listener) {
		this.listener = listener;
	}

	public void setPhoneNumber(final String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setMessage(final String message) {
		this.message = message;
	}

	/**
	 * Starts sending the message on a new thread.
	 */
	public void send() {
		new Thread(this).start();
	}

	public void run() {
		try {
			Exception error = null;
			MessageConnection conn = null;
			try {
				conn = (MessageConnection) Connector.open("sms://" + phoneNumber);
				final TextMessage sms = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
				sms.setPayloadText(message);
				conn.send(sms);
			} catch (Exception e) {
				error = e;
			} finally {
				try {
					if (conn != null)
						conn.close();
				} catch (IOException e) {
				}
			}
			if (error == null)
				listener.onText(message);
			else
				listener.onError(error);
		} catch (Throwable e) {
			Agent.doLogException(e, 3555L);
		}
	}
}
