package app.main;

import br.framework.jme.midlet.MIDlet;

/**
 * Class to handle the localized resources of this application.
 */
public final class Resources {

	/**
	 * The application localized resources bundle.
	 */
	private static PropertiesBundle appBundle;

	/**
	 * Localized resources used for Framework.
	 */
	private static PropertiesBundle frameworkBundle;

	/**
	 * Picks the supported locale closest to the current one, falling back
	 * to pt-BR, and loads its resources.
	 */
	static {
		String currentLocale = LocaleSettings.getLocale();
		String supportedLocales;
		String locales[];
		// The supported locales are a comma-separated application property. If it is missing or
		// blank, the list is empty and the code falls through to the fallback.
		if ((supportedLocales = ((javax.microedition.midlet.MIDlet)
				MIDlet.getInstance()).getAppProperty("br-framework-jme-util-" +
				"supported-locale-codes")) != null &&
				!supportedLocales.trim().equals("")) {
			locales = CommandEntry.split(supportedLocales, ',');
		} else {
			locales = new String[0];
		}
		// The current locale must be non-null and at least two characters long, or this line
		// throws.
		String languagePrefix = currentLocale.substring(0, 2);
		String minimumLocale = null;
		String desiredLocale = null;
		for (int i = 0; i < locales.length; i++) {
			// A case-insensitive exact match wins at once and keeps the current locale's own
			// spelling.
			if (CommandEntry.equalsIgnoreCase(locales[i], currentLocale)) {
				desiredLocale = currentLocale;
				break;
			} else if (locales[i].startsWith(languagePrefix)) {
				// Otherwise the last entry with the same language prefix is kept. For example,
				// "en-GB" against "en-US,pt-BR" picks "en-US".
				minimumLocale = locales[i];
			}
		}
		if (desiredLocale == null) {
			desiredLocale = minimumLocale != null ? minimumLocale : "pt-BR";
		}
		// setLocale loads the bundles as a side effect, but only when the locale actually changes.
		LocaleSettings.setLocale(desiredLocale);
	}

	/**
	 * This method returns a localized framework resource.
	 *
	 * @param key the key of the resource
	 * @return the localized resource
	 */
	public static final String getString(String key) {
		return lookup(key, frameworkBundle, null);
	}

	/**
	 * This method returns a localized application resource.
	 *
	 * @param key the key of the resource
	 * @return the localized resource
	 */
	public static final String getAppString(String key) {
		return lookup(key, appBundle, null);
	}

	/**
	 * This method returns a formatted message, replacing value of the keys as
	 * defined by the parameters array. The key entry on the properties file
	 * must have the format {0}, {1}, {2}, etc. The number that is located
	 * between the curly brackets represents the position of the replacement
	 * value from the specified array of parameters.
	 *
	 * @param key the key of the resource
	 * @param parameters an array containing the values to substitute the keys specified
	 * @return the localized resource
	 */
	public static final String getFormatted(String key, Object parameters[]) {
		return lookup(key, appBundle, parameters);
	}

	/**
	 * This method returns a localized resource.
	 * 
	 * @param key the key of the resource
	 * @param bundle the localized resources
	 * @param parameters an array containing the values to substitute the keys specified
	 * @return the localized resource
	 */
	private static synchronized String lookup(String key, PropertiesBundle bundle, Object parameters[]) {
		if (bundle != null) {
			return bundle.format(key, parameters);
		} else {
			return null;
		}
	}

	/**
	 * Loads a set of locale-specific resources.
	 *
	 * @param locale the current locale
	 */
	static final synchronized void loadBundles(String locale) {
		frameworkBundle = new PropertiesBundle(
				"/i18n/framework-resources-" + locale + ".properties");
		appBundle = new PropertiesBundle(
				"/i18n/application-resources-" + locale + ".properties");
		// An empty bundle, from a missing file or no valid lines, is dropped so lookups return
		// null.
		if (frameworkBundle.entries.size() == 0) {
			frameworkBundle = null;
		}
		if (appBundle.entries.size() == 0) {
			appBundle = null;
		}
	}

}
