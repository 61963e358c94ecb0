/*
 * Receives numeric results from the config and ad threads; only 1 acts, showing the update alert
 * on the held screen with a download callback.
 */
package app.main;

public class UpdateNotifier {

	public final ScreenBase screen;
	
	public void notifyResult(final int type) {
		// 1: a newer version is available
		if(type==1) {
			Alerts.show("downloadUpdate", Resources.getAppString("app.ui.checkupdates.title"), Resources.getAppString("app.ui.checkupdates.updateavailable"), new UpdateDownloadCallbackStub(this), screen);
		}
	}
	
	public UpdateNotifier(final ScreenBase screen) {
		this.screen = screen;
	}

}
