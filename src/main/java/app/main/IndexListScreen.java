/*
 * Shows world market indexes as a three-column table that quote callbacks fill in. Construction
 * schedules a timer task that sets up the columns and commands and starts the first download.
 * downloadIndexes fetches the index list once, caches the code-to-name pairs, shows a progress
 * screen and asks the quote service for quotes, which come back through onQuotes or onError.
 * Refresh repeats the download and back leaves the screen.
 */
package app.main;

import com.flurry.agent.Agent;
import com.velnotor.ui.ProgressUI;

import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class IndexListScreen extends BorderedForm
        implements QuoteListener, CommandListener {

    private Hashtable indexMap;
    Command refreshCommand;
    Command backCommand;
    private String[] indexKeys;
    Timer loadTimer;

    public IndexListScreen() {
        super(Resources.getAppString("app.ui.worldIndexes"));

        // Loading runs on a timer thread after 10 ms, so the constructor returns without waiting
        // for the download. The task cancels the timer, ending its thread.
        (loadTimer = new Timer()).schedule(new IndexLoadTask(this), 10);
    }

    /**
     * Any failure while handling a command is logged through Agent with code 3560 and is not
     * passed on.
     */
    public final void commandAction(Command c, Displayable d) {
        try {
            if (c == this.refreshCommand) {
                this.downloadIndexes();
            } else if (c == this.backCommand) {
                goBack();
            }
        } catch (final Throwable e) {
            Agent.doLogException(e, 3560);
        }
    }


    /**
     * Rebuilds the table from scratch on each result. Commands are added only when missing, so
     * repeated refreshes do not duplicate them. Each row holds the index name looked up by trimmed
     * symbol, the abbreviated volume and the last price.
     */
    public final void onQuotes(final Quote[] entries) {
        if (!this.hasCommand(this.backCommand)) {
            this.addCommand(this.backCommand);
        }
        if (!this.hasCommand(this.refreshCommand)) {
            this.addCommand(this.refreshCommand);
        }
        this.clear();

        for (int i = 0, len = entries.length; i < len; i++) {
            final Quote report = entries[i];
            final String volume = CommandEntry.abbreviateNumber(report.volume);
            final String symbol = report.getSymbol().trim();
            this.append(new Object[]{this.indexMap.get(symbol), volume,
            		CommandEntry.normalizeDecimal(report.lastPrice)}, null);
            final String change = report.change;
            // The third cell is coloured by the sign prefix of the change: red for "-", green for
            // "+" and black when there is no sign.
            if (change.startsWith("-")) {
            	this.setCellColor(i, 2, 255, 0, 0);
            } else if (change.startsWith("+")) {
            	this.setCellColor(i, 2, 0, 145, 0);
            } else {
            	this.setCellColor(i, 2, 0, 0, 0);
            }
         
        }
        ScreenBase.show(this);
    }


    public final void onError(final Exception e) {
        // The alert returns to this screen if it already has rows, and to the parent screen
        // otherwise.
        Alerts.show(null,
                getTitle(),
                Resources.getAppString(e.getMessage()),
                Alerts.ERROR, 5000, null, this.getItemCount() > 0 ? this :
                        this.getParentScreen());

    }

    void downloadIndexes() {
        final QuoteService downloader = new QuoteService();
        try {
            // The index list is fetched only once; if that fetch throws, indexMap stays null, so
            // the next call tries again.
            if (this.indexMap == null) {
                final WorldIndex[] indexes = downloader.getWorldIndexes();
                this.indexMap = new Hashtable(indexes.length);
                this.indexKeys = new String[indexes.length];
                for (int i = indexes.length - 1; i >= 0; i--) {
                    this.indexMap.put(indexes[i].code, indexes[i].name);
                    this.indexKeys[i] = indexes[i].code;
                }
            }
            // Results come back to this screen as the listener. The progress screen covers the
            // wait, shown first so that results arriving early are not covered by it.
            ScreenBase.show(new ProgressUI(this.getTitle(), Resources.getAppString("app.ui.downloadWorkdIndexes")));
            downloader.fetchQuotes(this.indexKeys, this);
        } catch (final DownloadException ex) {
            Alerts.show(null,
                    getTitle(),
                    Resources.getAppString(ex.getMessage()),
                    Alerts.ERROR, 5000, null, this);
        }
    }

}
