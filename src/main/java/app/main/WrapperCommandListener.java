/*
 * Command listener that dialog-mode ScreenWrapper sets on the wrapped content. It forwards each
 * command to handleCommand and logs any Throwable through Agent.doLogException instead of
 * rethrowing it.
 */
package app.main;

import com.flurry.agent.Agent;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class WrapperCommandListener implements CommandListener {

    private final ScreenWrapper screen;

    WrapperCommandListener(final ScreenWrapper screen) {
        this.screen = screen;
    }

    public final void commandAction(final Command c, final Displayable d) {
        try {
            screen.handleCommand(c);
        } catch (Throwable e) {
            Agent.doLogException(e, 3603L);
        }
    }

}
