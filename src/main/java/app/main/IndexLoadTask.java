/*
 * Timer task that runs the index screen's deferred start-up on the timer thread. It stops the
 * timer, starts the first download, then creates the commands, registers the listener and adds the
 * three table columns. Errors are logged with code 3559.
 */
package app.main;

import com.flurry.agent.Agent;

import java.util.TimerTask;

import javax.microedition.lcdui.Command;

final class IndexLoadTask extends TimerTask {
    private final IndexListScreen screen;

    IndexLoadTask(final IndexListScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        try {
            // Cancelling first means the timer thread ends after this run and schedules nothing
            // more.
            screen.loadTimer.cancel();
            screen.downloadIndexes();
            screen.refreshCommand = new Command(Resources.getAppString("app.ui.refresh"), Command.OK, 0);
            screen.backCommand = new Command(Resources.getAppString("app.ui.back"), Command.BACK, 0);
            screen.setCommandListener(screen);
            screen.addColumn(Resources.getAppString("app.ui.index"),
                    30,
                    1, 0);
            screen.addColumn(Resources.getAppString("app.ui.volumeAbbrev"),
                    30,
                    2, 0);
            screen.addColumn(Resources.getAppString("app.ui.changeSign"),
                    30,
                    2, 0);
            screen.wrapAround = false;
            screen.setCellBordersShown(false);
            screen.setCommandListener(screen);
        } catch (Throwable e) {
            Agent.doLogException(e, 3559);
        }
    }
}
