package com.velnotor;

import static com.velnotor.EmulatorHarness.call;
import static com.velnotor.EmulatorHarness.field;
import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;

import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Test;

/**
 * The world indexes table from the stand-in's answers (names, volumes, prices, the
 * last column's colour by the change's sign), sorted by a tap on a header, refreshed; a failed
 * download leads to the table when it has rows and to the menu when it has none.
 */
public class IndexIT {

    private static final String ROWS = "Ibovespa|2.89B|68791.35|G;Dow Jones|162.34M|10751.26|G;S&P 500|4.25B|1157.76|G;"
            + "Nasdaq|1.98B|2368.62|G;FTSE 100|812.56M|5501.07|R;DAX|98.23M|6246.92|G;CAC 40|101.23M|3731.89|R;"
            + "Nikkei 225|1.72B|9689.39|G;Hang Seng|1.53B|21071.58|R;Merval|12.34M|2401.93|G;IPC Mexico|187.65M|33270.40|G;";

    private EmulatorHarness phone;

    @After
    public void tearDown() throws Exception {
        System.setProperty("http.proxyPort", String.valueOf(EmulatorHarness.server().getPort()));
        if (phone != null) {
            phone.stop();
        }
    }

    @Test
    public void showsSortsAndRefreshesTheIndexes() throws Exception {
        phone = EmulatorHarness.startOnEmptyStore(false);
        Displayable menu = phone.current();
        phone.press(-2);
        phone.command("Select");
        phone.waitFor("ProgressUI", 3000);
        Displayable table = phone.waitFor("IndexListScreen", 10000);
        assertEquals(ROWS, rows(table));

        // a tap on the Vol. header sorts by its text; the colours stay with their rows
        phone.paint();
        Object header = field(table, "headerBounds");
        int x = width(table, 0) + width(table, 1) / 2;
        phone.tap(x, ((Integer) field(header, "y")).intValue() + 2);
        String sorted = "Hang Seng|1.53B|21071.58|R;Nikkei 225|1.72B|9689.39|G;Nasdaq|1.98B|2368.62|G;"
                + "CAC 40|101.23M|3731.89|R;Merval|12.34M|2401.93|G;";
        assertEquals(sorted, rows(table).substring(0, sorted.length()));

        phone.command("Refresh");
        phone.waitFor("ProgressUI", 3000);
        phone.waitFor("IndexListScreen", 10000);
        assertEquals(ROWS, rows(table));

        // the service unreachable: back to the table that has rows, or to the menu
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        phone.command("Refresh");
        phone.message("Could not connect. Check your connection and try again.");
        phone.command("OK");
        assertEquals(table, phone.waitFor("IndexListScreen", 3000));
        phone.command("Back");
        phone.waitFor("MainMenu", 3000);
        phone.command("Select");
        phone.message("Could not connect. Check your connection and try again.");
        phone.command("OK");
        assertEquals(menu, phone.waitFor("MainMenu", 3000));
    }

    /** Each row as name|volume|price|colour of the price (G green, R red, B black). */
    private static String rows(Object table) throws Exception {
        String s = "";
        int n = ((Integer) call(table, "getItemCount")).intValue();
        for (int i = 0; i < n; i++) {
            int color = EmulatorHarness.color(table, i, 2);
            s += EmulatorHarness.row(table, i) + "|" + (color == 0x009100 ? "G" : color == 0xFF0000 ? "R" : color == 0 ? "B" : "?") + ";";
        }
        return s;
    }

    private static int width(Object table, int column) throws Exception {
        Object col = ((java.util.Vector) field(table, "columns")).elementAt(column);
        return ((Integer) field(col, "width")).intValue();
    }
}
