/*
 * Loads the config on its own thread, then tells the listener 1 if hasUpdate finds a newer
 * release, or 2 otherwise and also when loading throws an Exception. Any other Throwable is logged
 * through Agent.
 */
package app.main;

import com.flurry.agent.Agent;

/**
 * Thread used to fetch the application config data.
 */
public final class ConfigThread extends Thread {

	private final AppConfig config;
	private final UpdateNotifier listener;

	public ConfigThread(final AppConfig config, final UpdateNotifier listener) {
		this.config = config;
		this.listener = listener;
	}

	public final void run() {
		try {
			try {
				config.loadConfig(AppConfig.configUrl, listener);
				if(config.hasUpdate()) {
					listener.notifyResult(1);
				} else {
					listener.notifyResult(2);
				}
			} catch (Exception e) {
				listener.notifyResult(2);
			}
		} catch (Throwable e) {
			Agent.doLogException(e, 3553L);
		}
	}

}
