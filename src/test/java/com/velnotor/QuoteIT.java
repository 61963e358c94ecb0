package com.velnotor;

import static com.velnotor.EmulatorHarness.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Test;

/**
 * Issue 5: a quote looked up by market and code against the stand-in's quotes (the code box,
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
        phone = start(false);
        Displayable screen = openQuotes(phone);
        Object markets = get(screen, "marketList");
        Object codes = get(screen, "codeList");
        assertEquals("Bovespa (Brazil)", call(markets, "getSelectedItem"));
        assertEquals("|<New code>|BBAS3|BBDC4|BVMF3|CMIG4|GGBR4|ITUB4|OGXP3|PETR4|USIM5|VALE5", items(codes));

        // blank code; "enter new code": Cancel goes back to the blank entry, OK selects in upper case
        phone.command("View quote");
        message(phone, "Enter a stock code.");
        phone.command("OK");
        pick(phone, screen, codes, "<New code>");
        phone.waitFor("TextBox", 3000);
        phone.command("Cancel");
        assertEquals(Integer.valueOf(0), call(codes, "getSelectedIndex"));
        typeCode(screen, codes, "bx");
        assertEquals("BX", call(codes, "getSelectedItem"));
        phone.command("View quote");
        message(phone, "Invalid stock code.");
        String labels = labels(phone.waitFor("QuoteScreen", 8000));
        assertFalse(labels, labels.contains("Add to portfolio") || labels.contains("Read news"));

        // a new code that the service knows: the table, in the order of the rows, then its colours
        typeCode(screen, codes, "vale3");
        Object table = view(phone, screen);
        assertEquals("51.88|-0.22|03/12|5:07pm|51.87|51.89|51.60|52.40|52.05|3.12M", column(table));
        assertEquals(0xFF0000, color(table, 1));
        assertEquals(0x0000FF, color(table, 4));
        assertEquals(0x0000FF, color(table, 5));
        assertTrue(((String) call(get(screen, "quoteScroller"), "getLabel")).matches("Quote at \\d\\d:\\d\\d:"));
        String[] commands = labels(screen).split("\\|");
        java.util.Arrays.sort(commands);
        assertEquals("Add to portfolio|Back|Read news|Refresh|Send by SMS|Trade calculator", String.join("|", commands));
        pick(phone, screen, codes, "CMIG4");
        assertEquals(0x000000, color(view(phone, screen), 1));
        pick(phone, screen, codes, "VALE5");
        assertEquals(0x009100, color(view(phone, screen), 1));

        // full screen and back
        onEventThread(phone, screen, "setSelectedIndex", Integer.valueOf(3));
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
        assertEquals("Bovespa (Brazil)|VALE5", call(get(form, "marketChoice"), "getSelectedItem") + "|"
                + call(get(form, "codeChoice"), "getSelectedItem"));
        onEventThread(phone, get(form, "amountField"), "setText", "100");
        onEventThread(phone, get(form, "purchasePriceField"), "setText", "40.00");
        phone.command("Save");
        message(phone, "Position saved.");
        phone.command("OK");
        phone.waitFor("QuoteScreen", 3000);
        phone.command("Add to portfolio");
        form = phone.waitFor("PositionEditScreen", 3000);
        assertEquals("100|40.00", call(get(form, "amountField"), "getText") + "|"
                + call(get(form, "purchasePriceField"), "getText"));
        phone.command("Back");
        phone.waitFor("QuoteScreen", 3000);

        // the code's headline feed
        phone.command("Read news");
        message(phone, "Download the latest news now?");
        phone.command("Yes");
        Displayable news = phone.waitFor("FeedItemsScreen", 3000);
        assertEquals("http://finance.yahoo.com/rss/headline?s=VALE5.SA", get(get(news, "feed"), "link"));
        waitUntil(news, "getItemCount", 8000);

        // next visit: the known code was kept, the unknown one was not; another market's codes
        phone.command("Back");
        phone.waitFor("QuoteScreen", 3000);
        phone.command("Back");
        phone.waitFor("MainMenu", 3000);
        screen = openQuotes(phone);
        codes = get(screen, "codeList");
        assertEquals("|<New code>|BBAS3|BBDC4|BVMF3|CMIG4|GGBR4|ITUB4|OGXP3|PETR4|USIM5|VALE3|VALE5", items(codes));
        pick(phone, screen, get(screen, "marketList"), "London (UK)");
        assertEquals("|<New code>|BP|HSBA|VOD", items(codes));
        phone.command("Back");
        phone.waitFor("MainMenu", 3000);
    }

    /** Starts the app on an empty store in English, or in Portuguese (the second language). */
    static EmulatorHarness start(boolean portuguese) throws Exception {
        EmulatorHarness phone = new EmulatorHarness(true);
        phone.waitFor("LanguageForm", 15000);
        if (portuguese) {
            phone.press(-2);
        }
        phone.command("Select");
        phone.waitFor("MainMenu", 5000);
        return phone;
    }

    static Displayable openQuotes(EmulatorHarness phone) throws Exception {
        phone.press(-6);
        return phone.waitFor("QuoteScreen", 5000);
    }

    /** Selects that entry of a drop-down, as choosing it in the opened list does. */
    static void pick(EmulatorHarness phone, Displayable screen, Object list, String item) throws Exception {
        onEventThread(phone, list, "setSelectedIndex", call(list, "indexOf", item));
        onEventThread(phone, screen, "onItemStateChanged", list);
    }

    /** Calls a method on the emulator's event thread, where the phone's input runs (screens lock there). */
    static void onEventThread(EmulatorHarness phone, final Object target, final String method, final Object... args)
            throws InterruptedException {
        javax.microedition.lcdui.Display.getDisplay(phone.midlet()).callSerially(new Runnable() {
            public void run() {
                try {
                    call(target, method, args);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        Thread.sleep(300);
    }

    /** "Enter new code", the code typed, OK. */
    private void typeCode(Displayable screen, Object codes, String code) throws Exception {
        pick(phone, screen, codes, "<New code>");
        ((TextBox) phone.waitFor("TextBox", 3000)).setString(code);
        phone.command("OK");
        phone.waitFor("QuoteScreen", 3000);
    }

    /** View quote (or Refresh): the progress pane, then the filled table. */
    static Object view(EmulatorHarness phone, Displayable screen) throws Exception {
        phone.command(labels(screen).contains("View quote") ? "View quote" : "Refresh");
        return table(phone, screen);
    }

    static Object table(EmulatorHarness phone, Displayable screen) throws Exception {
        phone.waitFor("ProgressUI", 3000);
        phone.waitFor("QuoteScreen", 8000);
        return get(screen, "quoteForm");
    }

    /** The values of a table's second column, top to bottom. */
    static String column(Object table) throws Exception {
        String s = "";
        int n = ((Integer) call(table, "getItemCount")).intValue();
        for (int i = 0; i < n; i++) {
            s += (i > 0 ? "|" : "") + call(table, "getCellValue", Integer.valueOf(i), Integer.valueOf(1));
        }
        return s;
    }

    static String row(Object table, int row) throws Exception {
        Object[] cells = (Object[]) call(table, "getItem", Integer.valueOf(row));
        return cells[0] + "|" + cells[1] + "|" + cells[2];
    }

    /** The text colour set on a cell (second column unless given). */
    static int color(Object table, int row) throws Exception {
        return color(table, row, 1);
    }

    static int color(Object table, int row, int column) throws Exception {
        Object style = call(table, "findCellStyle", Integer.valueOf(row), Integer.valueOf(column));
        return ((Integer) get(style, "focusedIndex")).intValue() & 0xFFFFFF;
    }

    static String items(Object list) throws Exception {
        String s = "";
        int n = ((Integer) call(list, "size")).intValue();
        for (int i = 0; i < n; i++) {
            s += (i > 0 ? "|" : "") + call(list, "getItem", Integer.valueOf(i));
        }
        return s;
    }

    static String labels(Displayable d) throws Exception {
        Object list = call(d, "getCommands");
        Object[] commands = list instanceof Vector ? ((Vector) list).toArray() : (Object[]) list;
        String s = "";
        for (int i = 0; i < commands.length; i++) {
            s += (i > 0 ? "|" : "") + ((javax.microedition.lcdui.Command) commands[i]).getLabel();
        }
        return s;
    }

    /** Waits for an option pane with that text. */
    static void message(EmulatorHarness phone, String expected) throws Exception {
        Object text = null;
        for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            Displayable d = phone.current();
            if (d != null && d.getClass().getSimpleName().equals("MStocksOptionPane")
                    && expected.equals(text = get(d, "message"))) {
                return;
            }
        }
        assertEquals(expected, text);
    }

    /** Waits until the method's Integer answer is above zero. */
    static void waitUntil(Object target, String method, long timeoutMs) throws Exception {
        for (long end = System.currentTimeMillis() + timeoutMs; System.currentTimeMillis() < end; Thread.sleep(100)) {
            if (((Integer) call(target, method)).intValue() > 0) {
                return;
            }
        }
        throw new AssertionError(method + " stayed 0");
    }

    /** The nearest field of that name, whatever its access. */
    static Object get(Object target, String name) throws Exception {
        for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        throw new NoSuchFieldException(name);
    }
}
