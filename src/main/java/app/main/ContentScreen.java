package app.main;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * A form: a column of BaseItems with one focused item. UP and DOWN move the focus and scroll,
 * FIRE runs the focused item's action, and an active item gets every key.
 */
public class ContentScreen extends ScreenBase {

	/** The items, top to bottom. */
	Vector items = new Vector(5);

	private int selectedIndex = -1;

	private int scrollY;

	int contentBackgroundColor = -1;

	/** Told when an item's value changes. */
	ItemStateListener itemStateListener;

	public ContentScreen(String title) {
		super(title);
		theme.applySkin(this);
	}

	public void setContentBackgroundColor(int r, int g, int b) {
		contentBackgroundColor = DrawUtil.composeColor(r, g, b, 0);
	}

	public synchronized void addItem(BaseItem item) {
		items.addElement(item);
		item.attachTo(this);
		if (selectedIndex == -1 && item.isFocusable()) {
			setSelectedIndex(items.size() - 1);
		}
		requestRepaint();
	}

	// size, getSelectedIndex and setSelectedIndex take no lock on the form: an item's setter
	// (locked on the item) tells the listener, which moves the focus, while a paint holds the form
	// and waits for that item.
	public int size() {
		return items.size();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	BaseItem getFocusedItem() {
		return selectedIndex != -1 ? (BaseItem) items.elementAt(selectedIndex) : null;
	}

	/**
	 * Moves the focus to an item; the form offers that item's commands while it has it.
	 */
	public void setSelectedIndex(int index) {
		BaseItem old = getFocusedItem();
		if (old != null) {
			for (int i = 0; i < old.commands.size(); i++) {
				removeCommand((Command) old.commands.elementAt(i));
			}
		}
		selectedIndex = index;
		BaseItem item = getFocusedItem();
		if (item != null) {
			for (int i = 0; i < item.commands.size(); i++) {
				addCommand((Command) item.commands.elementAt(i));
			}
			item.onEnter();
			scrollToItem(item);
		}
		requestRepaint();
	}

	/**
	 * Tells the item-state listener that an item's value changed.
	 */
	void onItemChanged(BaseItem item) {
		if (itemStateListener != null) {
			itemStateListener.onItemStateChanged(item);
		}
		requestRepaint();
	}

	void detachItem(BaseItem item) {
		requestRepaint();
	}

	private BaseItem getActiveItem() {
		BaseItem item = getFocusedItem();
		return item != null && item.isActive() ? item : null;
	}

	private void scrollToItem(BaseItem item) {
		int top = 0;
		for (int i = 0; i < items.size(); i++) {
			BaseItem current = (BaseItem) items.elementAt(i);
			if (current == item) {
				break;
			}
			if (current.visible) {
				top += current.getLabelHeight() + current.getHeight() + getItemGap();
			}
		}
		int height = item.getLabelHeight() + item.getHeight();
		int viewHeight = bounds.height - 2 * getItemGap();
		if (top < scrollY || height > viewHeight) {
			scrollY = top;
		} else if (top + height > scrollY + viewHeight) {
			scrollY = top + height - viewHeight;
		}
	}

	private int getItemGap() {
		return 4;
	}

	protected void paintBackground(Graphics g, int x, int y, int w, int h) {
		g.setColor(contentBackgroundColor != -1 ? contentBackgroundColor : backgroundColor);
		g.fillRect(x, y, w, h);
	}

	protected synchronized void paint(Graphics g, int x, int y, int w, int h) {
		// The form scrolls no further than its last item, also after an item got smaller.
		int height = getItemGap();
		for (int i = 0; i < items.size(); i++) {
			BaseItem item = (BaseItem) items.elementAt(i);
			if (item.visible) {
				height += item.getLabelHeight() + item.getHeight() + getItemGap();
			}
		}
		scrollY = Math.max(0, Math.min(scrollY, height - h));
		int itemY = y + getItemGap() - scrollY;
		for (int i = 0; i < items.size(); i++) {
			BaseItem item = (BaseItem) items.elementAt(i);
			if (item.visible) {
				int itemX = x + (w - item.getWidth()) / 2;
				itemY += item.paintItem(g, itemX, itemY, y, h) + getItemGap();
			}
		}
		int total = itemY + scrollY - y;
		g.setClip(x, y, w, h);
		if (total > h) {
			int barWidth = DrawUtil.scrollbarWidth(hasPointerEvents());
			scrollbarTotal = total;
			paintScrollbar(g, x + w - barWidth, y, barWidth, h);
		}
	}

	private int scrollbarTotal;

	/**
	 * Paints the scrollbar of a form taller than its area.
	 */
	protected void paintScrollbar(Graphics g, int x, int y, int w, int h) {
		DrawUtil.drawScrollBar(g, x, y, w, h, scrollbarTotal, bounds.height, scrollY, new Bounds(),
				highlightColor, theme.getScrollbarWidth());
	}

	protected void handleKeyPressed(int keyCode) {
		BaseItem item = getActiveItem();
		if (item != null) {
			item.onKeyPressed(keyCode);
			return;
		}
		int action = getGameAction(keyCode);
		if (action == Canvas.UP || action == Canvas.DOWN) {
			moveFocus(action == Canvas.DOWN);
		} else if (action == Canvas.FIRE) {
			item = getFocusedItem();
			if (item != null) {
				if (item.defaultCommand != null && commandListener != null) {
					commandListener.commandAction(item.defaultCommand, this);
				} else if (item.isScrollable()) {
					item.show();
				}
			}
		} else if ((item = getFocusedItem()) != null) {
			item.onKeyPressed(keyCode);
		}
	}

	protected void handleKeyReleased(int keyCode) {
		BaseItem item = getActiveItem();
		if (item != null) {
			item.onKeyReleased(keyCode);
		}
	}

	protected void handleKeyRepeated(int keyCode) {
		BaseItem item = getActiveItem();
		if (item != null) {
			item.onKeyRepeated(keyCode);
		} else {
			int action = getGameAction(keyCode);
			if (action == Canvas.UP || action == Canvas.DOWN) {
				moveFocus(action == Canvas.DOWN);
			}
		}
	}

	/**
	 * Focuses the next focusable item below or above; at either end the form scrolls instead.
	 */
	private void moveFocus(boolean down) {
		int step = down ? 1 : -1;
		for (int i = selectedIndex + step; i >= 0 && i < items.size(); i += step) {
			BaseItem item = (BaseItem) items.elementAt(i);
			if (item.visible && item.isFocusable()) {
				setSelectedIndex(i);
				return;
			}
		}
		if (scrollable) {
			scrollY = Math.max(0, scrollY + step * font.getHeight());
			requestRepaint();
		}
	}

	private BaseItem itemAt(int x, int y) {
		for (int i = 0; i < items.size(); i++) {
			BaseItem item = (BaseItem) items.elementAt(i);
			if (item.visible && item.bounds.contains(x, y)) {
				return item;
			}
		}
		return null;
	}

	protected void handlePointerPressed(int x, int y) {
		BaseItem item = getActiveItem();
		if (item == null && (item = itemAt(x, y)) != null && item.isFocusable()
				&& item != getFocusedItem()) {
			setSelectedIndex(items.indexOf(item));
		}
		if (item != null) {
			item.onPointerPressed(x, y);
		}
	}

	protected void handlePointerDragged(int x, int y) {
		BaseItem item = getActiveItem();
		if (item != null || (item = itemAt(x, y)) != null) {
			item.onPointerDragged(x, y);
		}
	}

	protected void handlePointerReleased(int x, int y) {
		BaseItem item = getActiveItem();
		if (item != null) {
			item.onPointerReleased(x, y);
		} else if ((item = itemAt(x, y)) != null && item == getFocusedItem()) {
			item.onPointerReleased(x, y);
			if (!item.isActive() && item.isScrollable()) {
				item.show();
			}
		}
	}

	protected void showNotify() {
		super.showNotify();
		for (int i = 0; i < items.size(); i++) {
			((BaseItem) items.elementAt(i)).onShown();
		}
	}

	protected void hideNotify() {
		super.hideNotify();
		for (int i = 0; i < items.size(); i++) {
			((BaseItem) items.elementAt(i)).onHidden();
		}
	}

	protected void sizeChanged(int w, int h) {
		for (int i = 0; i < items.size(); i++) {
			BaseItem item = (BaseItem) items.elementAt(i);
			item.onSizeChanged(item.getWidth(), item.getHeight());
		}
		super.sizeChanged(w, h);
	}
}
