/*
 * Command listener that inline-mode ScreenWrapper sets on the owner screen. Each command goes to
 * handleCommand, and any Throwable is caught and passed to Agent.doLogException rather than
 * escaping into command dispatch.
 */
package app.main;

import com.flurry.agent.Agent;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class WrapperBackCommandListener implements CommandListener {

    private final ScreenWrapper screen;

    WrapperBackCommandListener(final ScreenWrapper screen) {
        this.screen = screen;
    }

    public final void commandAction(final Command c, final Displayable d) {
        try {
            screen.handleCommand(c);
        } catch (Throwable e) {
            Agent.doLogException(e, 3568L);
        }
    }

}
