package app.main;

/**
 * Service Locator.
 */
public final class ServiceLocator {

	private static NewsStore newsStore;

	private static AppConfig config;
	
	/**
	 * Gets the application config. Creates it in the first call.
	 * @return the application config
	 */
	public static final AppConfig getConfig() {
		if (config == null)
			config = new AppConfig();
		return config;
	}
	
	public static final NewsStore getNewsStore() {
		if (newsStore == null)
			newsStore = new NewsStore();
		return newsStore;
	}

	private ServiceLocator() {
	}

}
