package app.main;

import com.flurry.agent.Agent;
import com.velnotor.midlet.MStocksMIDlet;

import java.util.TimerTask;

/**
 * Shows the MIDlet's first screen once its settings are loaded.
 */
public final class StartupTask extends TimerTask {

	private final MStocksMIDlet midlet;

	public StartupTask(final MStocksMIDlet midlet) {
		this.midlet = midlet;
	}

	public final void run() {
		try {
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
