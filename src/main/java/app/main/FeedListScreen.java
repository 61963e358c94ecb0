package app.main;

import com.flurry.agent.Agent;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main screen for viewing and managing subscriptions to news feeds.
 * 
 */
public final class FeedListScreen extends BubbleButton implements ValueChangeListener,
        CommandListener {

    /**
     * The command to read the currently selected news feed.
     */
    private Command readCommand;

    /**
     * The command to add a new news feed subscription.
     */
    private Command addCommand;

    /**
     * The command to edit the currently selected news feed subscription.
     */
    private Command editCommand;

    /**
     * The command to remove the currently selected news feed subscription.
     */
    private Command removeCommand;

    /**
     * The command to leave the screen.
     */
    private Command backCommand;

    /**
     * The icon to paint with each feed item.
     */
    private Image icon;
    
    /**
     * A flag indicating whether the user should be asked to add a feed when
     * the list is empty.
     */
    private boolean firstShow = true;

    /**
     * A flag indicating whether the screen has to be left because no feed
     * exists after returning from an edit screen.
     */
    private boolean returnFromEdit;

    /**
     * Creates a new screen for displaying subscribed news feeds.
     */
    public FeedListScreen() {
        super(Resources.getAppString("app.ui.newsFeed"));

        // Add commands
        readCommand = new Command(Resources.getAppString("app.ui.read"),
                Command.OK, 0);
        // Add uses the OK type with priority 1, after read. Edit and remove are ITEM commands that
        // act on the selected feed.
        addCommand = new Command(Resources.getAppString("app.ui.add"),
                Command.OK, 1);
        editCommand = new Command(Resources.getAppString("app.ui.edit"),
                Command.ITEM, 0);
        removeCommand = new Command(Resources.getAppString("app.ui.remove"),
                Command.ITEM, 1);
        backCommand = new Command(Resources.getAppString("app.ui.back"),
                Command.BACK, 0);
        addCommand(readCommand);
        addCommand(addCommand);
        addCommand(editCommand);
        addCommand(removeCommand);
        addCommand(backCommand);
        setCommandListener(this);

        // Add feeds
        loadFeeds();
    }

    public final void commandAction(Command cmd, Displayable disp) {
        try {
            // Results from the edit screen arrive in onReturn.
            if (cmd == addCommand)
                navigateTo(new FeedEditScreen());
            else if (cmd == backCommand) {
                goBack();
            } else if (cmd == editCommand)
                navigateTo(new FeedEditScreen(getSelectedFeed()));
            else if (cmd == removeCommand) {
                // Removal happens only after confirmation, handled under "confRemove".
                Alerts.show("confRemove", getTitle(), Resources
                        .getAppString("app.ui.newsConfRemove"), this, this);
            } else if (cmd == readCommand)
                navigateTo(new FeedItemsScreen(getSelectedFeed()));
        } catch (Throwable ex) {
            Agent.doLogException(ex, 3562L);
        }
    }

    public final void onValueChanged(String id, boolean ok) {
        // This prompt appears only for an empty list, so declining leaves the screen.
        if ("newFeed".equals(id)) {
            if (ok)
                commandAction(addCommand, this);
            else
                goBack();
        }

        else if ("confRemove".equals(id)) {
            if (ok) {
                NewsStore newsStore = ServiceLocator.getNewsStore();
                try {
                    // The list row is removed only if the store deletion succeeded.
                    newsStore.deleteNews(getSelectedFeed());
                    removeItem(getSelectedIndex());
                    Alerts.show("removeFeed", getTitle(), Resources
                            .getAppString("app.ui.newsRemovedFeed"),
                            Alerts.INFO, 5000, null, this);
                    // Re-arms the add prompt, so removing the last feed leads to the prompt on the
                    // next paint.
                    firstShow = true;
                } catch (DownloadException ex) {
                    Alerts.show("removeError", getTitle(), Resources
                            .getAppString(ex.getMessage()), Alerts.ERROR,
                            5000, null, this);
                }
            }
        }
    }

    protected final void onReturn(ScreenBase returnScreen) {
        super.onReturn(returnScreen);

        // Receive results from edit screen
        if (returnScreen instanceof FeedEditScreen) {
            FeedEditScreen editScreen = (FeedEditScreen) returnScreen;
            NewsItem addedFeed = editScreen.getCreatedFeed();

            // A new feed is appended and sorted into place.
            if (addedFeed != null) {
                appendFeedItem(addedFeed);
                sort();
            } else if (editScreen.isFeedEdited()) {
                // Read before removeItem, which changes the selection. The item is re-added
                // because its link, the detail text, may have changed its position after sorting.
                NewsItem selectedFeed = getSelectedFeed();
                removeItem(getSelectedIndex());
                appendFeedItem(selectedFeed);
                sort();
                setSelectedIndex(indexOf(selectedFeed));
            } else if (getItemCount() == 0)
                returnFromEdit = true;
        }
    }

    public final synchronized void paint(Graphics gdiContext, int leftX,
            int topY, int w, int h) {
        // The prompt replaces painting once per firstShow.
        if (getItemCount() == 0 && firstShow) {
            Alerts.show("newFeed", getTitle(), Resources
                    .getAppString("app.ui.newsConfAddNewFeed"), this, this);
            firstShow = false;
        } else if (returnFromEdit)
            goBack();
        else
            super.paint(gdiContext, leftX, topY, w, h);
    }

    /**
     * Fills this screen with subscribed news feeds.
     */
    private void loadFeeds() {
        clear();
        NewsStore newsStore = ServiceLocator.getNewsStore();
        try {
            NewsItem[] feeds = newsStore.getAllNews();
            // The final order comes from sort, not from the store order.
            for (int i = feeds.length - 1; i >= 0; i--)
                appendFeedItem(feeds[i]);
            sort();
        } catch (DownloadException ex) {
            // On a load failure the alert leads to the parent screen.
            Alerts.show("loadError", getTitle(), Resources
                    .getAppString("app.service.news.loadingFeeds.exception"),
                    Alerts.WARNING, 5000, null, getParentScreen());
        }
    }

    /**
     * Appends the given feed to the item list of this screen.
     * 
     * @param feed the feed to append
     */
    private void appendFeedItem(NewsItem feed) {
        // The icon is loaded lazily and scaled to the item height. If loading fails it stays null
        // and is retried on the next append.
        if (icon == null) {
            int size = getItemHeight();
            try {
                Image image = Image
                        .createImage("/images/app-icon-rss.png"); //$NON-NLS-1$
                icon = DrawUtil.scaleImage(image, size, size);
            } catch (IOException ex) {
                // Ignore
            }
        }
        addItemWithDetail(feed, feed.link, icon);
    }

    /**
     * Returns the currently selected feed.
     * 
     * @return the element selected in the item list currently
     */
    private NewsItem getSelectedFeed() {
        // The cast relies on each list item being an Object[] whose first element is the feed.
        return (NewsItem) ((Object[]) getSelectedItem())[0];
    }
}
