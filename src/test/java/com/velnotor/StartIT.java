package com.velnotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Test;

/**
 * The start chain of the MIDlet, from an empty record store to the main menu in the
 * chosen language, and straight to that menu on the next start.
 */
public class StartIT {

    private EmulatorHarness phone;

    @After
    public void tearDown() throws Exception {
        if (phone != null) {
            phone.stop();
        }
    }

    @Test
    public void firstStartAsksTheLanguageAndTheNextGoesStraightToTheMenu() throws Exception {
        // empty store: the splash, then the languages with their icons; Exit (right soft key)
        // ends the app
        phone = new EmulatorHarness(true);
        assertEquals("SplashScreen", phone.current().getClass().getSimpleName());
        Displayable form = phone.waitFor("LanguageForm", 15000);
        assertEquals("English", EmulatorHarness.call(form, "getItem", 0));
        assertEquals("Portugu\u00eas", EmulatorHarness.call(form, "getItem", 1));
        Vector icons = (Vector) form.getClass().getField("images").get(form);
        assertNotNull(icons.elementAt(0));
        assertNotNull(icons.elementAt(1));
        phone.paint();
        phone.press(-7);
        assertTrue(phone.ended());

        // no language saved yet: the list again; Select (left soft key) on Portuguese
        phone = new EmulatorHarness(false);
        phone.waitFor("LanguageForm", 15000);
        phone.paint();
        phone.press(-2);
        phone.press(-6);
        Displayable menu = phone.waitFor("MainMenu", 5000);
        assertMenuInPortuguese(menu);
        Object store = phone.midlet().getClass().getClassLoader().loadClass("app.main.ServiceLocator")
                .getMethod("getNewsStore").invoke(null);
        Object[] feeds = (Object[]) EmulatorHarness.call(store, "getAllNews");
        assertEquals(2, feeds.length);
        String titles = "";
        for (int i = 0; i < feeds.length; i++) {
            titles += feeds[i].getClass().getField("title").get(feeds[i]) + ";";
        }
        assertTrue(titles, titles.indexOf("Mercados;") >= 0 && titles.indexOf("Economia;") >= 0);
        // Sair (Exit) on the menu ends the app
        phone.paint();
        phone.press(-7);
        assertTrue(phone.ended());

        // the language is kept: straight to the menu in Portuguese
        phone = new EmulatorHarness(false);
        assertMenuInPortuguese(phone.waitFor("MainMenu", 15000));
    }

    private static void assertMenuInPortuguese(Displayable menu) throws Exception {
        String[] entries = { "Cota\u00e7\u00f5es", "\u00cdndices mundiais", "Carteira", "Not\u00edcias",
                "Sobre" };
        assertEquals(Integer.valueOf(entries.length), EmulatorHarness.call(menu, "getItemCount"));
        for (int i = 0; i < entries.length; i++) {
            assertEquals(entries[i], EmulatorHarness.call(menu, "getItem", Integer.valueOf(i)));
        }
    }
}
