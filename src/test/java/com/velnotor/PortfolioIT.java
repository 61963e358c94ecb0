package com.velnotor;

import static com.velnotor.EmulatorHarness.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Hashtable;

import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Test;

/**
 * The portfolio from the empty prompt through the position form (its messages keep the
 * form), two positions refreshed against the stand-in's quotes (gain, arrows and totals), and a
 * removal that recomputes the totals.
 */
public class PortfolioIT {

    private EmulatorHarness phone;

    @After
    public void tearDown() throws Exception {
        if (phone != null) {
            phone.stop();
        }
    }

    @Test
    public void addsPositionsRefreshesThemAndRemovesOne() throws Exception {
        phone = EmulatorHarness.startOnEmptyStore(false);
        phone.press(-2);
        phone.press(-2);
        phone.command("Select");
        phone.message("Your portfolio is empty. Add a position now?");
        phone.command("Yes");
        Displayable form = phone.waitFor("PositionEditScreen", 3000);

        // the blank code entry (no market suffix) is refused and the form stays
        save(form, "", "100", "20.00", "Enter a stock code.");
        save(form, "PETR4", "100", "20.00", "Position saved.");
        Displayable list = phone.waitFor("PortfolioScreen", 3000);
        assertEquals("2000.00", field(list, "totalCost"));

        phone.command("Add");
        form = phone.waitFor("PositionEditScreen", 3000);
        save(form, "VALE5", "100", "80.00", "Position saved.");
        phone.waitFor("PortfolioScreen", 3000);
        // the form adds the market suffix, so the same stock is found in the store
        phone.command("Add");
        form = phone.waitFor("PositionEditScreen", 3000);
        save(form, "PETR4", "5", "1", "This stock is already in your portfolio.");
        phone.command("Back");
        phone.waitFor("PortfolioScreen", 3000);

        // PETR4 35.10 (bought at 20.00: +75.50 %), VALE5 45.96 (bought at 80.00: -42.55 %)
        phone.command("Refresh");
        Hashtable quotes = (Hashtable) field(list, "quotesByCode");
        for (long end = System.currentTimeMillis() + 10000; quotes.size() < 2 && System.currentTimeMillis() < end;) {
            Thread.sleep(100);
        }
        phone.waitFor("PortfolioScreen", 3000);
        Thread.sleep(500);
        assertEquals("10000.00", field(list, "totalCost"));
        assertEquals("8106.00", field(list, "totalValue"));
        assertEquals("-1894.00", field(list, "gainValue"));
        assertEquals("-18.94", field(list, "gainPercent"));
        int petr = row(list, "PETR4.SA");
        int vale = row(list, "VALE5.SA");
        assertSame(field(list, "upArrowImage"), image(list, petr));
        assertSame(field(list, "downArrowImage"), image(list, vale));

        // remove VALE5: asked, then gone from the list and the totals
        EmulatorHarness.call(list, "setSelectedIndex", Integer.valueOf(vale));
        phone.command("Remove");
        phone.message("Remove the selected position?");
        phone.command("Yes");
        phone.message("Position removed.");
        phone.command("OK");
        phone.waitFor("PortfolioScreen", 3000);
        assertEquals(Integer.valueOf(2), EmulatorHarness.call(list, "getItemCount"));
        assertEquals("2000.00", field(list, "totalCost"));
        assertEquals("3510.00", field(list, "totalValue"));
        assertEquals("75.50", field(list, "gainPercent"));
    }

    /** Fills the form (code picked from the market's list, "" the blank entry) and saves it. */
    private void save(Displayable form, String code, String amount, String price, String expected)
            throws Exception {
        Object codes = field(form, "codeChoice");
        EmulatorHarness.call(codes, "setSelectedIndex", EmulatorHarness.call(codes, "indexOf", code));
        phone.onEventThread(field(form, "amountField"), "setText", amount);
        phone.onEventThread(field(form, "purchasePriceField"), "setText", price);
        phone.command("Save");
        phone.message(expected);
        phone.command("OK");
        if (!expected.equals("Position saved.")) {
            assertSame(form, phone.waitFor("PositionEditScreen", 3000));
        }
    }

    /** The index of the row holding the position with that code. */
    private static int row(Displayable list, String code) throws Exception {
        int count = ((Integer) EmulatorHarness.call(list, "getItemCount")).intValue();
        for (int i = 0; i < count - 1; i++) {
            Object position = ((Object[]) EmulatorHarness.call(list, "getItem", Integer.valueOf(i)))[0];
            if (code.equals(field(position, "code"))) {
                return i;
            }
        }
        throw new AssertionError("no row " + code);
    }

    private static Object image(Displayable list, int row) throws Exception {
        return ((java.util.Vector) field(list, "images")).elementAt(row);
    }
}
