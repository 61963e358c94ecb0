package com.velnotor;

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
        Object list = call(d, "getCommands");
        Object[] commands = list instanceof Vector ? ((Vector) list).toArray() : (Object[]) list;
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
