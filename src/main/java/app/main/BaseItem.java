package app.main;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * An item of a ContentScreen: a label above a box that the item paints. The form gives it focus,
 * FIRE calls show(), and while the item is active the form passes it every key.
 */
public abstract class BaseItem {

	/** The form this item is attached to, or null. */
	ContentScreen screen;

	/** Position and size of the item's box in the form, set at each paint. */
	Bounds bounds = new Bounds();

	String title;

	Font font = ScreenBase.defaultFont;

	int textColor = 0;
	int backgroundColor = 0xFFFFFF;
	int borderColor = 0;
	int focusColor = 0;
	int focusTextColor = 0;
	int disabledColor = 0x808080;
	int borderWidth = 1;
	int anchor = 9;
	int lineSpacing;
	int itemWidth = -1;

	/** Read-only: the item shows its value and offers only OK. */
	boolean editMode;

	boolean visible = true;

	private boolean active;

	Command defaultCommand;

	Vector commands = new Vector(2);

	public BaseItem(String title) {
		this.title = title;
		ScreenBase.theme.applySkin(this);
	}

	public String getLabel() {
		return title;
	}

	public void setLabel(String label) {
		title = label;
		invalidate();
	}

	public int getWidth() {
		return bounds.width;
	}

	public int getHeight() {
		return bounds.height;
	}

	public void setWidth(int width) {
		bounds.width = width;
		onSizeChanged(bounds.width, bounds.height);
		invalidate();
	}

	public void setHeight(int height) {
		bounds.height = height;
		onSizeChanged(bounds.width, bounds.height);
		invalidate();
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
		invalidate();
	}

	public void setBorderWidth(int width) {
		borderWidth = width;
	}

	public void setBackgroundColor(int r, int g, int b) {
		backgroundColor = r < 0 ? -1 : DrawUtil.composeColor(r, g, b, 0);
	}

	public void setTextColor(int r, int g, int b) {
		textColor = DrawUtil.composeColor(r, g, b, 0);
	}

	public void setBorderColor(int r, int g, int b) {
		borderColor = DrawUtil.composeColor(r, g, b, 0);
	}

	public void setFocusColor(int r, int g, int b) {
		focusColor = r < 0 ? -1 : DrawUtil.composeColor(r, g, b, 0);
	}

	public void setFocusTextColor(int r, int g, int b) {
		focusTextColor = DrawUtil.composeColor(r, g, b, 0);
	}

	public void setDisabledColor(int r, int g, int b) {
		disabledColor = DrawUtil.composeColor(r, g, b, 0);
	}

	public void setLineSpacing(int spacing) {
		lineSpacing = spacing;
	}

	public void setLayout(int layout) {
		anchor = layout;
		invalidate();
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		invalidate();
	}

	public void setSelectable(boolean selectable) {
		editMode = selectable;
	}

	public void setDefaultCommand(Command command) {
		defaultCommand = command;
		// as in MIDP's Item, the default command is also one of the item's commands
		addItemCommand(command);
	}

	/**
	 * Adds a command that the form offers while this item has the focus.
	 */
	public void addItemCommand(Command command) {
		commands.addElement(command);
	}

	public boolean isAttached() {
		return screen != null;
	}

	public boolean isFocused() {
		return screen != null && screen.getFocusedItem() == this;
	}

	/**
	 * An active item gets every key and pointer event of its form.
	 */
	public void setActive(boolean active) {
		this.active = active;
		invalidate();
	}

	public boolean isActive() {
		return active;
	}

	public void invalidate() {
		if (screen != null) {
			screen.requestRepaint();
		}
	}

	/**
	 * The item's action, run by FIRE when it has the focus.
	 */
	public void show() {
	}

	void attachTo(ContentScreen screen) {
		this.screen = screen;
	}

	protected boolean isFocusable() {
		return true;
	}

	/**
	 * Whether FIRE has something to show for this item.
	 */
	protected boolean isScrollable() {
		return true;
	}

	protected void onEnter() {
	}

	protected void onShown() {
	}

	protected void onHidden() {
	}

	protected void onSizeChanged(int width, int height) {
	}

	protected void onKeyPressed(int keyCode) {
	}

	protected void onKeyReleased(int keyCode) {
	}

	protected void onKeyRepeated(int keyCode) {
	}

	protected void onPointerPressed(int x, int y) {
	}

	protected void onPointerDragged(int x, int y) {
	}

	protected void onPointerReleased(int x, int y) {
	}

	/**
	 * Passes a pointer event to the handlers: type 0 pressed, 1 dragged, 2 released.
	 */
	public void dispatchPointerEvent(int type, int x, int y) {
		if (type == 0) {
			onPointerPressed(x, y);
		} else if (type == 1) {
			onPointerDragged(x, y);
		} else {
			onPointerReleased(x, y);
		}
	}

	/**
	 * Paints the item's content in its box.
	 */
	protected void paint(Graphics g, int x, int y, int w, int h) {
	}

	/**
	 * Paints the label, the box and its focus border at (x, y); returns the height used.
	 */
	final int paintItem(Graphics g, int x, int y, int clipY, int clipHeight) {
		int labelHeight = getLabelHeight();
		if (labelHeight > 0) {
			g.setClip(x, Math.max(y, clipY), bounds.width + 1, labelHeight);
			g.setFont(font);
			g.setColor(screen.textColor);
			g.drawString(DrawUtil.fitText(title, bounds.width, font), x, y, Graphics.TOP | Graphics.LEFT);
		}
		bounds.x = x;
		bounds.y = y + labelHeight;
		int top = Math.max(bounds.y, clipY);
		int bottom = Math.min(bounds.y + bounds.height + 1, clipY + clipHeight);
		if (bottom > top) {
			g.setClip(x, top, bounds.width + 1, bottom - top);
			if (backgroundColor != -1) {
				g.setColor(backgroundColor);
				g.fillRect(x, bounds.y, bounds.width, bounds.height);
			}
			paint(g, x, bounds.y, bounds.width, bounds.height);
			if (isFocused() && focusColor != -1) {
				g.setClip(x, top, bounds.width + 1, bottom - top);
				g.setColor(focusColor);
				for (int i = 0; i < borderWidth; i++) {
					g.drawRect(x + i, bounds.y + i, bounds.width - 2 * i, bounds.height - 2 * i);
				}
			}
		}
		return labelHeight + bounds.height;
	}

	final int getLabelHeight() {
		return title != null ? font.getHeight() + 2 : 0;
	}
}
