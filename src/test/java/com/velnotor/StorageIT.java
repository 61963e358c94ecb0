package com.velnotor;

import static com.velnotor.EmulatorHarness.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.microemu.app.Config;

/**
 * What the record stores keep over an end and a new start of the app (MicroEmulator's
 * file record store): language and market, a market's codes, positions, feeds with their items
 * and the cached ad image; NewsStore.findNews by link; deletes of exactly the chosen record; the
 * invalid input PortfolioStore refuses (a blank code and a second position for a code are
 * refused through the form in PortfolioIT).
 */
public class StorageIT {

    private static final String MINE = "http://news.example/mine.xml";

    private EmulatorHarness phone;

    @After
    public void tearDown() throws Exception {
        if (phone != null) {
            phone.stop();
        }
    }

    @Test
    public void keepsWhatWasStoredOverARestart() throws Exception {
        phone = EmulatorHarness.startOnEmptyStore(false);
        call(app("Settings").getMethod("getInstance").invoke(null), "setMarket", ".L");
        Object quotes = app("QuoteService").newInstance();
        call(quotes, "addCode", ".L", "RIO");
        call(quotes, "addCode", ".L", "rio");
        Object portfolio = app("PortfolioStore").newInstance();
        call(portfolio, "savePosition", position("PETR4.SA", "100", "20.00"));
        Object vale = position("VALE5.SA", "10", "80.5");
        call(portfolio, "savePosition", vale);
        call(portfolio, "savePosition", position("AAPL", "5", "200"));
        call(portfolio, "deletePosition", vale);
        String[] refused = { "", "app.service.portfolio.amount.required", "0", "app.service.portfolio.amount.negativeZero" };
        for (int i = 0; i < refused.length; i += 2) {
            assertEquals(refused[i + 1], refusal(portfolio, position("GE", refused[i], "1.00")));
        }
        refused = new String[] { " ", "app.service.portfolio.price.required", "1.2.3", "app.service.portfolio.price.invalid",
                "-1.00", "app.service.portfolio.price.negative" };
        for (int i = 0; i < refused.length; i += 2) {
            assertEquals(refused[i + 1], refusal(portfolio, position("GE", "1", refused[i])));
        }
        // the language's feeds (Markets, Business) and one of ours with its items
        Object news = app("ServiceLocator").getMethod("getNewsStore").invoke(null);
        Object feed = app("NewsItem").getConstructor(String.class, String.class, String.class)
                .newInstance("Mine", "My feed", MINE);
        app("NewsItem").getField("updated").set(feed, Long.valueOf(1268400000000L));
        ((Vector) app("NewsItem").getField("entries").get(feed)).addElement(app("FeedEntry")
                .getConstructor(String.class, String.class, String.class).newInstance("Item", "Text", "http://news.example/1"));
        call(news, "saveNews", feed);
        call(news, "deleteNews", call(news, "findNews", "http://news.example/markets.xml"));
        waitForAd();
        phone.stop();

        phone = new EmulatorHarness(false);
        phone.waitFor("MainMenu", 10000);
        Object settings = app("Settings").getMethod("getInstance").invoke(null);
        assertEquals("en-US", call(settings, "getLanguage"));
        assertEquals(".L", call(settings, "getMarket"));
        assertEquals("[VOD, BP, HSBA, RIO]",
                Arrays.asList((Object[]) call(app("QuoteService").newInstance(), "getCodes", ".L")).toString());
        Object[] positions = (Object[]) call(app("PortfolioStore").newInstance(), "getAllPositions");
        assertEquals("[PETR4.SA 100 20.00, AAPL 5 200]", describe(positions, "code", "amount", "purchasePrice"));
        news = app("ServiceLocator").getMethod("getNewsStore").invoke(null);
        assertEquals("[Business, Mine]", Arrays.asList((Object[]) call(news, "getAllNews")).toString());
        feed = call(news, "findNews", MINE);
        assertEquals("Mine My feed 1268400000000", describe(new Object[] { feed }, "title", "description", "updated")
                .replaceAll("[\\[\\]]", ""));
        assertEquals("[Item Text http://news.example/1]", describe((Object[]) call(feed, "getItems"), "title", "description", "link"));
        assertNull(call(news, "findNews", "Mine"));
        // the ad image comes from its record, not from a second download
        waitForAd();

        // the settings' store unreadable (a folder in its place): a start with the defaults
        phone.stop();
        File store = new File(Config.getConfigPath(), "suite-MStocks/velnotor-db-settings-v10.rs");
        assertTrue(store.delete() && store.mkdir());
        phone = new EmulatorHarness(false);
        phone.waitFor("LanguageForm", 10000);
        phone.command("Select");
        phone.waitFor("MainMenu", 5000);
        assertEquals(".SA", call(app("Settings").getMethod("getInstance").invoke(null), "getMarket"));
        store.delete();
    }

    /** Waits for the ad image in the config and checks it is the one record of its store. */
    private void waitForAd() throws Exception {
        Hashtable config = (Hashtable) app("AppConfig").getField("settings")
                .get(app("ServiceLocator").getMethod("getConfig").invoke(null));
        for (long end = System.currentTimeMillis() + 10000; config.get("ad.img") == null && System.currentTimeMillis() < end;) {
            Thread.sleep(100);
        }
        assertNotNull(config.get("ad.img"));
        Thread.sleep(500);
        Object store = app("RecordStoreHelper").getMethod("open", String.class, boolean.class, Class.class)
                .invoke(null, "RMS_ADS", Boolean.FALSE, app("AdImage"));
        try {
            assertEquals(1, ((Object[]) call(store, "getRecords", null, null)).length);
        } finally {
            call(store, "close");
        }
    }

    private Class app(String name) throws Exception {
        return phone.midlet().getClass().getClassLoader().loadClass("app.main." + name);
    }

    private Object position(String code, String amount, String price) throws Exception {
        return app("Position").getConstructor(String.class, String.class, String.class).newInstance(code, amount, price);
    }

    /** The message key PortfolioStore refuses the position with. */
    private static String refusal(Object store, Object position) throws Exception {
        try {
            call(store, "savePosition", position);
        } catch (InvocationTargetException e) {
            return e.getCause().getMessage();
        }
        return "saved";
    }

    /** The beans' fields, joined by spaces, one entry per bean. */
    private static String describe(Object[] beans, String... fields) throws Exception {
        StringBuffer sb = new StringBuffer("[");
        for (int i = 0; i < beans.length; i++) {
            for (int j = 0; j < fields.length; j++) {
                sb.append(j == 0 ? (i == 0 ? "" : ", ") : " ").append(beans[i].getClass().getField(fields[j]).get(beans[i]));
            }
        }
        return sb.append("]").toString();
    }
}
