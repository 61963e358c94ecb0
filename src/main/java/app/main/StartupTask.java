package app.main;

import com.flurry.agent.Agent;
import com.velnotor.midlet.MStocksMIDlet;

/**
 * Shows the MIDlet's first screen 2 s after the splash, once its settings are loaded.
 */
public final class StartupTask implements Runnable {

	private final MStocksMIDlet midlet;

	public StartupTask(final MStocksMIDlet midlet) {
		this.midlet = midlet;
	}

	public final void run() {
		try {
			Thread.sleep(2000);
			// SettingsLoader sets the flag when the first start's content is stored.
			while (!midlet.settingsLoaded) {
				Thread.sleep(100);
			}
			midlet.showInitialScreen();
		} catch (Throwable e) {
			Agent.doLogException(e, 3618L);
		}
	}

}
