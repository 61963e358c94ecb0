package com.velnotor;

import static com.velnotor.EmulatorHarness.call;
import static com.velnotor.EmulatorHarness.color;
import static com.velnotor.EmulatorHarness.column;
import static com.velnotor.EmulatorHarness.field;
import static com.velnotor.EmulatorHarness.labels;
import static com.velnotor.EmulatorHarness.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Test;
import org.microemu.app.Config;

/**
 * A quote looked up by market and code against the stand-in's quotes (the code box,
 * the blank and unknown codes, the table and its colours, the code kept), and the screens a
 * quote leads to: full screen, trade calculator, position form, news; then another market.
 */
public class QuoteIT {

    private EmulatorHarness phone;

    @After
    public void tearDown() throws Exception {
        if (phone != null) {
            phone.stop();
        }
    }

    @Test
    public void looksUpQuotesAndOpensWhatTheyLeadTo() throws Exception {
        phone = EmulatorHarness.startOnEmptyStore(false);
        Displayable screen = phone.openQuotes();
        Object markets = field(screen, "marketList");
        Object codes = field(screen, "codeList");
        assertEquals("Bovespa (Brazil)", call(markets, "getSelectedItem"));
        assertEquals("|<New code>|BBAS3|BBDC4|BVMF3|CMIG4|GGBR4|ITUB4|OGXP3|PETR4|USIM5|VALE5", items(codes));

        // blank code; "enter new code": Cancel goes back to the blank entry, OK selects in upper case
        phone.command("View quote");
        phone.message("Enter a stock code.");
        phone.command("OK");
        phone.pick(screen, codes, "<New code>");
        phone.waitFor("TextBox", 3000);
        phone.command("Cancel");
        assertEquals(Integer.valueOf(0), call(codes, "getSelectedIndex"));
        typeCode(screen, codes, "bx");
        assertEquals("BX", call(codes, "getSelectedItem"));
        phone.command("View quote");
        phone.message("Invalid stock code.");
        String labels = labels(phone.waitFor("QuoteScreen", 8000));
        assertFalse(labels, labels.contains("Add to portfolio") || labels.contains("Read news"));

        // a new code that the service knows: the table, in the order of the rows, then its colours
        typeCode(screen, codes, "vale3");
        Object table = view(phone, screen);
        assertEquals("51.88|-0.22|03/12|5:07pm|51.87|51.89|51.60|52.40|52.05|3.12M", column(table));
        assertEquals(0xFF0000, color(table, 1));
        assertEquals(0x0000FF, color(table, 4));
        assertEquals(0x0000FF, color(table, 5));
        assertTrue(((String) call(field(screen, "quoteScroller"), "getLabel")).matches("Quote at \\d\\d:\\d\\d:"));
        String[] commands = labels(screen).split("\\|");
        java.util.Arrays.sort(commands);
        assertEquals("Add to portfolio|Back|Read news|Refresh|Send by SMS|Trade calculator", String.join("|", commands));
        phone.pick(screen, codes, "CMIG4");
        assertEquals(0x000000, color(view(phone, screen), 1));
        phone.pick(screen, codes, "VALE5");
        assertEquals(0x009100, color(view(phone, screen), 1));

        // full screen and back
        phone.onEventThread(screen, "setSelectedIndex", Integer.valueOf(3));
        phone.command("Full screen");
        phone.waitFor("ListBase", 3000);
        phone.command("OK");
        phone.waitFor("QuoteScreen", 3000);

        // trade calculator from 45.96: n % of it (in whole cents) below and above; Add appends 6 %
        phone.command("Trade calculator");
        Displayable calc = phone.waitFor("TradeCalculatorScreen", 3000);
        assertEquals("0%|45.96|45.96", row(calc, 0));
        assertEquals("1%|45.51|46.41", row(calc, 1));
        assertEquals("5%|43.67|48.25", row(calc, 5));
        phone.command("Add");
        assertEquals(Integer.valueOf(7), call(calc, "getItemCount"));
        assertEquals("6%|43.21|48.71", row(calc, 6));
        phone.command("Back");
        phone.waitFor("QuoteScreen", 3000);

        // the position form for the code; saved, it opens again with its values
        phone.command("Add to portfolio");
        Displayable form = phone.waitFor("PositionEditScreen", 3000);
        assertEquals("Bovespa (Brazil)|VALE5", call(field(form, "marketChoice"), "getSelectedItem") + "|"
                + call(field(form, "codeChoice"), "getSelectedItem"));
        phone.onEventThread(field(form, "amountField"), "setText", "100");
        phone.onEventThread(field(form, "purchasePriceField"), "setText", "40.00");
        phone.command("Save");
        phone.message("Position saved.");
        phone.command("OK");
        phone.waitFor("QuoteScreen", 3000);
        phone.command("Add to portfolio");
        form = phone.waitFor("PositionEditScreen", 3000);
        assertEquals("100|40.00", call(field(form, "amountField"), "getText") + "|"
                + call(field(form, "purchasePriceField"), "getText"));
        phone.command("Back");
        phone.waitFor("QuoteScreen", 3000);

        // the code's headline feed
        phone.command("Read news");
        phone.message("Download the latest news now?");
        phone.command("Yes");
        Displayable news = phone.waitFor("FeedItemsScreen", 3000);
        assertEquals("http://finance.yahoo.com/rss/headline?s=VALE5.SA", field(field(news, "feed"), "link"));
        waitUntil(news, "getItemCount", 8000);

        // next visit: the known code was kept, the unknown one was not; another market's codes
        phone.command("Back");
        phone.waitFor("QuoteScreen", 3000);
        phone.command("Back");
        phone.waitFor("MainMenu", 3000);
        screen = phone.openQuotes();
        codes = field(screen, "codeList");
        assertEquals("|<New code>|BBAS3|BBDC4|BVMF3|CMIG4|GGBR4|ITUB4|OGXP3|PETR4|USIM5|VALE3|VALE5", items(codes));
        phone.pick(screen, field(screen, "marketList"), "London (UK)");
        assertEquals("|<New code>|BP|HSBA|VOD", items(codes));
        // the codes' store unreadable (a folder in its place): the next market lists no old codes
        File store = new File(Config.getConfigPath(), "suite-MStocks/velnotor-db-codes-v10.rs");
        assertTrue(store.delete() && store.mkdir());
        phone.pick(screen, field(screen, "marketList"), "Bovespa (Brazil)");
        assertEquals("|<New code>", items(codes));
        store.delete();
        phone.command("Back");
        phone.waitFor("MainMenu", 3000);
    }

    /** "Enter new code", the code typed, OK. */
    private void typeCode(Displayable screen, Object codes, String code) throws Exception {
        phone.pick(screen, codes, "<New code>");
        ((TextBox) phone.waitFor("TextBox", 3000)).setString(code);
        phone.command("OK");
        phone.waitFor("QuoteScreen", 3000);
    }

    /** View quote (or Refresh): the progress pane, then the filled table. */
    private static Object view(EmulatorHarness phone, Displayable screen) throws Exception {
        phone.command(labels(screen).contains("View quote") ? "View quote" : "Refresh");
        return phone.table(screen);
    }

    private static String items(Object list) throws Exception {
        String s = "";
        int n = ((Integer) call(list, "size")).intValue();
        for (int i = 0; i < n; i++) {
            s += (i > 0 ? "|" : "") + call(list, "getItem", Integer.valueOf(i));
        }
        return s;
    }

    /** Waits until the method's Integer answer is above zero. */
    private static void waitUntil(Object target, String method, long timeoutMs) throws Exception {
        for (long end = System.currentTimeMillis() + timeoutMs; System.currentTimeMillis() < end; Thread.sleep(100)) {
            if (((Integer) call(target, method)).intValue() > 0) {
                return;
            }
        }
        throw new AssertionError(method + " stayed 0");
    }
}
