package com.velnotor;

import static com.velnotor.EmulatorHarness.MESSAGES;
import static com.velnotor.EmulatorHarness.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Test;

/**
 * The language's feeds, a feed subscribed, downloaded from the stand-in and read (item,
 * link), refreshed, then edited to an empty, a missing and an invalid feed, and all removed.
 */
public class NewsIT {

    private static final String ITEM = "http://news.example/cambio/2010/03/12/dolar.html";

    private EmulatorHarness phone;

    @After
    public void tearDown() throws Exception {
        if (phone != null) {
            phone.stop();
        }
    }

    @Test
    public void subscribesDownloadsReadsAndManagesFeeds() throws Exception {
        phone = EmulatorHarness.startOnEmptyStore(false);
        for (int i = 0; i < 3; i++) {
            phone.press(-2);
        }
        phone.command("Select");
        Displayable list = phone.waitFor("FeedListScreen", 3000);
        assertEquals("[Business http://news.example/business.xml, Markets http://news.example/markets.xml]",
                rows(list));

        // a link is required; the new feed is named and sorted in
        phone.command("Add");
        Displayable form = phone.waitFor("FeedEditScreen", 3000);
        assertMessage(form, "http://", "Enter the feed link.");
        assertMessage(form, "http://news.example/cambio.xml", "Feed saved.");
        phone.waitFor("FeedListScreen", 3000);
        assertEquals("[Business, Feed 1, Markets]", rows(list).replaceAll(" http[^,\\]]*", ""));

        // nothing stored: asks, downloads, keeps and lists the items (UTF-8, "N/A")
        phone.press(-2);
        phone.command("Read");
        download("Download the latest news now?");
        Displayable items = phone.current();
        assertEquals("[D\u00f3lar sobe 1% Alta puxada pelo exterior., Euro est\u00e1vel N/A]", rows(items));
        assertEquals("C\u00e2mbio", items.getTitle());

        // the item, its link handed to the phone, and back
        phone.command("Read");
        Displayable item = phone.waitFor("NewsItemScreen", 3000);
        Vector fields = (Vector) field(item, "items");
        assertEquals("D\u00f3lar sobe 1%|Alta puxada pelo exterior.|" + ITEM, field(fields.elementAt(0), "text") + "|"
                + field(fields.elementAt(1), "text") + "|" + field(fields.elementAt(2), "text"));
        assertNotNull(field(fields.elementAt(1), "lines")); // wrapped to be painted, though not focused
        phone.press(-2);
        phone.press(-2);
        MESSAGES.removeAllElements();
        phone.command("Open link");
        Thread.sleep(300);
        assertTrue(MESSAGES.toString(), MESSAGES.toString().indexOf(ITEM) >= 0);
        phone.command("Back");
        phone.waitFor("FeedItemsScreen", 3000);
        phone.command("Refresh");
        download("Download the latest news now?");
        phone.command("Back");
        phone.waitFor("FeedListScreen", 3000);

        // stored now: read without asking
        phone.command("Read");
        phone.waitFor("FeedItemsScreen", 3000);
        phone.paint();
        assertEquals("FeedItemsScreen", phone.current().getClass().getSimpleName());
        phone.command("Back");

        // edited to a missing, an invalid and an empty feed, refreshed
        edit(list, "http://news.example/none.xml",
                "Could not download http://news.example/none.xml. Check your connection and try again.");
        edit(list, "http://www.quoteservice.example/j2me/config.txt",
                "The news could not be read: the feed format is not supported.");
        edit(list, "http://news.example/empty.xml", "The feed Quiet Feed has no news.");

        // down past the end wraps to the first feed, up to the last again; each is removed after
        // asking (the one before a removed last one is selected), then the empty list asks to add one
        phone.press(-2);
        phone.press(-2);
        assertEquals(Integer.valueOf(0), EmulatorHarness.call(list, "getSelectedIndex"));
        phone.press(-1);
        for (int i = 3; i > 0; i--) {
            phone.command("Remove");
            assertMessage("Remove the selected feed?");
            phone.command("Yes");
            assertMessage("Feed removed.");
            phone.command("OK");
            if (i > 1) {
                phone.waitFor("FeedListScreen", 3000);
            }
            assertEquals(i - 1, ((Integer) EmulatorHarness.call(list, "getItemCount")).intValue());
        }
        assertMessage("There are no feeds yet. Add one now?");
        phone.command("No");
        phone.waitFor("MainMenu", 3000);
    }

    /** Sets the link of the selected feed and refreshes it; the alerts of errors lead back to its items. */
    private void edit(Displayable list, String link, String message) throws Exception {
        phone.command("Edit");
        Displayable form = phone.waitFor("FeedEditScreen", 3000);
        assertMessage(form, link, "Feed saved.");
        phone.waitFor("FeedListScreen", 3000);
        phone.command("Read");
        phone.waitFor("FeedItemsScreen", 3000);
        phone.command("Refresh");
        phone.command("Yes");
        assertMessage(message);
        phone.command("OK");
        phone.waitFor(message.startsWith("The feed") ? "FeedListScreen" : "FeedItemsScreen", 3000);
        if (!message.startsWith("The feed")) {
            phone.command("Back");
            phone.waitFor("FeedListScreen", 3000);
        }
    }

    /** Says Yes to the question and waits for the downloaded items. */
    private void download(String question) throws Exception {
        assertMessage(question);
        phone.command("Yes");
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            if (!"FeedItemsScreen".equals(phone.current().getClass().getSimpleName())) {
                continue;
            }
            if (((Integer) EmulatorHarness.call(phone.current(), "getItemCount")).intValue() > 0) {
                return;
            }
        }
        throw new AssertionError("no items: " + phone.current());
    }

    /** Enters the link in the feed form, saves and waits for the message. */
    private void assertMessage(Displayable form, String link, String expected) throws Exception {
        phone.onEventThread(field(form, "linkField"), "setText", link);
        phone.command("Save");
        assertMessage(expected);
        phone.command("OK");
    }

    /** Each row of a list as "item detail". */
    private static String rows(Displayable list) throws Exception {
        Vector rows = new Vector();
        Vector items = (Vector) field(list, "items");
        for (int i = 0; i < items.size(); i++) {
            Object[] row = (Object[]) items.elementAt(i);
            rows.addElement(row[0] + " " + row[1]);
        }
        return rows.toString();
    }

    /** Waits for an option pane with that text. */
    private void assertMessage(String expected) throws Exception {
        Object text = null;
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            Displayable d = phone.current();
            if (d != null && d.getClass().getSimpleName().equals("MStocksOptionPane")
                    && expected.equals(text = field(d, "message"))) {
                return;
            } else if (d != null && d.getClass().getSimpleName().startsWith("Feed")) {
                phone.paint(); // as the display would: these screens ask or tell while painting
            }
        }
        assertEquals(expected, text);
    }
}
