package com.velnotor;

import static com.velnotor.EmulatorHarness.MESSAGES;
import static com.velnotor.EmulatorHarness.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;

import stubs.StubServer;

/**
 * The update check against the stand-in's config (same version, then a newer one),
 * and AppConfig's version comparison.
 */
public class UpdateIT {

    private static final String URL = "http://www.quoteservice.example/j2me/download/mstocks.jad";

    private EmulatorHarness phone;

    @After
    public void tearDown() throws Exception {
        StubServer.setConfigOverride("en-US", null);
        if (phone != null) {
            phone.stop();
        }
    }

    @Test
    public void offersTheUpdateOnlyForANewerVersion() throws Exception {
        // same version (the data file): the menu asks nothing, Check updates says so
        phone = EmulatorHarness.startOnEmptyStore(false);
        Thread.sleep(1500);
        phone.waitFor("MainMenu", 100);
        openAboutAndCheck();
        assertEquals("You already have the latest version.", message());
        phone.command("OK");
        phone.waitFor("AboutScreen", 2000);
        phone.command("OK");
        phone.waitFor("MainMenu", 2000);
        phone.stop();

        // newer version: the menu offers it, Yes hands the link to the phone
        StubServer.setConfigOverride("en-US", "update.version=1.0.1\nupdate.url=" + URL + "\n");
        phone = new EmulatorHarness(false);
        phone.waitFor("MStocksOptionPane", 10000);
        MESSAGES.removeAllElements();
        phone.command("Yes");
        phone.waitFor("MainMenu", 2000);
        assertTrue(MESSAGES.toString(), MESSAGES.toString().indexOf(URL) >= 0);
        openAboutAndCheck();
        assertEquals("A new version is available. Download it now?", message());
        phone.command("No");
        phone.waitFor("AboutScreen", 2000);

        // the comparison itself, on the running app's config
        Object config = phone.midlet().getClass().getClassLoader().loadClass("app.main.ServiceLocator")
                .getMethod("getConfig").invoke(null);
        Hashtable settings = (Hashtable) config.getClass().getField("settings").get(config);
        assertTrue(hasUpdate(config, settings, "1.0.1"));
        assertFalse(hasUpdate(config, settings, "1.0.0"));
        // two parts against the installed three: 1.1 is newer than 1.0.0
        assertTrue(hasUpdate(config, settings, "1.1"));
        assertFalse(hasUpdate(config, settings, "x"));
        settings.remove("update.url");
        assertFalse(hasUpdate(config, settings, "2.0.0"));
    }

    private void openAboutAndCheck() throws Exception {
        for (int i = 0; i < 4; i++) {
            phone.press(-2);
        }
        phone.command("Select");
        phone.waitFor("AboutScreen", 2000);
        phone.command("Check updates");
        phone.waitFor("MStocksOptionPane", 2000);
    }

    /** The text of the option pane on the screen. */
    private String message() throws Exception {
        return (String) field(phone.current(), "message");
    }

    private static boolean hasUpdate(Object config, Hashtable settings, String version) throws Exception {
        settings.put("update.version", version);
        return ((Boolean) EmulatorHarness.call(config, "hasUpdate")).booleanValue();
    }
}
