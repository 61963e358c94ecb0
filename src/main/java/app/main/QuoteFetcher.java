package app.main;

import com.flurry.agent.Agent;
import com.flurry.agent.WrappedHttpConnection;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.HttpConnection;

/**
 * Base class for quote service fetchers.
 */
public abstract class QuoteFetcher extends Thread {

	/**
	 * The URL to be called to fetch the quote data.
	 */
	public final String url;

	/**
	 * The listener where the fetched quote data will be delivered
	 * to as soon as it has been downloaded.
	 */
	private final QuoteListener callback;

	/**
	 * Creates a new downloader.
	 * @param url  the URL to be called to fetch the data
	 * @param callback  the listener where the data will be delivered
	 *                  once it has been downloaded
	 */
	public QuoteFetcher(final String url, final QuoteListener callback) {
		this.url = url;
		this.callback = callback;
	}

	/**
	 * Starts downloading the quote asynchronously.
	 */
	public final void startAsync() {
		final Thread thread = new Thread(this);
		thread.start();
	}

	public void run() {
		try {
			try {
				Thread.sleep(2000);
			} catch (final InterruptedException e) {
			}
			try {
				final Quote[] quotes = fetch(url);
				deliver(quotes, null);
			} catch (final DownloadException e) {
				deliver(null, e);
			} catch (final SecurityException e) {
				deliver(null, new DownloadException("app.service.quote.exception.security"));
			} catch (final IOException e) {
				deliver(null, new DownloadException("app.service.quote.exception.io"));
			} catch (final Exception e) {
				deliver(null, new DownloadException("app.service.quote.exception.unknown"));
			}
		} catch (final Throwable e) {
			Agent.doLogException(e, 3552L);
		}
	}

	public final Quote[] fetch(final String url) throws IOException, DownloadException {
		HttpConnection conn = null;
		DataInputStream in = null;
		try {
			conn = WrappedHttpConnection.open(url);
			final int rc = conn.getResponseCode();
			if (rc != HttpConnection.HTTP_OK)
				throw new DownloadException("app.service.quote.exception.unavailable");
			in = conn.openDataInputStream();
			final ByteArrayOutputStream bo = new ByteArrayOutputStream();
			int i = 0;
			while ((i = in.read()) != -1) {
				bo.write(i);
			}
			return parseQuotes(bo.toString());
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (final IOException e) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (final IOException e) {
			}
		}
	}

	public static void checkCode(final String code) throws DownloadException {
		int pos = code.indexOf("N/A");
		if(pos > 0)
			throw new DownloadException("app.service.quote.invalid.code");
	}
	
	/**
	 * Parses the fetched content and creates Quote objects from
	 * it.
	 * @param data  the data fetched from the quote service providers
	 * @return the quotes fetched
	 * @throws DownloadException  if the data can't be parsed
	 */
	protected abstract Quote[] parseQuotes(String data) throws DownloadException;

	/**
	 * Delivers the given result or error to the QuoteListener
	 * registered to receive the data.
	 * @param quotes  the quotes that have been downloaded
	 * @param e  the exception if the download failed, or null if it succeeded
	 */
	public final void deliver(final Quote[] quotes, final Exception e) {
		if (callback != null) {
			if (e == null)
				callback.onQuotes(quotes);
			else
				callback.onError(e);
		}
	}

}
