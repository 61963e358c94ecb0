package com.velnotor;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Config;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;
import org.microemu.app.util.MIDletThread;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;

import stubs.StubServer;

/**
 * Starts the packaged MIDlet (target/mstocks.jar) in this JVM under MicroEmulator's Headless
 * host, as the phone would: its classes come from the jar through the emulator's MIDlet class
 * loader, so every start is a fresh MIDlet (compare screens by class name; read them with
 * {@link #call}). The stand-in server is the HTTP proxy; record stores are files under
 * ${user.home}/.microemulator/mstocks-test, kept from one start to the next. Key codes of the
 * default device: -6 left soft key, -7 right soft key, -5 select, -1 up, -2 down, -3 left,
 * -4 right.
 */
public final class EmulatorHarness {

    public static final String JAR = "target/mstocks.jar";

    private static StubServer server;

    /** The messages MicroEmulator shows, platformRequest's among them. */
    public static final Vector MESSAGES = new Vector();

    static {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable e) {
                MESSAGES.addElement(text);
            }
        });
    }

    /** Starts the MIDlet; with emptyStore its record stores are deleted first. */
    public EmulatorHarness(boolean emptyStore) throws Exception {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        }
        MIDletThread.graceTerminationPeriod = 300;
        Config.setEmulatorID("mstocks-test");
        if (emptyStore) {
            delete(Config.getConfigPath());
        }
        final MIDlet before = MIDletBridge.getCurrentMIDlet();
        Thread host = new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] { "--id", "mstocks-test", "--rms", "file", JAR });
            }
        }, "headless-host");
        host.setDaemon(true);
        host.start();
        long end = System.currentTimeMillis() + 20000;
        while (current() == null || midlet() == before || ended()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the MIDlet did not start");
            }
            Thread.sleep(5);
        }
    }

    /**
     * Starts the app on an empty store and picks its language as far as the main menu: English,
     * or Portuguese (the second language).
     */
    public static EmulatorHarness startOnEmptyStore(boolean portuguese) throws Exception {
        EmulatorHarness phone = new EmulatorHarness(true);
        phone.waitFor("LanguageForm", 15000);
        if (portuguese) {
            phone.press(-2);
        }
        phone.command("Select");
        phone.waitFor("MainMenu", 5000);
        return phone;
    }

    public static StubServer server() {
        return server;
    }

    /** The running MIDlet (MicroEmulator's launcher once the app has ended). */
    public MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    /** Whether the app has ended (notifyDestroyed): the emulator is back in its launcher. */
    public boolean ended() {
        MIDlet m = midlet();
        return m == null || m.getClass().getName().startsWith("org.microemu.");
    }

    /** The Displayable on the phone's screen, or null. */
    public Displayable current() {
        MIDlet m = midlet();
        try {
            return m == null ? null : Display.getDisplay(m).getCurrent();
        } catch (NullPointerException e) {
            return null; // a MIDlet being started or ended has no context yet (or any more)
        }
    }

    /** Waits until the screen shows a Displayable of that class name (simple or full). */
    public Displayable waitFor(String className, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            Displayable d = current();
            if (d != null && (d.getClass().getName().equals(className)
                    || d.getClass().getSimpleName().equals(className))) {
                return d;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + className + " within " + timeoutMs + " ms; shown: " + current());
    }

    /** Presses and releases a key on the current screen, as the emulator's keypad does. */
    public void press(int keyCode) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        Thread.sleep(300);
    }

    /** Presses and releases the pointer at (x, y) on the current screen. */
    public void tap(int x, int y) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.pointerPressed(x, y);
        display.pointerReleased(x, y);
        Thread.sleep(300);
    }

    /**
     * Paints the current screen once into an image of the display's size, on the emulator's
     * event thread, as the display does after a repaint request (which it serves later): the
     * screens lay out (and CommandMenu sorts its commands) while painting, so a key pressed
     * next finds them as a person would.
     */
    public void paint() throws InterruptedException {
        final DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        final DeviceDisplay device = DeviceFactory.getDevice().getDeviceDisplay();
        final Image screen = device.createImage(device.getFullWidth(), device.getFullHeight());
        Display.getDisplay(midlet()).callSerially(new Runnable() {
            public void run() {
                display.paint(screen.getGraphics());
            }
        });
        Thread.sleep(200);
    }

    /**
     * Fires the current screen's command with that label to the screen's CommandListener, on
     * the emulator's event thread, as its soft key would.
     */
    public void command(String label) throws Exception {
        final Displayable d = current();
        Object[] commands = commands(d);
        for (int i = 0; commands != null && i < commands.length; i++) {
            final Command c = (Command) commands[i];
            if (c != null && label.equals(c.getLabel())) {
                final CommandListener l = listener(d);
                Display.getDisplay(midlet()).callSerially(new Runnable() {
                    public void run() {
                        l.commandAction(c, d);
                    }
                });
                Thread.sleep(300);
                return;
            }
        }
        throw new AssertionError("no command '" + label + "' on " + d);
    }

    /** Calls a method on the emulator's event thread, where the phone's input runs (screens lock there). */
    public void onEventThread(final Object target, final String method, final Object... args)
            throws InterruptedException {
        Display.getDisplay(midlet()).callSerially(new Runnable() {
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

    /** Waits for an option pane with that text. */
    public void message(String expected) throws Exception {
        Object text = null;
        for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            Displayable d = current();
            if (d != null && d.getClass().getSimpleName().equals("MStocksOptionPane")
                    && expected.equals(text = field(d, "message"))) {
                return;
            }
        }
        assertEquals(expected, text);
    }

    /** Opens the quotes from the main menu (its left soft key). */
    public Displayable openQuotes() throws Exception {
        press(-6);
        return waitFor("QuoteScreen", 5000);
    }

    /** Selects that entry of a drop-down, as choosing it in the opened list does. */
    public void pick(Displayable screen, Object list, String item) throws Exception {
        onEventThread(list, "setSelectedIndex", call(list, "indexOf", item));
        onEventThread(screen, "onItemStateChanged", list);
    }

    /** The quote screen's progress pane, then its filled table. */
    public Object table(Displayable screen) throws Exception {
        waitFor("ProgressUI", 3000);
        waitFor("QuoteScreen", 8000);
        return field(screen, "quoteForm");
    }

    /** Ends the app if it still runs. */
    public void stop() throws Exception {
        if (!ended()) {
            MIDletBridge.getMIDletAccess(midlet()).destroyApp(true);
            MIDletBridge.notifyDestroyed();
        }
        // the emulator ends the app's threads on a thread of its own (interrupting them after
        // graceTerminationPeriod); a start before it has finished may not come up
        while (MIDletThread.hasRunningThreads(null)) {
            Thread.sleep(50);
        }
    }

    /** Calls the nearest method of that name and argument count, whatever its access. */
    public static Object call(Object target, String name, Object... args) throws Exception {
        for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
            Method[] methods = c.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
                    methods[i].setAccessible(true);
                    return methods[i].invoke(target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The nearest field of that name, whatever its access. */
    public static Object field(Object target, String name) throws Exception {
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

    /** The labels of the screen's commands, joined by "|". */
    public static String labels(Displayable d) throws Exception {
        Object[] commands = commands(d);
        String s = "";
        for (int i = 0; i < commands.length; i++) {
            s += (i > 0 ? "|" : "") + ((Command) commands[i]).getLabel();
        }
        return s;
    }

    /** The values of a table's second column, top to bottom. */
    public static String column(Object table) throws Exception {
        String s = "";
        int n = ((Integer) call(table, "getItemCount")).intValue();
        for (int i = 0; i < n; i++) {
            s += (i > 0 ? "|" : "") + call(table, "getCellValue", Integer.valueOf(i), Integer.valueOf(1));
        }
        return s;
    }

    /** The first three cells of a table's row, joined by "|". */
    public static String row(Object table, int row) throws Exception {
        Object[] cells = (Object[]) call(table, "getItem", Integer.valueOf(row));
        return cells[0] + "|" + cells[1] + "|" + cells[2];
    }

    /** The text colour set on a cell (second column unless given). */
    public static int color(Object table, int row) throws Exception {
        return color(table, row, 1);
    }

    public static int color(Object table, int row, int column) throws Exception {
        Object style = call(table, "findCellStyle", Integer.valueOf(row), Integer.valueOf(column));
        return ((Integer) field(style, "textColor")).intValue() & 0xFFFFFF;
    }

    /** The screen's commands. */
    private static Object[] commands(Displayable d) throws Exception {
        Object list = call(d, "getCommands");
        return list instanceof Vector ? ((Vector) list).toArray() : (Object[]) list;
    }

    /** The screen's CommandListener: the nearest field holding one. */
    private static CommandListener listener(Displayable d) throws Exception {
        for (Class c = d.getClass(); c != null; c = c.getSuperclass()) {
            Field[] fields = c.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                if (CommandListener.class.isAssignableFrom(fields[i].getType())) {
                    fields[i].setAccessible(true);
                    Object l = fields[i].get(d);
                    if (l != null) {
                        return (CommandListener) l;
                    }
                }
            }
        }
        throw new AssertionError("no CommandListener on " + d);
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        f.delete();
    }
}
