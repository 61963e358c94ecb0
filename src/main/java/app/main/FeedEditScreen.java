package app.main;

import com.flurry.agent.Agent;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * A screen allowing to create or edit feed subscriptions.
 * 
 */
public final class FeedEditScreen extends RoundedScreen implements CommandListener {

    /**
     * Number to assign to the next feed to create.
     */
    private static int feedCounter = 1;

    /**
     * The command to save changes to the feed.
     */
    private Command saveCommand;

    /**
     * The command to leave the screen without saving changes.
     */
    private Command backCommand;

    /**
     * An area where to enter the title of the feed.
     */
    private TextInput titleField;
    
    /**
     * An area where to enter the description of the feed.
     */
    private ScrollableTextArea descriptionField;

    /**
     * A field where to enter the link to the feed resource.
     */
    private TextInput linkField;

    /**
     * The feed element to edit, or <code>null</code> if a new one is to be
     * created.
     */
    private NewsItem feed;

    /**
     * A flag indicating whether a new feed has been created by this screen.
     */
    private boolean feedCreated;

    /**
     * A flag indicating whether an existing feed has been edited by this
     * screen.
     */
    private boolean feedEdited;

    /**
     * Creates a new screen for adding a feed subscription.
     */
    public FeedEditScreen() {
        this(null);
    }

    /**
     * Creates a new screen for editing a feed.
     * 
     * @param feedElement the feed to edit, or <code>null</code> to add a new
     *            one
     */
    public FeedEditScreen(NewsItem feedElement) {
        // The title key depends on whether a feed was passed, and it has to be chosen inside the
        // super call, before the field is assigned.
        super(Resources.getAppString(feedElement != null ? "app.ui.editFeed" :
                "app.ui.addFeed"));
        feed = feedElement;

        // Prepare commands
        saveCommand = new Command(Resources.getAppString("app.ui.save"),
                Command.OK, 0);
        backCommand = new Command(Resources.getAppString("app.ui.back"),
                Command.BACK, 0);
        addCommand(saveCommand);
        addCommand(backCommand);
        setCommandListener(this);

        // Add input elements for feed title and description if an existing
        // one is to be edited
        if (feed != null) {
            // The title and description fields exist only when editing, so every later access to
            // them sits behind a feed != null check.
            titleField = new ScrollableTextArea(Resources
                    .getAppString("app.ui.title")
                    + ":", null, 3);
            titleField.setSelectable(true);
            descriptionField = new ScrollableTextArea(Resources
                    .getAppString("app.ui.description")
                    + ":", null, 5);
            descriptionField.setSelectable(true);
            addItem(titleField);
            addItem(descriptionField);
        }

        // Add an input element for the feed link
        linkField = new ScrollableTextArea(Resources.getAppString("app.ui.link") + ":",
                "http://", 3);
        linkField.setInputFlags(TextField.URL);
        addItem(linkField);

        // Fill in edit fields if necessary
        if (feed != null) {
            titleField.setText(feed.title);
            linkField.setText(feed.link);
            if (CommandEntry.isBlank(feed.description))
                descriptionField.setText(Resources.getAppString("app.ui.na"));
            else
                descriptionField.setText(feed.description);
        }
    }

    public final void commandAction(Command cmd, Displayable disp) {
        try {
            if (cmd == saveCommand) {
                // Prepare feed for saving
                NewsItem saveFeed = feed != null ? new NewsItem(feed)
                        : new NewsItem();
                String link = linkField.getText();
                if (CommandEntry.isBlank(link) ||
                        link.trim().toLowerCase().equals("http://"))
                   link = null;

                // Update feed properties
                if (feed == null) {
                    // New feeds get a generated title such as "<feed> 1". The counter is static,
                    // so numbering continues across screens, and it advances only on a successful
                    // save, so a retry after a failure reuses the same number.
                    String title = Resources.getAppString("app.ui.feed") + " "
                            + feedCounter;
                    saveFeed.title = title;
                }
                saveFeed.link = link;

                // Save feed to store
                NewsStore newsStore = ServiceLocator.getNewsStore();
                try {
                    newsStore.saveNews(saveFeed);
                    if (feed != null) {
                        // Only the link is copied back onto the existing object, which the list
                        // screen still holds.
                        feed.link = saveFeed.link;
                        feedEdited = true;
                    } else {
                        // After the first successful save, feed is no longer null, so saving again
                        // on this screen takes the edit branch. feedCreated stays true in that
                        // case.
                        feed = saveFeed;
                        feedCreated = true;
                        feedCounter++;
                    }
                    // On success the alert leads back to the parent screen. On failure it returns
                    // here so the user can retry.
                    Alerts.show("saveFeed", getTitle(), Resources.getAppString(
                                    "app.ui.newsSavedFeed"), Alerts.INFO,
                            5000, null, getParentScreen());
                } catch (DownloadException ex) {
                    // The exception message is used as a resource key.
                    Alerts.show("saveError", getTitle(), Resources
                                    .getAppString(ex.getMessage()),
                            Alerts.ERROR, 5000, null, this);
                }
            } else if (cmd == backCommand)
                goBack();
        } catch (Throwable ex) {
            Agent.doLogException(ex, 3566L);
        }
    }

    /**
     * Returns the newly created feed, if this screen was used only to create
     * one.
     * 
     * @return the created feed, or <code>null</code> if no feed has been
     *         created by this screen
     */
    public final NewsItem getCreatedFeed() {
        // feed is also set when editing, so only the flag tells whether this screen created it.
        if (feedCreated)
            return feed;
        else
            return null;
    }

    /**
     * Returns whether an existing feed was edited.
     * 
     * @return <code>true</code> if the edited feed was saved, otherwise
     *         <code>false</code>
     */
    public final boolean isFeedEdited() {
        return feedEdited;
    }
}
