package app.main;

import com.flurry.agent.Agent;
import com.velnotor.ui.ProgressUI;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A screen for selection of single news items to display.
 * 
 */
public final class FeedItemsScreen extends BubbleButton implements
        ValueChangeListener, ParseListener, CommandListener {

    /**
     * The command to read the currently selected news item.
     */
    private Command readCommand;

    /**
     * The command to initiate a download of the feed to refresh the items.
     */
    private Command refreshCommand;

    /**
     * The command to leave the screen.
     */
    private Command backCommand;

    /**
     * The feed containing the news items to display.
     */
    private NewsItem feed;

    /**
     * The downloader to refresh the items with.
     */
    private FeedDownloader downloader;

    /**
     * The icon to display with each entry.
     */
    private Image icon;

    /**
     * A flag indicating whether the downloaded feed has no entries.
     */
    private boolean feedEmpty;

    /**
     * A flag indicating whether an empty item list still has to be handled
     * when painting.
     */
    private boolean emptyAlertPending = true;

    /**
     * Creates a new screen for selecting news items of a feed and reading them.
     * 
     * @param newsFeed the feed whose items to display
     * @throws NullPointerException if <code>newsFeed</code> is
     *             <code>null</code>
     */
    public FeedItemsScreen(NewsItem newsFeed) {
        // newsFeed.title is read first, so a null feed fails before any field is set.
        super(newsFeed.title);
        feed = newsFeed;

        // Add commands
        readCommand = new Command(Resources.getAppString("app.ui.read"),
                Command.OK, 0);
        refreshCommand = new Command(Resources.getAppString("app.ui.refresh"),
                Command.OK, 1);
        backCommand = new Command(Resources.getAppString("app.ui.back"),
                Command.BACK, 0);
        addCommand(readCommand);
        addCommand(refreshCommand);
        addCommand(backCommand);
        setCommandListener(this);

        // Add news items
        loadItems();
    }

    public final void commandAction(Command cmd, Displayable disp) {
        try {
            if (cmd == refreshCommand) {
                // The download starts only after confirmation, which arrives in onValueChanged
                // under "downFeed".
                Alerts.show("downFeed", getTitle(), Resources
                        .getAppString("app.ui.newsConfDownloadFeed"), this, this);
            } else if (cmd == backCommand)
                goBack();
            else if (cmd == readCommand) {
                // The cast relies on each list item being an Object[] whose first element is the
                // FeedEntry passed to addItemWithDetail.
                FeedEntry currentItem = (FeedEntry) ((Object[]) getSelectedItem())[0];
                navigateTo(new NewsItemScreen(feed, currentItem));
            }
        } catch (Throwable ex) {
            Agent.doLogException(ex, 3565L);
        }
    }

    /**
     * Declining the download with an empty list leaves the screen, since there is nothing to show.
     */
    public final void onValueChanged(String id, boolean ok) {
        if ("downFeed".equals(id)) {
            if (ok)
                downloadFeed();
            else if (getItemCount() == 0)
                goBack();
        }

        else if ("refreshDate".equals(id) && ok)
            downloadFeed();
    }

    /**
     * Each exception type maps to a message key, and the feed link is filled into the message.
     * With an empty list the alert leads to the parent screen instead of back here.
     */
    public final void onError(Exception ex) {
        String message = null;
        if (ex instanceof SecurityException)
            message = "app.service.quote.exception.security";
        else if (ex instanceof IOException)
            message = "app.service.news.exception.io";
        else if (ex instanceof IllegalArgumentException)
            message = "app.ui.newsInvalidURLFeed";
        else
            message = "app.service.quote.exception.unknown";
        Alerts.show("downError", getTitle(), Resources.getFormatted(message,
                new String[] { feed.link }), Alerts.ERROR, 5000, null,
                getItemCount() == 0 ? getParentScreen() : this);

        // The downloader is released after an error so the next refresh creates a fresh one.
        downloader.cancel();
        downloader = null;
    }

    public final void onText(String content) {
        try {
            NewsItem newFeed = parseFeed(downloader.toBytes(content));

            // Refresh feed properties
            setTitle(newFeed.title);
            // Updates the existing feed object in place, so other holders of it see the new title,
            // description and entries.
            feed.title = newFeed.title;
            feed.description = newFeed.description;
            feed.entries.removeAllElements();
            FeedEntry[] items = newFeed.getItems();
            for (int i = items.length - 1; i >= 0; i--)
                feed.entries.addElement(items[i]);
            feed.updated = newFeed.updated;

            // Save updated feed in store
            NewsStore newsStore = ServiceLocator.getNewsStore();
            try {
                // If storing fails, the refreshed entries are still shown from memory.
                newsStore.saveNews(feed);
            } catch (DownloadException ex) {
                // Ignore
            }

            // Add new entries and show list again
            loadItems();
            // Arms the one-time empty-feed alert for the next paint.
            feedEmpty = getItemCount() == 0;
            emptyAlertPending = feedEmpty;
            show(this);
        } catch (IOException ex) {
            Alerts.show("downError", getTitle(), Resources
                    .getAppString("app.service.news.parse.exception"),
                    Alerts.ERROR, 5000, null, getItemCount() == 0 ? getParentScreen()
                            : this);
        } finally {
            // Runs after success and after a parse error alike, so the downloader is always
            // released.
            downloader.cancel();
            downloader = null;
        }
    }

    /**
     * Each empty-list case is handled once instead of painting. A list empty from the start
     * prompts for a download, and a download with no entries shows an alert and returns to the
     * parent screen.
     */
    public final synchronized void paint(Graphics gdiContext, int leftX,
            int topY, int w, int h) {
        if (feedEmpty && emptyAlertPending) {
            Alerts.show("emptyFeed", getTitle(), Resources.getFormatted(
                        "app.ui.emptyFeed", new String[] { feed.title }),
                    Alerts.ERROR, 5000, null, getParentScreen());
            emptyAlertPending = false;
        } else if (getItemCount() == 0 && emptyAlertPending) {
            // The flag is cleared so the refresh prompt appears only on the first paint.
            commandAction(refreshCommand, this);
            emptyAlertPending = false;
        } else
            super.paint(gdiContext, leftX, topY, w, h);
    }

    /**
     * Adds news items found in the feed stored in this object to the item
     * list of this screen.
     */
    private void loadItems() {
        // Add a news item for every feed entry found
        clear();
        FeedEntry[] entries = feed.getItems();
        for (int i = entries.length - 1; i >= 0; i--) {
            FeedEntry item = entries[i];
            // The icon is loaded lazily and scaled to the item height. If loading fails it stays
            // null and is retried for the next entry.
            if (icon == null) {
                int size = getItemHeight();
                try {
                    Image image = Image
                            .createImage("/images/app-icon-newspaper.png"); //$NON-NLS-1$
                    icon = DrawUtil.scaleImage(image, size, size);
                } catch (IOException ex) {
                    // Ignore
                }
            }
            if (CommandEntry.isBlank(item.description))
                addItemWithDetail(item, Resources.getAppString("app.ui.na"),
                        icon);
            else
                addItemWithDetail(item, item.description, icon);
        }
    }

    /**
     * Parses the given bytes to a feed object.
     * 
     * @param rawData the bytes containing feed data to parse
     * @return a feed object containing the parsed feed
     * @throws IOException if the raw data cannot be parsed
     */
    private static NewsItem parseFeed(byte[] rawData) throws IOException {
        // Convert bytes to UTF-8 string and reconvert to generate local
        // char values
        try {
            // Decodes as UTF-8 and re-encodes in the platform default, e.g. "é" goes from the two
            // bytes C3 A9 to the single byte E9 where the default is ISO-8859-1. If UTF-8 is
            // unsupported, the raw bytes are parsed unchanged.
            String content = new String(rawData, 0, rawData.length, "UTF-8");
            rawData = content.getBytes();
        } catch (UnsupportedEncodingException ex) {
            // Ignore
        }

        // Parse to get a feed object
        FeedParser parser = new FeedParser();
        return parser.parse(new ByteArrayInputStream(rawData));
    }

    /**
     * Downloads the feed subscribed by this screen and updates its items.
     */
    private void downloadFeed() {
        // Launch downloader
        downloader = new FeedDownloader();
        // The listener is set before start so the callbacks reach this screen.
        downloader.setListener(this);
        show(new ProgressUI(getTitle(), Resources
                .getAppString("app.ui.downloadFeed")));
        downloader.start(feed.link);
    }
}
