package app.main;

import com.flurry.agent.Agent;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * {@link ScrollableTextArea} command listener wrapper.
 */
final class TextAreaCommandListener implements CommandListener {

	/**
	 * The owner text area.
	 */
	private final ScrollableTextArea owner;

	/**
	 * Creates a new {@link TextAreaCommandListener} for the specified
	 * owner.
	 *
	 * @param owner the item that owns this listener
	 */
	TextAreaCommandListener(ScrollableTextArea owner) {
		this.owner = owner;
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public final void commandAction(Command c, Displayable d) {
		try {
			this.owner.onCommand(c, d);
		} catch (Throwable t) {
			// Any throwable from the item is logged under this listener's numeric tag and is not
			// rethrown, so command dispatch carries on.
			Agent.doLogException(t, 3613L);
		}
	}

}
