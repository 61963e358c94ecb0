/*
 * Handles the OK command that ImageChooser.show() installs: it removes the chooser from its
 * screen, puts back the screen's earlier commands and listener, and clears the chooser's saved
 * state; other commands are ignored.
 */
package app.main;

import com.flurry.agent.Agent;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

  final class ImageChooserCommands implements CommandListener {
	private final ImageChooser owner;

	ImageChooserCommands(ImageChooser owner) {
	    this.owner = owner;
	}

	public final void commandAction(Command command, Displayable displayable) {
	    try {
	        ImageChooser component = owner;
	        if (command == component.okCommand) {
	            if (component.screen != null) {
	                component.screen.detachItem(component);
	                component.screen.clearCommands();

	                //add the saved commands, in reverse order
	                for (int i = component.menuCommands.length - 1; i >= 0; i--) {
	                    component.screen.addCommand(component.menuCommands[i]);
	                }
	                component.screen.setCommandListener(component.savedListener);
	            }
	            // The fields are cleared even when the chooser has no screen, so it can be shown
	            // again.
	            component.okCommand     = null;
	            component.menuCommands  = null;
	            component.savedListener = null;
	            component.setActive(false);
	        }
	    }
	    catch (Throwable e) {
	        Agent.doLogException(e, 3599);
	    }
    }
}
