package app.main;

import com.flurry.agent.Agent;
import com.velnotor.midlet.MStocksMIDlet;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Stores the content of the first start: each market's default stock codes, read from
 * /data/m-stocks-app-config.properties as app.data.codes.&lt;market key&gt; (comma-separated codes
 * without the market suffix).
 */
public final class SettingsLoader implements Runnable {

	private final MStocksMIDlet midlet;
	private final Settings settings;

	public SettingsLoader(final MStocksMIDlet midlet, final Settings settings) {
		this.midlet = midlet;
		this.settings = settings;
	}

	public final void run() {
		try {
			final PropertiesBundle bundle = new PropertiesBundle("/data/m-stocks-app-config.properties");
			final QuoteService service = new QuoteService();
			final Hashtable markets = service.getMarkets();
			for (final Enumeration e = markets.elements(); e.hasMoreElements();) {
				final String market = (String) e.nextElement();
				final String codes = bundle.get("app.data.codes." + market);
				if (codes != null)
					service.saveCodes(market, CommandEntry.split(codes, ','));
			}
			settings.setContentLoaded(true);
		} catch (Throwable e) {
			Agent.doLogException(e, 3619L);
		} finally {
			// The start goes on even when the defaults could not be stored.
			midlet.settingsLoaded = true;
		}
	}

}
