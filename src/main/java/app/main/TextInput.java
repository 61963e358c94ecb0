package app.main;

import br.framework.jme.midlet.MIDlet;

import com.flurry.agent.Agent;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Item that allows the user to enter and edit text through a
 * {@link TextBox}. The constraint values are defined by the
 * {@link javax.microedition.lcdui.TextField} class.
 */
public class TextInput extends BaseItem {

	/**
	 * The maximum size of the {@link TextBox}: 5000 characters.
	 */
	private int				maxSize				= 5000;

	/**
	 * Alignment flags for the text.
	 */
	int						alignFlags			= 1;

	/**
	 * Wrapped text field.
	 */
	private TextBox			textBox;

	/**
	 * The OK command for this item needs to be stored for when the
	 * {@link TextBox} is created.
	 */
	Command					okCommand;

	/**
	 * A masked version of the text to be displayed.
	 */
	String					maskedText;

	/**
	 * The flags for the {@link TextBox} constraints.
	 */
	int						inputFlags			= 0;

	/**
	 * Indicates that the system was set to full screen mode before
	 * entering the text field.
	 */
	private boolean			wasFullScreen;

	/**
	 * Text of this {@link TextInput}.
	 */
	String					text;

	/**
	 * Creates a new {@link TextInput} with the specified label and
	 * initial contents.
	 *
	 * @param label the text to appear as the item label
	 * @param text the initial contents of the text field
	 */
	public TextInput(String label, String text) {
		super(label);
		setText(text);
		ScreenBase.theme.applySkin(this);
	}

	/**
	 * @return the text field's contents
	 */
	public final synchronized String getText() {
		return text;
	}

	/**
	 * Sets the contents of this text field to the specified string. To delete
	 * an object's content, use setText(null) or setText("").
	 *
	 * @param text the text to display in this field
	 */
	public synchronized void setText(String text) {
		// The change check compares the untrimmed new text. So "abc " against a stored "abc"
		// counts as a change, and so does exactly one side being null.
		boolean textChanged = text != null && this.text != null &&
				!this.text.equals(text) ||
				this.text == null && text != null ||
				this.text != null && text == null;
		// The stored text is always trimmed.
		this.text = (text != null ? text.trim() : null);
		// Listeners are told only when the text changed and the item is on a screen.
		if (textChanged && screen != null) {
			screen.onItemChanged(this);
		}
		invalidate();
	}

	/**
	 * Sets the input constraints for this {@link TextInput}.
	 *
	 * @param flags the desired constraints
	 */
	public final synchronized void setInputFlags(int flags) {
		this.inputFlags = flags;
		if (isAttached() && (flags & TextField.PASSWORD) != 0) {
			maskText();
		}
	}

	/**
	 * Opens a {@link TextBox} with the contents of this {@link TextInput}.
	 */
	public synchronized void show() {
		super.show();
		this.textBox = new TextBox(title, text, maxSize, inputFlags);
		this.okCommand = new Command(Resources.getString("framework.jme.ui.textfield.ok"),
				Command.OK, 0);
		textBox.addCommand(this.okCommand);
		if (editMode) {
			// In edit mode the box is read-only and offers only OK. Otherwise Cancel is added.
			textBox.setConstraints(inputFlags | TextField.UNEDITABLE);
		} else {
			Command c = new Command(Resources.getString("framework.jme.ui.textfield.cancel"),
					Command.CANCEL, 0);
			textBox.addCommand(c);
		}
		textBox.setCommandListener(new TextInputCommandListener(this));
		// onCommand restores full-screen mode from this flag when returning to the screen.
		wasFullScreen = ((ScreenBase) screen).fullScreen;
		MIDlet.getDisplay().setCurrent(Agent.doScreenChanged(textBox));
	}

	/* (non-Javadoc)
	 * @see app.main.BaseItem#onEnter()
	 */
	protected void onEnter() {
		super.onEnter();
		if ((inputFlags & TextField.PASSWORD) != 0) {
			maskText();
		}
	}

	/* (non-Javadoc)
	 * @see app.main.BaseItem#isScrollable()
	 */
	protected boolean isScrollable() {
		if (editMode && text != null) {
			// 4 px covers the inset. Text that fits on one line is not scrollable in edit mode.
			if (font.stringWidth(text) <= bounds.width - 4) {
				return false;
			}
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see app.main.BaseItem#onSizeChanged(int, int)
	 */
	protected void onSizeChanged(int sw, int sh) {
		super.onSizeChanged(sw, sh);
		if ((inputFlags & TextField.PASSWORD) != 0) {
			maskText();
		}
	}

	/* (non-Javadoc)
	 * @see app.main.BaseItem#paint(javax.microedition.lcdui.Graphics, int, int, int, int)
	 */
	protected synchronized void paint(Graphics g, int x, int y, int w, int h) {
		g.setFont(font);
		g.setColor(borderColor);
		g.drawRect(x, y, w, h);
		if (text != null && !text.equals("")) {
			boolean isPassword = (inputFlags & TextField.PASSWORD) != 0;
			DrawUtil.drawText(g, x + 2, y, w - 2, h, isPassword ?
					maskedText : text, font, alignFlags | Graphics.TOP, textColor, true);
		}
	}

	/**
	 * Called from {@link TextInputCommandListener} when a command of the
	 * {@link TextBox} is selected.
	 *
	 * @param c the selected command
	 * @param d the displayable the command belongs to
	 */
	void onCommand(Command c, Displayable d) {
		// Text is taken from the box only on OK outside edit mode. Cancel, and OK in edit mode,
		// leave the text unchanged.
		if (c == okCommand && !editMode) {
			setText(textBox.getString().trim());
		}
		this.textBox = null;
		this.okCommand = null;
		if (wasFullScreen) {
			((ScreenBase) screen).setFullScreenMode(true);
		}
		MIDlet.getDisplay().setCurrent(Agent.doScreenChanged(screen));
	}

	/**
	 * Builds the row of asterisks shown in place of a password.
	 */
	private void maskText() {
		StringBuffer sb = new StringBuffer();
		// The asterisk count depends on the item width, not on the text length. With a 100 px
		// width and 6 px asterisks, 16 are shown.
		int length = (getWidth() - 4) / font.charWidth('*');
		while (length-- > 0) {
			sb.append('*');
		}
		maskedText = sb.toString();
	}

	/* (non-Javadoc)
	 * @see app.main.BaseItem#onAttach(app.main.ContentScreen)
	 */
	void attachTo(ContentScreen parent) {
		super.attachTo(parent);
		if (parent != null) {
			// The defaults are 95% of the parent width (240 gives 228) and a height of one font
			// line plus 4 px.
			if (getWidth() == 0) {
				bounds.width = parent.getWidth() * 95 / 100;
			}
			if (getHeight() == 0) {
				bounds.height = font.getHeight() + 4;
			}
		}
	}

}
