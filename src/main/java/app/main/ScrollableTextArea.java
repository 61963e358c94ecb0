package app.main;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * Specialized <code>TextInput</code> that shows its text as a scrollable
 * text area with multiple lines of text.
 * <p>
 * The <code>ScrollableTextArea</code> occupies up to a preset maximum number
 * of lines and paints a scroll indicator while it is focused.
 * <p>
 * In edit mode, showing the item replaces the screen commands with an OK
 * command and lets the user scroll the text in place. Otherwise a
 * <code>TextBox</code> is used, as in {@link TextInput}.
 */
public final class ScrollableTextArea extends TextInput {

	/**
	 * The screen's commands and listener are saved here while the OK-only edit view is shown, and
	 * onCommand restores them.
	 */
	private CommandListener	savedListener;
	private Command			commands[];

	private int				maxVisibleLines;
	private String			lines[];
	private int				scrollOffset;
	private Bounds			scrollBounds;
	private int				scrollbarColor;
	private int				availableHeight;

	/**
	 * Constructs a new {@link ScrollableTextArea} with the specified title,
	 * initial contents and number of lines.
	 *
	 * @param title the text to appear as the item label
	 * @param text the initial contents of the text field
	 * @param maxVisibleLines the number of lines of the text area
	 * before it can scroll vertically
	 */
	public ScrollableTextArea(String title, String text, int maxVisibleLines) {
		super(title, text);
		this.maxVisibleLines = maxVisibleLines;
		this.scrollBounds = new Bounds();
		ScreenBase.theme.applySkin(this);
	}

	/**
	 * Sets the color of the scroll indicator.
	 */
	public final void setScrollbarColor(int red, int green, int blue) {
		// The color is composed once here and passed unchanged to drawScrollBar on every focused
		// paint.
		this.scrollbarColor = DrawUtil.composeColor(red, green, blue, 0);
	}

	/**
	 * Sets the contents of the item.
	 *
	 * @param text the new contents of the item
	 */
	public final synchronized void setText(String text) {
		super.setText(text);
		// updateLines casts screen and reads its size, so it only runs once the item is attached.
		if (isAttached()) {
			updateLines();
		}
	}

	/* (non-Javadoc)
	 * @see app.main.TextInput#show()
	 */
	public final synchronized void show() {
		// In edit mode the text stays on this screen instead of opening a TextBox. The current
		// commands and listener are saved so that OK can restore them.
		if (editMode) {
			setActive(true);
			this.commands = ((ScreenBase) screen).getCommands();
			this.savedListener = screen.commandListener;
			((ScreenBase) screen).clearCommands();
			this.okCommand = new Command(Resources.getString("framework.jme.ui.textfield.ok"),
					Command.OK, 0);
			((ScreenBase) screen).addCommand(okCommand);
			// From now on, every command on the screen goes to this item's onCommand, including
			// commands that are not OK.
			screen.setCommandListener(new TextAreaCommandListener(this));
		} else {
			super.show();
		}
	}

	/* (non-Javadoc)
	 * @see app.main.TextInput#onEnter()
	 */
	protected final void onEnter() {
		super.onEnter();
		updateLines();
	}

	/* (non-Javadoc)
	 * @see app.main.TextInput#onSizeChanged(int, int)
	 */
	protected final void onSizeChanged(int width, int height) {
		super.onSizeChanged(width, height);
		this.availableHeight = height;
		if (isAttached()) {
			updateLines();
		}
	}

	/* (non-Javadoc)
	 * @see app.main.BaseItem#onKeyPressed(int)
	 */
	protected final void onKeyPressed(int i) {
		int action = ((ScreenBase) screen).getGameAction(i);
		if (action == ScreenBase.DOWN) {
			// With 10 lines, 3 visible and offset 6, topLine is 9 and the offset moves to 7. At
			// offset 7, topLine is 10 and scrolling stops. When every line fits, topLine equals
			// lines.length and DOWN does nothing.
			int topLine = visibleLineCount() < lines.length ?
					scrollOffset + visibleLineCount() : scrollOffset + lines.length;
			if (topLine + 1 <= lines.length) {
				scrollOffset += 1;
				invalidate();
			}
		} else if (action == ScreenBase.UP) {
			if (scrollOffset - 1 >= 0) {
				scrollOffset -= 1;
				invalidate();
			}
		}
	}

	/* (non-Javadoc)
	 * @see app.main.TextInput#paint(javax.microedition.lcdui.Graphics, int, int, int, int)
	 */
	protected final synchronized void paint(Graphics g, int x, int y, int w, int h) {
		g.setFont(font);
		g.setColor(borderColor);
		g.drawRect(x, y, w, h);
		if (super.isFocused()) {
			ScreenBase base = (ScreenBase) screen;
			int swd = DrawUtil.scrollbarWidth(base.hasPointerMotionEvents());
			DrawUtil.drawScrollBar(g, x + w - swd, y, swd, h, lines.length, visibleLineCount(), scrollOffset,
					scrollBounds, scrollbarColor, ScreenBase.theme.getScrollbarWidth());
		}
		if (text != null && !text.equals("")) {
			boolean isPassword = (inputFlags & TextField.PASSWORD) != 0;
			int fontHeight = lineHeight();
			g.setFont(font);
			g.setColor(textColor);
			y++;
			x += 2;
			// At most maxVisibleLines rows are drawn, starting at scrollOffset. Rows past the last
			// line are skipped.
			for (int i = 0, j = scrollOffset; i < maxVisibleLines; i++, j++) {
				if (j < lines.length) {
					// For passwords, every row shows the same asterisk string in place of the
					// line.
					String s = isPassword ? maskedText : lines[j];
					g.drawString(s, x + DrawUtil.alignOffset(s, w, alignFlags, font), y, Graphics.TOP | Graphics.LEFT);
					y += fontHeight;
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see app.main.TextInput#isScrollable()
	 */
	protected final boolean isScrollable() {
		if (editMode) {
			if (lines == null) {
				updateLines();
				if (lines == null) {
					return false;
				} else {
					// Lines computed only for this check are dropped again, so lines stays null as
					// it was before.
					String oldLines[] = lines;
					lines = null;
					return oldLines.length * lineHeight() > bounds.height;
				}
			} else {
				return lines.length * lineHeight() > bounds.height;
			}
		} else {
			// Outside edit mode the item always reports itself as scrollable.
			return true;
		}
	}

	/**
	 * @return the number of visible lines
	 */
	private int visibleLineCount() {
		// Integer division, so a 40 px area with 14 px lines gives 2 visible lines.
		return bounds.height / lineHeight();
	}

	/**
	 * @return the height of one line, including the spacing between lines
	 */
	private int lineHeight() {
		return font.getHeight() + 2;
	}

	/* (non-Javadoc)
	 * @see app.main.TextInput#onCommand(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	final void onCommand(Command c, Displayable d) {
		if (editMode && c == okCommand) {
			setActive(false);
			screen.setCommandListener(savedListener);
			((ScreenBase) screen).clearCommands();
			// The saved commands are added back in reverse of the order in which they were stored.
			for (int i = commands.length - 1; i >= 0; i--) {
				((ScreenBase) screen).addCommand(commands[i]);
			}
			savedListener = null;
			commands = null;
			okCommand = null;
			// The next edit session starts at the first line.
			scrollOffset = 0;
		} else {
			super.onCommand(c, d);
		}
	}

	/**
	 * Computes the lines of the text area.
	 */
	private void updateLines() {
		if (text != null) {
			ScreenBase base = (ScreenBase) screen;
			int swd = DrawUtil.scrollbarWidth(base.hasPointerMotionEvents());
			// The wrap width leaves 4 px of horizontal inset plus the scroll bar width.
			lines = DrawUtil.wrapText(text, bounds.width - 4 - swd, font);
			int textHeight;
			if (lines.length <= maxVisibleLines) {
				// The height of the lines shown. For example, 5 lines with a maximum of 3 and
				// 16 px per line gives 48.
				textHeight = lineHeight() * lines.length;
			} else {
				textHeight = lineHeight() * maxVisibleLines;
			}
			// The height changes only when the new height fits in availableHeight. Otherwise the
			// previous height is kept.
			if (textHeight <= availableHeight) {
				bounds.height = textHeight;
			}
		} else {
			// Without text, the area is one line tall and has no lines.
			lines = new String[0];
			bounds.height = lineHeight();
		}
	}

	/* (non-Javadoc)
	 * @see app.main.TextInput#onAttach(app.main.ContentScreen)
	 */
	final void attachTo(ContentScreen parent) {
		super.attachTo(parent);
		// On attach the full maxVisibleLines height is reserved. updateLines may shrink it later.
		bounds.height = lineHeight() * maxVisibleLines;
		// The reserved height is what is available; a text set before attaching gets its lines here.
		onSizeChanged(bounds.width, bounds.height);
	}

}
