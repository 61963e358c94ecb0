package app.main;

import com.flurry.agent.Agent;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * {@link TextInput} command listener wrapper.
 */
final class TextInputCommandListener implements CommandListener {

	/**
	 * The owner text input field.
	 */
	private final TextInput owner;

	/**
	 * Creates a new {@link TextInputCommandListener} for the specified
	 * owner.
	 *
	 * @param owner the item that owns this listener
	 */
	TextInputCommandListener(TextInput owner) {
		this.owner = owner;
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public final void commandAction(Command c, Displayable d) {
		try {
			this.owner.onCommand(c, d);
		} catch (Throwable t) {
			// Any throwable from the item is logged under this listener's numeric tag and is
			// swallowed, so the TextBox stays responsive.
			Agent.doLogException(t, 3614L);
		}
	}

}
