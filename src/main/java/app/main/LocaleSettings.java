package app.main;

/**
 * Class to handle the locale-ready characteristics of this application.
 */
public final class LocaleSettings {

	/**
	 * The current locale.
	 */
	private static String currentLocale;

	/**
	 * Returns the activated locale for this running application.
	 *
	 * @return the current locale
	 */
	public static final String getLocale() {
		if (currentLocale != null) {
			return currentLocale;
		} else {
			// Until a locale is set, the platform property is returned, and it may be null.
			return System.getProperty("microedition.locale");
		}
	}

	/**
	 * Sets the activated locale for this running application.
	 *
	 * @param locale the locale to set
	 */
	public static final void setLocale(String locale) {
		// Null, or the locale already in use, is ignored, so bundles are not reloaded.
		if (locale != null && !locale.equals(LocaleSettings.currentLocale)) {
			LocaleSettings.currentLocale = locale;
			Resources.loadBundles(locale);
		}
	}

	/**
	 * Returns the date format for the current locale.
	 *
	 * @return one of {<code>dd/MM/yyyy</code>, <code>MM/dd/yyyy</code>}
	 */
	public static final String getDateFormat() {
		String locale;
		// pt-BR is matched case-insensitively. Any other locale gets the month-first format.
		if (CommandEntry.equalsIgnoreCase(locale = getLocale(), "pt-BR")) {
			return "dd/MM/yyyy";
		} else {
			return "MM/dd/yyyy";
		}
	}

	/**
	 * Returns the decimal separator for the current locale.
	 *
	 * @return one of {<code>,</code>, <code>.</code>}
	 */
	public static final char getDecimalSeparator() {
		String locale = getLocale();
		if (CommandEntry.equalsIgnoreCase(locale, "pt-BR")) {
			return ',';
		} else {
			return '.';
		}
	}

}
