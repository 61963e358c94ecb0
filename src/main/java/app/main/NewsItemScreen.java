package app.main;

import com.flurry.agent.Agent;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * A screen allowing to view a news item and possibly opening its link in the
 * device's web browser.
 * 
 */
public final class NewsItemScreen extends RoundedScreen implements CommandListener {

    /**
     * The command to leave the screen.
     */
    private Command backCommand;

    /**
     * The command to open the entry's link in the device's web browser.
     */
    private Command goURLCommand;

    /**
     * The news entry to display.
     */
    private FeedEntry item;

    /**
     * Creates a new screen for displaying a news entry as part of a feed.
     * 
     * @param feed the news channel containing the news item
     * @param feedItem the news item to display
     * @throws NullPointerException if <code>feed</code> or
     *             <code>feedItem</code> is <code>null</code>
     */
    public NewsItemScreen(NewsItem feed, FeedEntry feedItem) {
        // feed.title is read first, so a null feed fails before any field is set.
        super(feed.title);
        item = feedItem;

        // Add back command
        backCommand = new Command(Resources.getAppString("app.ui.back"),
                Command.BACK, 0);
        addCommand(backCommand);
        setCommandListener(this);

        // Add title element
        String title = Resources.getAppString("app.ui.title") + ":";
        ScrollableTextArea titleArea = new ScrollableTextArea(title,
                item.title, 3);
        titleArea.setSelectable(true);
        addItem(titleArea);

        // Add description element
        title = Resources.getAppString("app.ui.description") + ":";
        String desc;
        if (CommandEntry.isBlank(item.description))
            desc = Resources.getAppString("app.ui.na");
        else
            desc = item.description;
        ScrollableTextArea descArea = new ScrollableTextArea(title, desc, 5);
        descArea.setSelectable(true);
        addItem(descArea);

        // Add link element
        title = Resources.getAppString("app.ui.link") + ":";
        // The link row is shown even when empty. The open command is attached only when there is a
        // link, otherwise goURLCommand stays null and never matches in commandAction.
        TextInput linkField = new TextInput(title, item.link);
        linkField.setSelectable(true);
        addItem(linkField);

        // Set the link opening command if there is a link to open
        // at all
        if (!CommandEntry.isBlank(item.link)) {
            goURLCommand = new Command(Resources.getAppString("app.ui.goURL"),
                    Command.ITEM, 0);
            linkField.setDefaultCommand(goURLCommand);
        }
    }

    public final void commandAction(Command cmd, Displayable disp) {
        try {
            if (cmd == backCommand)
                goBack();
            else if (cmd == goURLCommand) {
                // Stays false when platformRequest throws, so a failed request never closes the
                // application.
                boolean requested = false;
                try {
                    MIDlet midlet = br.framework.jme.midlet.MIDlet.getInstance();
                    Agent.doAPIUsage(15L);
                    // Reports usage before the request, so it is counted even when the request
                    // fails.
                    requested = midlet.platformRequest(item.link);
                } catch (Exception ex) {
                    // Tell the user that the link could not be opened
                    Alerts.show(null, getTitle(), Resources
                                    .getAppString("app.service.news.errorAccessingURL"),
                            Alerts.ERROR, 5000, null, this);
                }

                // The platform needs the application to exit before it
                // handles the request
                if (requested)
                    br.framework.jme.midlet.MIDlet.getInstance().destroy(false);
            }
        } catch (Throwable ex) {
            Agent.doLogException(ex, 3564L);
        }
    }
}
