package com.flurry.agent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * An HttpConnection that counts its traffic: the delay until the response,
 * the time spent after it until the connection is closed, and the bytes read.
 * The counts go to the agent when the connection is closed.
 */
public final class WrappedHttpConnection implements HttpConnection {

	private final HttpConnection conn;

	/** When the connection was opened. */
	private final long opened;

	/** When the response arrived, or 0 while it has not. */
	private long responded;

	/** The bytes read from the response body. */
	private long bytesIn;

	private boolean closed;

	/**
	 * Opens the given http URL through Connector and wraps the connection.
	 * 
	 * @param url the URL to open
	 * @return the counted connection
	 * @throws IOException if the connection can't be opened
	 */
	public static HttpConnection open(final String url) throws IOException {
		return new WrappedHttpConnection((HttpConnection) Connector.open(url));
	}

	private WrappedHttpConnection(final HttpConnection conn) {
		this.conn = conn;
		opened = System.currentTimeMillis();
	}

	/**
	 * Notes the time of the response, the first time it is asked for.
	 */
	private void responded() {
		if (responded == 0L)
			responded = System.currentTimeMillis();
	}

	public void close() throws IOException {
		if (!closed) {
			closed = true;
			final long now = System.currentTimeMillis();
			// A connection that never got its response counts its whole life as delay.
			final long response = responded == 0L ? now : responded;
			Agent.doHttpRequest(response - opened, now - response, bytesIn);
		}
		conn.close();
	}

	public int getResponseCode() throws IOException {
		final int rc = conn.getResponseCode();
		responded();
		return rc;
	}

	public String getResponseMessage() throws IOException {
		final String msg = conn.getResponseMessage();
		responded();
		return msg;
	}

	public InputStream openInputStream() throws IOException {
		final InputStream in = conn.openInputStream();
		responded();
		// Counts every byte read or skipped from the body.
		return new InputStream() {
			public int read() throws IOException {
				final int b = in.read();
				if (b != -1)
					bytesIn++;
				return b;
			}

			public int read(final byte[] b, final int off, final int len) throws IOException {
				final int n = in.read(b, off, len);
				if (n > 0)
					bytesIn += n;
				return n;
			}

			public long skip(final long n) throws IOException {
				final long skipped = in.skip(n);
				if (skipped > 0)
					bytesIn += skipped;
				return skipped;
			}

			public int available() throws IOException {
				return in.available();
			}

			public void close() throws IOException {
				in.close();
			}
		};
	}

	public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}

	public OutputStream openOutputStream() throws IOException {
		return conn.openOutputStream();
	}

	public DataOutputStream openDataOutputStream() throws IOException {
		return conn.openDataOutputStream();
	}

	public String getURL() {
		return conn.getURL();
	}

	public String getProtocol() {
		return conn.getProtocol();
	}

	public String getHost() {
		return conn.getHost();
	}

	public String getFile() {
		return conn.getFile();
	}

	public String getRef() {
		return conn.getRef();
	}

	public String getQuery() {
		return conn.getQuery();
	}

	public int getPort() {
		return conn.getPort();
	}

	public String getRequestMethod() {
		return conn.getRequestMethod();
	}

	public void setRequestMethod(final String method) throws IOException {
		conn.setRequestMethod(method);
	}

	public String getRequestProperty(final String key) {
		return conn.getRequestProperty(key);
	}

	public void setRequestProperty(final String key, final String value) throws IOException {
		conn.setRequestProperty(key, value);
	}

	public long getExpiration() throws IOException {
		return conn.getExpiration();
	}

	public long getDate() throws IOException {
		return conn.getDate();
	}

	public long getLastModified() throws IOException {
		return conn.getLastModified();
	}

	public String getHeaderField(final String name) throws IOException {
		return conn.getHeaderField(name);
	}

	public int getHeaderFieldInt(final String name, final int def) throws IOException {
		return conn.getHeaderFieldInt(name, def);
	}

	public long getHeaderFieldDate(final String name, final long def) throws IOException {
		return conn.getHeaderFieldDate(name, def);
	}

	public String getHeaderField(final int n) throws IOException {
		return conn.getHeaderField(n);
	}

	public String getHeaderFieldKey(final int n) throws IOException {
		return conn.getHeaderFieldKey(n);
	}

	public String getType() {
		return conn.getType();
	}

	public String getEncoding() {
		return conn.getEncoding();
	}

	public long getLength() {
		return conn.getLength();
	}
}
