/*
 * A background thread that supplies the ad image for the configured ad link. It first looks the
 * link up in the ads record store and publishes the stored copy if one is found; otherwise it
 * downloads the image URL, publishes the bytes and caches them. Publishing means putting the
 * AdImage under "ad.img" in the shared config settings and then calling notifyResult(3), so the
 * key is set before the listener hears about it. Lookup, download and cache failures are
 * swallowed, and any other Throwable is logged.
 */
package app.main;

import com.flurry.agent.Agent;
import com.flurry.agent.WrappedHttpConnection;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStoreException;

final class AdImageLoader extends Thread {
	private final String adLink;
	private final UpdateNotifier listener;
	private final String imageUrl;
	private final AppConfig config;

	AdImageLoader(final AppConfig config, final String link,
			final UpdateNotifier listener, final String url) {
		this.config = config;
		adLink = link;
		this.listener = listener;
		imageUrl = url;
	}

	public final void run() {			
		try {			
			RecordStoreHelper helper = null;
			AdImage img = null;
			try {
				// An exception here only means there is no cached copy, and the helper is still
				// closed in finally.
				final Object[] records = (helper = RecordStoreHelper.open("RMS_ADS", false, new AdImage().getClass())).getRecords(new NameRecordFilter(adLink), null);
				if (records.length > 0) {
					img = ((AdImage) records[0]);
				}
			} catch (Exception e) {
			} finally {
				if (helper != null) {
					try {
						helper.close();
					} catch (RecordStoreException e) {
					}
				}
			}
			if (img != null) {
				config.settings.put("ad.img", img);
				listener.notifyResult(3);
				return;
			}
			HttpConnection conn = null;
			DataInputStream in = null;
			try {
				conn = WrappedHttpConnection.open(imageUrl);
				final int rc = conn.getResponseCode();
				// Any status other than 200 leaves img unset and skips both publishing and
				// caching, so the thread ends silently.
				if (rc == HttpConnection.HTTP_OK) {
					in = conn.openDataInputStream();								
					final ByteArrayOutputStream bo = new ByteArrayOutputStream();
					int i = 0;
					// The body is read one byte at a time until end of stream, so the whole image
					// is buffered in memory before it is published.
					while ((i = in.read()) != -1) {					
						bo.write(i);
					}					
					img = new AdImage(adLink, bo.toByteArray());
					config.settings.put("ad.img", img);
					listener.notifyResult(3);	
					// caches the image, dropping the first stored one when more than five are kept
					helper = null;
					try {
						final Object[] records = (helper = RecordStoreHelper.open("RMS_ADS", true, new AdImage().getClass())).getRecords(null, null);
						if (records.length > 5) {
							helper.deleteRecord((RecordBean)records[0]);
						}
						helper.addRecord(img);
					} catch (Exception e) {							
					} finally {
						if (helper != null) {
							try {
								helper.close();
							} catch (RecordStoreException e) {
							}
						}
					}
				}
			} catch (Exception e) {
			} finally {
				try {
					if (in != null)
						in.close();
				} catch (IOException e) {
				}
				try {
					if (conn != null)
						conn.close();
				} catch (IOException e) {
				}
			}
		} catch (Throwable e) {
			Agent.doLogException(e, 3551L);
		}
	}

}
