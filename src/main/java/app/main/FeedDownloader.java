package app.main;

import com.flurry.agent.Agent;
import com.flurry.agent.WrappedHttpConnection;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

/**
 * Downloads a feed on its own thread and hands its body to a ParseListener.
 */
public final class FeedDownloader implements Runnable {

	/**
	 * The listener that gets the body or the error.
	 */
	private ParseListener listener;

	/**
	 * The URL of the feed.
	 */
	private String url;

	/**
	 * The connection while the download runs.
	 */
	private volatile HttpConnection conn;

	/**
	 * Set by cancel: the listener is not called anymore.
	 */
	private volatile boolean cancelled;

	public void setListener(final ParseListener listener) {
		this.listener = listener;
	}

	/**
	 * Starts downloading the given URL on a new thread.
	 * 
	 * @param url the feed URL
	 */
	public void start(final String url) {
		this.url = url;
		new Thread(this).start();
	}

	/**
	 * Stops the download, if it still runs, and drops its result.
	 */
	public void cancel() {
		cancelled = true;
		final HttpConnection c = conn;
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Returns the raw bytes of a body delivered through onText: each char of
	 * the body holds one byte.
	 * 
	 * @param body the body as onText got it
	 * @return the bytes the server sent
	 */
	public byte[] toBytes(final String body) {
		final byte[] bytes = new byte[body.length()];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) body.charAt(i);
		return bytes;
	}

	public void run() {
		try {
			String body = null;
			Exception error = null;
			try {
				body = download();
			} catch (Exception e) {
				error = e;
			}
			if (!cancelled) {
				if (error == null)
					listener.onText(body);
				else
					listener.onError(error);
			}
		} catch (Throwable e) {
			Agent.doLogException(e, 3554L);
		}
	}

	/**
	 * Reads the whole body. Each byte becomes one char (0-255), so toBytes
	 * gives the bytes back unchanged.
	 */
	private String download() throws IOException {
		InputStream in = null;
		try {
			conn = WrappedHttpConnection.open(url);
			final int rc = conn.getResponseCode();
			if (rc != HttpConnection.HTTP_OK)
				throw new IOException("HTTP " + rc);
			in = conn.openInputStream();
			final StringBuffer body = new StringBuffer();
			final byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer, 0, buffer.length)) != -1) {
				for (int i = 0; i < n; i++)
					body.append((char) (buffer[i] & 0xFF));
			}
			return body.toString();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
			final HttpConnection c = conn;
			conn = null;
			try {
				if (c != null)
					c.close();
			} catch (IOException e) {
			}
		}
	}
}
