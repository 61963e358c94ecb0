/*
 * Keeps the settings fetched from the config endpoint and decides whether an update is offered.
 * loadConfig downloads a properties body, copies the four known keys into settings, and starts an
 * AdImageLoader when both ad keys are present. hasUpdate compares the announced version with the
 * MIDlet-Version property, and openUpdate hands the update URL to the platform. Each constructor
 * call sets the static configUrl from the current language, and loadConfig reads it to decide
 * whether to fall back.
 */
package app.main;

import br.framework.jme.midlet.MIDlet;

import com.flurry.agent.Agent;
import com.flurry.agent.WrappedHttpConnection;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;

/**
 * Stores the app configuration and fetches it from the server.
 */
public final class AppConfig {

	/**
	 * Holds all the application settings once the config
	 * was fetched.
	 */
	public final Hashtable settings = new Hashtable();

	private final String appVersion;
	
	static String configUrl;

	public AppConfig() {
		final String lang = Settings.getInstance().getLanguage();
		configUrl = "http://www.quoteservice.example/j2me/config.php?lang=" + lang;
		MIDlet midlet = MIDlet.getInstance();
		appVersion = midlet.getAppProperty("MIDlet-Version");
	}

	private int parseVersion(String version) {
		int myVersion = -1;
		if (version != null) {
			try {
				// major.minor[.micro], two digits each, a missing part 0: 1.1 is 10100, above 1.0.1
				version = version.trim() + ".0.0";
				int number = 0;
				for (int i = 0, pos = 0; i < 3; i++) {
					final int dot = version.indexOf('.', pos);
					// For example, "2.3.4" becomes "2.3.4.0.0" and yields 2*10000 + 3*100 + 4 =
					// 20304; any non-numeric part sends control to the catch, which leaves -1.
					number = number * 100 + Integer.parseInt(version.substring(pos, dot).trim());
					pos = dot + 1;
				}
				myVersion = number;
			} catch (final Exception e) {
			}
		}
		return myVersion;
	}
	
	public final boolean hasUpdate() {
		String version = (String)settings.get("update.version");
		String updateUrl = (String)settings.get("update.url");
		if(version!=null && updateUrl!=null) {
			int currentVersion = parseVersion(appVersion);
			int releaseVersion = parseVersion((String)settings.get("update.version"));
			// An unparsable app version gives -1, so any parsable release version counts as newer,
			// while an unparsable release version never does.
			boolean has = releaseVersion>currentVersion;			
			if(has) {
				return true;
			}
		}
		return false;
	}

	boolean loadConfig(String configUrl, final UpdateNotifier listener) {
		String url = configUrl;
		// The loop runs at most twice, first on the main URL and then on the static file; a
		// non-200 status or an exception falls through to the fallback check.
		while (true) {
			HttpConnection conn = null;
			DataInputStream in = null;
			try {
				conn = WrappedHttpConnection.open(url);
				int rc = conn.getResponseCode();
				if (rc == HttpConnection.HTTP_OK) {
					// Settings are cleared only after a 200 response, so a failed fetch keeps the
					// previous values.
					settings.clear();
					in = conn.openDataInputStream();
					final PropertiesBundle config = new PropertiesBundle(in);
					if (config.format("ad.img.url", null) != null) {
						settings.put("ad.img.url", config.format("ad.img.url", null));
					}
					if (config.format("ad.link", null) != null) {
						settings.put("ad.link", config.format("ad.link", null));
					}
					if (config.format("update.url", null) != null) {
						settings.put("update.url", config.format("update.url", null));
					}
					if (config.format("update.version", null) != null) {
						settings.put("update.version", config.format("update.version", null));
					}
					final String imgUrl = (String) settings.get("ad.img.url");
					final String link = (String) settings.get("ad.link");
					if (imgUrl != null && link != null) {
						new AdImageLoader(this, link, listener, imgUrl).start();
					}
					return true;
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
			// only the main config URL falls back to the static config file
			if (!AppConfig.configUrl.equals(url)) {
				return false;
			}
			url = "http://www.quoteservice.example/j2me/config.txt";
		}
	}

	public final void openUpdate() {
		final String url = (String) settings.get("update.url");
		if (url != null) {
			boolean ok = false;
			try {
				final MIDlet midlet = MIDlet.getInstance();
				Agent.doAPIUsage(15L);
				ok = midlet.platformRequest(url);
			} catch (Exception e) {
			}
			// The app is destroyed only when platformRequest returns true; a false result or an
			// exception leaves it running.
			if (ok) {
				MIDlet.getInstance().destroy(false);
			}
		}
	}

}
