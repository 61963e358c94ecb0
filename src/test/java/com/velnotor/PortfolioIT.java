package com.velnotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.util.Hashtable;

import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Test;

/**
 * Issue 7: the portfolio from the empty prompt through the position form (its messages keep the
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
        phone = new EmulatorHarness(true);
        phone.waitFor("LanguageForm", 10000);
        phone.command("Select");
        phone.waitFor("MainMenu", 5000);
        phone.press(-2);
        phone.press(-2);
        phone.command("Select");
        assertMessage("Your portfolio is empty. Add a position now?");
        phone.command("Yes");
        Displayable form = phone.waitFor("PositionEditScreen", 3000);

        // the blank code entry (no market suffix) is refused and the form stays
        save(form, "", "100", "20.00", "Enter a stock code.");
        save(form, "PETR4", "100", "20.00", "Position saved.");
        Displayable list = phone.waitFor("PortfolioScreen", 3000);
        assertEquals("2000.00", get(list, "totalValue"));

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
        Hashtable quotes = (Hashtable) get(list, "positionsByCode");
        for (long end = System.currentTimeMillis() + 10000; quotes.size() < 2 && System.currentTimeMillis() < end;) {
            Thread.sleep(100);
        }
        phone.waitFor("PortfolioScreen", 3000);
        Thread.sleep(500);
        assertEquals("10000.00", get(list, "totalValue"));
        assertEquals("8106.00", get(list, "totalCost"));
        assertEquals("-1894.00", get(list, "gainValue"));
        assertEquals("-18.94", get(list, "gainPercent"));
        int petr = row(list, "PETR4.SA");
        int vale = row(list, "VALE5.SA");
        assertSame(get(list, "upArrowImage"), image(list, petr));
        assertSame(get(list, "downArrowImage"), image(list, vale));

        // remove VALE5: asked, then gone from the list and the totals
        EmulatorHarness.call(list, "setSelectedIndex", Integer.valueOf(vale));
        phone.command("Remove");
        assertMessage("Remove the selected position?");
        phone.command("Yes");
        assertMessage("Position removed.");
        phone.command("OK");
        phone.waitFor("PortfolioScreen", 3000);
        assertEquals(Integer.valueOf(2), EmulatorHarness.call(list, "getItemCount"));
        assertEquals("2000.00", get(list, "totalValue"));
        assertEquals("3510.00", get(list, "totalCost"));
        assertEquals("75.50", get(list, "gainPercent"));
    }

    /** Fills the form (code picked from the market's list, "" the blank entry) and saves it. */
    private void save(Displayable form, String code, String amount, String price, String expected)
            throws Exception {
        Object codes = get(form, "codeChoice");
        EmulatorHarness.call(codes, "setSelectedIndex", EmulatorHarness.call(codes, "indexOf", code));
        EmulatorHarness.call(get(form, "amountField"), "setText", amount);
        EmulatorHarness.call(get(form, "purchasePriceField"), "setText", price);
        phone.command("Save");
        assertMessage(expected);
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
            if (code.equals(get(position, "code"))) {
                return i;
            }
        }
        throw new AssertionError("no row " + code);
    }

    private static Object image(Displayable list, int row) throws Exception {
        return ((java.util.Vector) get(list, "images")).elementAt(row);
    }

    /** Waits for an option pane with that text. */
    private void assertMessage(String expected) throws Exception {
        Object text = null;
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            Displayable d = phone.current();
            if (d != null && d.getClass().getSimpleName().equals("MStocksOptionPane")
                    && expected.equals(text = get(d, "message"))) {
                return;
            }
        }
        assertEquals(expected, text);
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
