/*
 * Base MIDlet that stores itself in a static field when constructed, so other code can reach it
 * and its Display through static getters. It also ties the platform lifecycle to the usage agent:
 * startApp opens an agent session before any app code runs, and pauseApp and destroyApp close that
 * session in finally blocks. Throwables raised by app code are caught and logged with fixed ids.
 */
package br.framework.jme.midlet;

import com.flurry.agent.Agent;

import javax.microedition.lcdui.Display;

public class MIDlet extends javax.microedition.midlet.MIDlet {

    /**
     * The platform constructs the MIDlet, so the static field is set before any lifecycle call. A
     * later construction would overwrite it.
     */
    public MIDlet() {
        instance = this;
    }

    private static MIDlet instance;

    /**
     * Throws NullPointerException rather than returning null when no instance has been constructed
     * yet.
     */
    public static final MIDlet getInstance() {
        if (instance != null) {
            return instance;
        } else {
            throw new NullPointerException("The MIDlet instance was not set through the method br.framework.jme.midlet.MIDlet.setMIDletInstance().");
        }
    }

    /**
     * Applies the same guard as getInstance, then asks the platform for the Display bound to the
     * stored MIDlet.
     */
    public static final Display getDisplay() {
        if (instance != null) {
            return Display.getDisplay(MIDlet.instance);
        } else {
            throw new NullPointerException("The MIDlet instance was not set through the method br.framework.jme.midlet.MIDlet.setMIDletInstance().");
        }
    }

    public void startApp() {
        // The agent session starts before the app code, so anything that code counts or logs falls
        // into the new session.
        Agent.doStartApp();
        try {
            // Start Midlet code goes here.
        } catch (Throwable ex) {
            // Log exceptions.
            Agent.doLogException(ex, 3548);
        }
    }

    public void pauseApp() {
        try {
            try {
                // Pause Midlet code goes here.
            } catch (Throwable ex) {
                // Log exceptions.
                Agent.doLogException(ex, 3549);
            }
        } finally {
            // Runs in finally so the agent session is closed after the pause code, however that
            // code ends.
            Agent.doPauseApp();
        }
    }

    public void destroyApp(boolean unconditional) {
        try {
            try {
                // Destroy Midlet code goes here.
            } catch (Throwable ex) {
                // Log exceptions.
                Agent.doLogException(ex, 3550);
            }
        } finally {
            // Unlike doPauseApp, doEndApp sets the agent's pause time to 0, so the next start
            // always begins a fresh session.
            Agent.doEndApp();
        }
    }

    /**
     * Lets app code exit on its own: it runs the destroy hook with false, ends the agent session
     * and then tells the platform the MIDlet is destroyed. The agent ignores the second end call
     * made inside destroyApp because the first call already cleared its started flag.
     */
    public final void destroy(boolean unconditional) {
        destroyApp(false);
        Agent.doEndApp();
        notifyDestroyed();
    }
}
