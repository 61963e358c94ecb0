/*
 * Same handling for update prompts raised by UpdateNotifier: a true answer to "downloadUpdate"
 * opens the update.
 */
package app.main;

public final class UpdateDownloadCallbackStub implements ValueChangeListener {

	public UpdateDownloadCallbackStub(UpdateNotifier updateNotifier) {
	}

	public final void onValueChanged(String id, boolean value) {
		if ("downloadUpdate".equals(id) && value) {
			AppConfig config = ServiceLocator.getConfig();
			config.openUpdate();
		}
	}
}
