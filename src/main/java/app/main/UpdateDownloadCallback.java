/*
 * Opens the update through the shared config when the "downloadUpdate" alert is answered true.
 */
package app.main;

final class UpdateDownloadCallback implements ValueChangeListener {

	UpdateDownloadCallback(AboutScreen aboutScreen) {
	}

	public final void onValueChanged(String id, boolean value) {
		if ("downloadUpdate".equals(id) && value) {
			AppConfig config = ServiceLocator.getConfig();
			config.openUpdate();
		}
	}
}
