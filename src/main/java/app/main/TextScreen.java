/*
 * Implements a scrolling list screen whose rows show an item's text, an optional image and,
 * depending on flags, a check box or radio mark. Items and images are parallel vectors that share
 * indexes, while selectedIndex (the cursor) and topIndex (the first drawn row) define the view.
 * paint lays out the scrollbar and bottom bar and shrinks bounds to the rows area, and the pointer
 * handlers hit-test against those last painted bounds. Keys move the cursor, digit keys jump to
 * items by phone-keypad letter, and a background marquee task scrolls the selected row's text
 * while the screen is shown.
 */
package app.main;

import com.flurry.agent.Agent;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextScreen
		extends ScreenBase {

	/** Pointer Y recorded when the pointer is inside verticalThumb. */
	private int pointerDownY = -1;

	/**
	 * Pointer X recorded while dragging inside horizontalThumb; -1 means no horizontal grab is
	 * pending.
	 */
	private int pointerDownX = -1;

	/**
	 * Set when a press lands on a row and cleared on every release, so a release selects a row
	 * only if the press also hit one.
	 */
	boolean pointerPressed;

	/**
	 * Bit 2 disables checkable items, bit 4 draws square check boxes, and bit 1 draws round marks
	 * and makes checking single-choice.
	 */
	int flags;

	/**
	 * Parallel to images: entries at the same index form one row, so each add, insert, remove and
	 * clear touches both vectors.
	 */
	public Vector items;
	/**
	 * Checked items, kept separately from the cursor; null when bit 2 of flags is set.
	 */
	private Vector selectedItems;
	public Vector images;

	/**
	 * -1 only while there is no cursor; the first append sets it to 0.
	 */
	int selectedIndex = -1;
	int topIndex;

	int scrollbarColor;
	int focusColor;
	int selectedTextColor;

	/**
	 * The four bar bounds are written during paint and read by the pointer handlers, so taps test
	 * against the last painted layout.
	 */
	private Bounds scrollbarBounds;
	private Bounds verticalThumb;
	private Bounds bottomBarBounds;
	Bounds horizontalThumb;

	/**
	 * Horizontal extent of the last drawn box, written by paintRow and used on release to tell a
	 * tap on the box from a tap on the text.
	 */
	private Bounds checkboxBounds;

	/**
	 * Marquee for the selected row's text, created and dropped by setScrolling as the screen is
	 * shown and hidden.
	 */
	MarqueeTextTask textScroller;
	boolean textScrollEnabled = true;

	public boolean wrapAround = true;

	/** Last key pressed, i.e. key 2 = "abc" */
	private int lastKey;

	/** Number of times the last key has been repeatedly pressed. */
	private int keyRepeatIndex;

	/** Time of the last key pressed. */
	private long lastKeyTime;

	/**
	 * When true, paintImage stores a scaled copy back into images, so an oversized image is scaled
	 * only once.
	 */
	boolean cacheScaledImages = true;


	public TextScreen(String title) {
		// Flags 2 gives a plain list with no checkable items.
		this(title, 2);
	}

	public TextScreen(String title, int flags) {
		super(title);

		this.flags = flags;

		// Only with bit 2 clear are the checked set and box bounds created; toggleSelection and
		// the box drawing in paintRow use them.
		if ((flags & 2) == 0) {
			selectedItems = new Vector();
			checkboxBounds = new Bounds();
		}

		items = new Vector(10);
		images = new Vector(10);
		scrollbarBounds = new Bounds();
		verticalThumb = new Bounds();
		bottomBarBounds = new Bounds();
		horizontalThumb = new Bounds();

		theme.applySkin(this);
	}

	public final void setScrollbarColor(int r, int g, int b) {
		scrollbarColor = DrawUtil.composeColor(r, g, b, 0);
	}

	public void setColors(int r, int g, int b) {
		focusColor = DrawUtil.composeColor(r, g, b, 0);
		// Text drawn on the focus color uses a color contrasting with the same components.
		selectedTextColor = DrawUtil.contrastColor(r, g, b);
	}

	public synchronized void append(Object item, Image image) {
		items.addElement(item);
		images.addElement(image);

		// Only the first append onto a cursorless list places the cursor; later appends leave it
		// where it is.
		if (selectedIndex == -1) {
			selectedIndex = 0;
		}

		requestRepaint();
	}

	public synchronized void insert(int index, Object item, Image image) {
		// checkIndex accepts only 0 to size - 1, so insert cannot add at the end or into an empty
		// list. selectedIndex keeps its number, so inserting at or before it puts a different item
		// under the cursor.
		checkIndex(index);

		items.insertElementAt(item, index);
		images.insertElementAt(image, index);

		requestRepaint();
	}

	public final synchronized int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Sets the selected index and scrolls it into view.
	 */
	public final synchronized void setSelectedIndex(int index) {
		checkIndex(index);

		if (selectedIndex != index) {
			int visibleRowCount = this.getVisibleRowCount();

			// getVisibleRowCount is -1 while hidden; then, or when moving above the view, the
			// index becomes the top row.
			if (index < topIndex || visibleRowCount < 0) {
				topIndex = index;
				selectedIndex = index;
			} else {
				if (index >= topIndex) {
					// Already inside the view, or no whole row fits: only the cursor moves.
					if (index < topIndex + visibleRowCount || visibleRowCount == 0) {
						selectedIndex = index;
					} else {
						selectedIndex = index;
						// Below the view: scroll so the index becomes the last visible row.
						// Example: topIndex 0, 5 rows, index 8 gives topIndex 0 + 8 - 4 = 4,
						// showing rows 4 to 8.
						topIndex += index - (topIndex + visibleRowCount - 1);
					}
				} else {
					topIndex = index;
					selectedIndex = index;
				}
			}

			// Subclass hook, reached only when the index really changed.
			onSelectionChanged();
			requestRepaint();
		}
	}

	public final synchronized Object getItem(int index) {
		checkIndex(index);
		return items.elementAt(index);
	}

	public final synchronized Object getSelectedItem() {
		// An empty list has no cursor, so this yields null.
		if (selectedIndex != -1) {
			return items.elementAt(selectedIndex);
		}

		return null;
	}

	/**
	 * Removes an item at the specified index.
	 */
	public final synchronized void removeItem(int index) {
		checkIndex(index);

		items.removeElementAt(index);
		images.removeElementAt(index);

		// Removing an item before the selection moves the selection back one so it stays on the
		// same item. The range check now uses the reduced size.
		// Removing the selected last item selects the one before it.
		if (index < selectedIndex || selectedIndex == items.size() && selectedIndex > 0) {
			setSelectedIndex(selectedIndex - 1);
		} else if (items.size() == 0) {
			// Removing the only item leaves the list empty, with no selection.
			selectedIndex = -1;
		}

		requestRepaint();
	}

	/**
	 * Removes all items from the list.
	 */
	public final synchronized void clear() {
		items.removeAllElements();
		images.removeAllElements();

		// Resets both cursor and scroll so a later append starts from the top.
		selectedIndex = -1;
		topIndex = 0;

		requestRepaint();
	}

	public final synchronized int getItemCount() {
		return items.size();
	}

	public synchronized void sort() {
		// ImageListSorter repeats each swap on images, so rows keep their pictures.
		sortWith(new ImageListSorter(this));
	}

	/**
	 * Sorts an array copy of items and rebuilds items from it, while images are reordered only
	 * through the sorter's swap calls. Afterwards the cursor and scroll return to the top; an
	 * empty list is left untouched.
	 */
	protected final synchronized void sortWith(ArraySorter sorter) {
		int numItems;
		if ((numItems = items.size()) > 0) {
			Object[] itemsArray = new Object[numItems];
			items.copyInto(itemsArray);
			// Passes the first and the last index, not the count.
			sorter.sort(itemsArray, 0, numItems - 1);
			items.removeAllElements();

			for (int i = 0; i < numItems; i++) {
				items.addElement(itemsArray[i]);
			}

			selectedIndex = topIndex = 0;
		}
	}

	/**
	 * Also the side of the square that paintRow reserves for a box or an image.
	 */
	public int getItemHeight() {
		return getRowHeight();
	}

	public final synchronized void setTextScrollEnabled(boolean enabled) {
		// Starts or stops the marquee only when the flag actually changes; setting the same value
		// again does nothing.
		if (!textScrollEnabled && enabled) {
			setScrolling(true);
		} else {
			if (textScrollEnabled && !enabled) {
				setScrolling(false);
			}
		}

		textScrollEnabled = enabled;
	}

	/**
	 * Returns the index in the underlying items vector.
	 * 
	 * @return -1 if the item is not in the underlying vector.
	 */
	public synchronized int indexOf(Object item) {
		return items.indexOf(item);
	}

	protected void showNotify() {
		try {
			super.showNotify();
			// The marquee thread runs only while the screen is shown; any failure here is logged
			// through Agent rather than propagated.
			if (textScrollEnabled) {
				setScrolling(true);
			}

		} catch (Throwable throwable) {
			Agent.doLogException(throwable, 3593L);
		}

	}

	protected void hideNotify() {
		try {
			super.hideNotify();
			if (textScrollEnabled) {
				setScrolling(false);
			}

		} catch (Throwable throwable) {
			Agent.doLogException(throwable, 3594L);
		}

	}

	/**
	 * Does nothing for an empty list, leaving bounds and bar layout as they were.
	 */
	public synchronized void paint(Graphics graphics, int x, int y, int width, int height) {
		if (items.size() > 0) {
			boolean showScrollBar = needsScrollbar();
			boolean showBottomBar = hasBottomBar();

			if (showScrollBar) {
				scrollbarBounds.width = showScrollBar ? DrawUtil.scrollbarWidth(hasPointerEvents()) : 0;
				scrollbarBounds.x = x + width - scrollbarBounds.width;
				scrollbarBounds.y = y;
				// Uses the bottom bar height from the previous paint, because the bottom bar is
				// laid out after the scrollbar.
				scrollbarBounds.height = height - bottomBarBounds.height;

				graphics.setClip(scrollbarBounds.x, scrollbarBounds.y, scrollbarBounds.width, scrollbarBounds.height);
				paintScrollbar(graphics, scrollbarBounds.x, scrollbarBounds.y, scrollbarBounds.width,
						scrollbarBounds.height);
				super.bounds.width -= scrollbarBounds.width;
			} else {
				// Zeroed bounds make inScrollbar fail everywhere, and rows get the full width.
				scrollbarBounds.x = scrollbarBounds.y = scrollbarBounds.width = scrollbarBounds.height = 0;
				super.bounds.width = width;
			}

			if (showBottomBar) {
				bottomBarBounds.height = showBottomBar ? DrawUtil.scrollbarWidth(hasPointerEvents()) : 0;
				bottomBarBounds.x = x;
				bottomBarBounds.y = y + height - bottomBarBounds.height;
				// Stops at the scrollbar column so the two bars do not overlap.
				bottomBarBounds.width = width - scrollbarBounds.width;

				graphics.setClip(bottomBarBounds.x, bottomBarBounds.y, bottomBarBounds.width, bottomBarBounds.height);
				this.paintOverlay(graphics, bottomBarBounds.x, bottomBarBounds.y, bottomBarBounds.width,
						bottomBarBounds.height);
				super.bounds.height -= bottomBarBounds.height;
			} else {
				bottomBarBounds.x = bottomBarBounds.y = bottomBarBounds.width = bottomBarBounds.height = 0;
				super.bounds.height = height;
			}

			// Rows are clipped to the area left after both bars.
			graphics.setClip(x, y, super.bounds.width, super.bounds.height);
			this.paintRows(graphics, x, y, super.bounds.width, super.bounds.height);
		}

	}

	protected void handleKeyRepeated(int keyCode) {
		int gameAction;
		// Only held up or down keys repeat, so holding fire or a digit does not keep toggling or
		// cycling letters.
		if ((gameAction = getGameAction(keyCode)) == Canvas.UP || gameAction == Canvas.DOWN) {
			this.handleKeyPressed(keyCode);
		}

	}

	protected void handleKeyPressed(int keyCode) {
		// Digits 2 to 9 jump by keypad letter; other keys act through their game action.
		if (keyCode != Canvas.KEY_NUM2 && keyCode != Canvas.KEY_NUM3 && keyCode != Canvas.KEY_NUM4
				&& keyCode != Canvas.KEY_NUM5 && keyCode != Canvas.KEY_NUM6 && keyCode != Canvas.KEY_NUM7
				&& keyCode != Canvas.KEY_NUM8 && keyCode != Canvas.KEY_NUM9) {
			int gameAction;
			if ((gameAction = getGameAction(keyCode)) == Canvas.UP) {
				selectPrevious();
			} else if (gameAction == Canvas.DOWN) {
				this.selectNext();
			} else if (gameAction == Canvas.FIRE) {
				// Fire toggles the cursor's item only when checkable items are enabled.
				if ((this.flags & 2) == 0) {
					this.toggleSelection(selectedIndex, null);
				}

			}

		} else {
			int number = keyCode;
			String[][] keys = { { "A", "B", "C" }, { "D", "E", "F" }, { "G", "H", "I" }, { "J", "K", "L" },
					{ "M", "N", "O" }, { "P", "Q", "R", "S" }, { "T", "U", "V" }, { "W", "X", "Y", "Z" } };

			// A different key, or the same key after more than a second, starts again at that
			// key's first letter.
			if (this.lastKey != number || System.currentTimeMillis() - this.lastKeyTime > 1000L) {
				this.keyRepeatIndex = 0;
			} else {
				// Repeats cycle through the key's letters, four for 7 and 9 and three for the
				// rest, then wrap. Example: pressing 7 quickly five times gives P, Q, R, S, then
				// P.
				if (this.keyRepeatIndex < 2 || (number == 55 || number == 57) && this.keyRepeatIndex < 3) {
					this.keyRepeatIndex++;
				} else {
					this.keyRepeatIndex = 0;
				}
			}

			this.lastKey = number;
			this.lastKeyTime = System.currentTimeMillis();
			String keyValue;
			switch (number) {
				case Canvas.KEY_NUM2:
					keyValue = keys[0][this.keyRepeatIndex];
					break;
				case Canvas.KEY_NUM3:
					keyValue = keys[1][this.keyRepeatIndex];
					break;
				case Canvas.KEY_NUM4:
					keyValue = keys[2][this.keyRepeatIndex];
					break;
				case Canvas.KEY_NUM5:
					keyValue = keys[3][this.keyRepeatIndex];
					break;
				case Canvas.KEY_NUM6:
					keyValue = keys[4][this.keyRepeatIndex];
					break;
				case Canvas.KEY_NUM7:
					keyValue = keys[5][this.keyRepeatIndex];
					break;
				case Canvas.KEY_NUM8:
					keyValue = keys[6][this.keyRepeatIndex];
					break;
				case Canvas.KEY_NUM9:
					keyValue = keys[7][this.keyRepeatIndex];
					break;
				default:
					keyValue = null;
					break;
			}

			int itemsCount = items.size();

			String keyValueLowerCase = keyValue.toLowerCase();

			// Linear scan from the top for the first non-null item whose text starts with the
			// letter, ignoring case; cx becomes -1 when none matches, leaving the cursor
			// unchanged.
			int cx = 0;
			do {
				if (cx >= itemsCount) {
					cx = -1;
					break;
				}

				Object item = items.elementAt(cx);
				if (item != null && item.toString().toLowerCase().startsWith(keyValueLowerCase)) {
					break;
				}

				++cx;
			} while (true);

			if (cx != -1) {
				setSelectedIndex(cx);
			}

		}
	}

	protected void handlePointerReleased(int x, int y) {
		int index;
		if (hitTestItem(x, y) && pointerPressed) {
			// Row under the pointer from its offset in bounds. Example: bounds.y 20, row height
			// 16, topIndex 3, y 60 gives 3 + 40 / 16 = 5.
			index = topIndex + (y - bounds.y) / getRowHeight();
			if (index < items.size()) {
				this.setSelectedIndex(index);
				// If the row still lies past the visible rows after selecting it, selectNext
				// advances once and the index is selected again.
				if (index >= topIndex + getVisibleRowCount()) {
					this.selectNext();
					this.setSelectedIndex(index);
				}

				if ((flags & 2) == 0 && bounds.contains(x, y)) {
					// Only x is compared with the box, so a tap anywhere in the box column of a
					// row toggles that row.
					if (x > checkboxBounds.x && x < checkboxBounds.x + checkboxBounds.width) {
						toggleSelection(index, null);
					}
				}

				requestRepaint();
			}
		} else {
			// The bounds passed as verticalThumb to DrawUtil.drawScrollBar split the bar. Taps
			// above them scroll up, taps below scroll down, and taps inside do nothing.
			if (!inVerticalThumb(x, y) && inScrollbar(x, y)) {
				if (y < verticalThumb.y) {
					this.scrollUp();
				} else {
					this.scrollDown();
				}
			} else {
				if (!inHorizontalThumb(x, y) && inBottomBar(x, y)) {
					if (x < horizontalThumb.x) {
						this.scrollLeft();
					} else {
						this.scrollRight();
					}
				}
			}
		}

		// Every release ends any pending thumb grab and row press.
		pointerDownX = pointerDownY = -1;
		pointerPressed = false;
	}

	/**
	 * Touching a thumb records a position. The next drag event elsewhere in the bar
	 * scrolls once in that direction and clears it, giving one step per grab.
	 */
	protected void handlePointerDragged(int x, int y) {
		if (inVerticalThumb(x, y)) {
			pointerDownY = y;
		} else if (inScrollbar(x, y)) {
			if (pointerDownY != -1) {
				if (y < pointerDownY) {
					scrollUp();
				} else {
					scrollDown();
				}

				pointerDownY = -1;
			}
		} else if (inHorizontalThumb(x, y)) {
			pointerDownX = x;
		} else if (inBottomBar(x, y) && pointerDownX != -1) {
			if (x < pointerDownX) {
				scrollLeft();
			} else {
				scrollRight();
			}

			pointerDownX = -1;
		}

	}

	protected void handlePointerPressed(int x, int y) {
		// Only presses on rows are recorded; bar taps and drags are handled in the release and
		// drag handlers.
		if (hitTestItem(x, y)) {
			pointerPressed = true;
		}
	}

	protected void onSelectionChanged() {
	}

	protected void sizeChanged(int width, int height) {
		super.sizeChanged(width, height);

		if (items.size() > 0) {
			int index = selectedIndex;
			// Selecting 0 first resets topIndex to 0, since setSelectedIndex does nothing when the
			// index is unchanged; selecting the old index then scrolls it back into view for the
			// new height.
			this.setSelectedIndex(0);
			this.setSelectedIndex(index);
		}

	}

	public void paintRows(Graphics graphics, int x, int y, int width, int height) {
		int numItems = items.size();
		int index = topIndex;
		// One more row than fully fits, so a partial row fills the bottom. Example: height 100,
		// rows 18 gives 5 whole rows and 6 drawn, the last clipped to 100 - 90 = 10. While hidden
		// the count is -1 + 1 = 0 and nothing is drawn.
		int length = getVisibleRowCount() + 1;

		int itemY = y;
		while (length > 0) {
			--length;

			int currentItemHeight = getCellHeight();

			if (length != 0) {
				graphics.setClip(x, itemY, width, currentItemHeight);
			} else {
				graphics.setClip(x, itemY, width, y + height - itemY);
			}

			this.paintRow(graphics, x, itemY, width, currentItemHeight, index, index == this.selectedIndex);
			itemY += currentItemHeight;

			if (++index == numItems) {
				break;
			}
		}
	}

	public void paintCursor(Graphics graphics, int x, int y, int width, int height) {
		DrawUtil.fillBackground(graphics, x, y, width, height, focusColor, theme.getCellSpacing());
	}

	/**
	 * Draws the focus background, then an optional box or radio mark, then an optional image, each
	 * taking an itemHeight-wide square from the left, and finally the text in what remains.
	 */
	protected void paintRow(Graphics graphics, int x, int y, int width, int height, int index, boolean selected) {

		if (selected) {
			this.paintCursor(graphics, x, y, width, height);
		}

		int itemHeight;

		itemHeight = this.getItemHeight();
		if ((flags & 4) != 0) {

			// Membership is by equals, as Vector.indexOf uses it.
			boolean isSelected = this.selectedItems.indexOf(this.items.elementAt(index)) != -1;

			// the box is inset by 4 pixels inside the row-high square
			int boxHeight = itemHeight;
			int boxWidth = itemHeight;
			// Example: itemHeight 18 gives a 10 by 10 box at x + 4, y + 4.
			int boxY = y + (boxHeight - (boxHeight - 8)) / 2;
			int boxX = x + (x - (x - 8)) / 2;
			boxWidth -= 8;
			boxHeight -= 8;

			// Only x and width are stored; the release handler tests x alone.
			this.checkboxBounds.x = boxX;
			this.checkboxBounds.width = boxWidth;
			this.checkboxBounds.height = boxHeight;

			graphics.setColor(255, 255, 255);
			graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
			graphics.setColor(210, 210, 210);
			graphics.drawRect(boxX, boxY, boxWidth, boxHeight);
			if (isSelected) {
				graphics.setColor(focusColor);
				// Two passes draw a two-pixel-thick X in the focus color.
				for (int i = 0; i < 2; i++) {
					graphics.drawLine(boxX + i, boxY, boxX + boxWidth, boxY + boxHeight - i);
					graphics.drawLine(boxX + i, boxY + boxHeight, boxX + boxWidth, boxY + i);
					if (i > 0) {
						graphics.drawLine(boxX, boxY + 1, boxX + boxWidth - 1, boxY + boxHeight);
						graphics.drawLine(boxX, boxY + boxHeight - 1, boxX + boxWidth - 1, boxY);
					}
				}

			}
			graphics.setColor(90, 90, 90);
			graphics.drawRect(boxX - 1, boxY - 1, boxWidth + 2, boxHeight + 2);

			// The text and any image start after the box square.
			x += itemHeight;
			width -= itemHeight;

		} else {

			if ((flags & 1) != 0) {

				boolean isSelected = this.selectedItems.indexOf(this.items.elementAt(index)) != -1;

				int boxHeight = itemHeight;
				int boxWidth = itemHeight;
				int boxY = y + (boxHeight - (boxHeight - 8)) / 2;
				int boxX = x + (x - (x - 8)) / 2;
				boxWidth -= 8;
				boxHeight -= 8;

				this.checkboxBounds.x = boxX;
				this.checkboxBounds.width = boxWidth;
				this.checkboxBounds.height = boxHeight;

				graphics.setColor(255, 255, 255);
				graphics.fillArc(boxX, boxY, boxWidth, boxHeight, 0, 360);
				graphics.setColor(210, 210, 210);
				graphics.drawArc(boxX, boxY, boxWidth, boxHeight, 0, 360);
				graphics.setColor(90, 90, 90);
				graphics.drawArc(boxX - 1, boxY - 1, boxWidth + 2, boxHeight + 2, 0, 360);
				// A filled dot inset 2 pixels inside the circle marks the checked item.
				if (isSelected) {
					graphics.setColor(focusColor);
					boxX += 2;
					boxY += 2;
					boxWidth -= 4;
					boxHeight -= 4;

					graphics.fillArc(boxX, boxY, boxWidth, boxHeight, 0, 360);
				}

				x += itemHeight;
				width -= itemHeight;
			}
		}

		// The image takes another square, and the text loses 2 more pixels of width.
		boolean hasImage = paintImage(graphics, x, y, itemHeight, itemHeight, index);
		if (hasImage) {
			x += itemHeight;
			width -= itemHeight + 2;
		}

		paintItemText(graphics, items.elementAt(index), x, y, width, height, selected);
	}

	protected final void paintItemText(Graphics graphics, Object item, int x, int y, int width, int height,
			boolean selected) {
		if (item != null) {
			graphics.setFont(super.font);
			graphics.setColor(selected ? selectedTextColor : super.textColor);

			String txt;

			// Only the selected row scrolls its text; other rows are shortened to the width by
			// DrawUtil.fitText.
			if (selected && textScrollEnabled) {
				textScroller.setText(item.toString(), super.font, width);

				txt = textScroller.getVisibleText();
			} else {
				txt = DrawUtil.fitText(item.toString(), width, super.font);
			}

			// Text starts 2 pixels in from the left, with the vertical offset from the font and
			// row heights.
			graphics.drawString(txt, x + 2, y + DrawUtil.alignOffset(-1, super.font.getHeight(), height, 16), Graphics.TOP | Graphics.LEFT);
		}

	}

	/**
	 * Returns whether the row has an image, so paintRow knows to reserve its square. An image
	 * larger than the square in either direction is scaled to fit, and a smaller one is drawn as
	 * it is.
	 */
	public final boolean paintImage(Graphics graphics, int x, int y, int width, int height, int index) {
		Image image;
		if ((image = (Image) images.elementAt(index)) != null) {
			if (image.getWidth() > width || image.getHeight() > height) {
				image = DrawUtil.scaleImage(image, width, height);
				if (cacheScaledImages) {
					images.setElementAt(image, index);
				}
			}

			graphics.drawImage(image, x + DrawUtil.alignOffset(image.getWidth(), -1, width, 2),
					y + DrawUtil.alignOffset(-1, image.getHeight(), height, 16), Graphics.TOP | Graphics.LEFT);

			return true;
		}

		return false;
	}

	public void paintScrollbar(Graphics graphics, int x, int y, int width, int height) {
		// The thumb follows item count, visible rows and topIndex.
		DrawUtil.drawScrollBar(graphics, x, y, width, height, items.size(), this.getVisibleRowCount(), topIndex,
				verticalThumb, scrollbarColor, theme.getScrollbarWidth());
	}

	protected void paintOverlay(Graphics graphics, int x, int y, int width, int height) {
	}

	protected int getRowHeight() {
		// Font height plus 2 pixels; row counts, tap indexes and hit tests all divide or multiply
		// by this.
		return super.font.getHeight() + 2;
	}

	protected int getCellHeight() {
		return this.getRowHeight();
	}

	int getVisibleRowCount() {
		// Counts whole rows only, for example 100 / 18 = 5. The value -1 while hidden makes
		// setSelectedIndex move the index to the top.
		return isShown() ? super.bounds.height / this.getRowHeight() : -1;
	}

	boolean needsScrollbar() {
		// While hidden the count is -1, so any list needs a scrollbar.
		return items.size() > this.getVisibleRowCount();
	}

	boolean hasBottomBar() {
		// Returning false makes paint zero bottomBarBounds, so the bottom bar handlers never
		// match.
		return false;
	}

	private void scrollUp() {
		topIndex--;
		// Index of the last visible row after the scroll; a cursor below it is pulled up to it.
		// Example: topIndex 5 becomes 4 with 5 rows, so cursor 9 becomes 8.
		int visibleRowCount = topIndex + getVisibleRowCount() - 1;
		if (selectedIndex > visibleRowCount) {
			selectedIndex = visibleRowCount;
		}

		requestRepaint();
	}

	private void scrollDown() {
		topIndex++;
		// A cursor that scrolled off the top moves to the new top row.
		if (selectedIndex < topIndex) {
			selectedIndex = topIndex;
		}

		requestRepaint();
	}

	void scrollLeft() {
	}

	void scrollRight() {
	}

	final void selectPrevious() {
		int itemsCount = items.size();

		if (itemsCount == 0) {
			return;
		} else {
			// The cursor moves within the view, and the view scrolls by one when the cursor is on
			// the top row.
			if (selectedIndex > topIndex) {
				selectedIndex--;
			} else {

				if (topIndex - 1 >= 0) {
					topIndex--;
					selectedIndex--;
				} else {
					if (!wrapAround) {
						return;
					}

					int numRows = this.getVisibleRowCount();

					// Wrapping shows the final page. Example: 12 items and 5 rows give topIndex 7
					// and the cursor on 11.
					topIndex = itemsCount <= numRows ? 0 : itemsCount - numRows;

					selectedIndex = itemsCount - 1;
				}
			}

			onSelectionChanged();
			requestRepaint();
		}
	}

	final void selectNext() {
		int itemsCount = items.size();

		if (itemsCount == 0) {
			return;
		} else {
			int numRows = this.getVisibleRowCount();
			// One past the last selectable visible index. With topIndex 2, 5 rows and 20 items
			// this is 7.
			// No further than the last item, also when a selection made while hidden put it on top.
			int selectedIndexMax = Math.min(itemsCount, numRows < itemsCount ? topIndex + numRows : topIndex + itemsCount);

			if (selectedIndex < selectedIndexMax - 1) {
				// move the cursor down within the visible rows
				selectedIndex++;
			} else {
				// With the cursor on the last visible row, scroll by one if an item lies below.
				// Example: topIndex 2, 5 rows, 20 items gives a maximum of 7, so cursor 6 moves to
				// 7 and topIndex to 3.
				if (selectedIndexMax + 1 <= itemsCount) {
					topIndex++;
					selectedIndex++;
				} else {
					if (!wrapAround) {
						// at the end of the list
						return;
					}

					// reset the cursor and the list to their initial positions
					topIndex = 0;
					selectedIndex = 0;
				}
			}

			onSelectionChanged();
			requestRepaint();
		}
	}

	/**
	 * Toggles the selected state of the item at the specified index.
	 * 
	 * @param checkAnswer
	 *            not used.
	 */
	private void toggleSelection(int index, Boolean checkAnswer) {
		Object item = items.elementAt(index);
		boolean itemIsSelected = selectedItems.indexOf(item) != -1;

		if (itemIsSelected) {
			// In single-choice mode the checked item stays checked when toggled again; checking
			// clears the others, so it is entry 0.
			if ((flags & 1) != 0 && selectedItems.elementAt(0) == item) {
				return;
			}

			selectedItems.removeElement(item);
			requestRepaint();
		} else {

			if ((flags & 1) != 0) {
				selectedItems.removeAllElements();
			}

			selectedItems.addElement(item);
			requestRepaint();
		}

	}

	boolean hitTestItem(int x, int y) {
		if (super.bounds.contains(x, y)) {
			// True only inside bounds and above the end of the last row. Example: bounds.y 20, 3
			// items of height 16 gives a limit of 68.
			int rowsHeight = super.bounds.y + items.size() * this.getRowHeight();

			return y <= rowsHeight;
		} else {
			return false;
		}

	}

	private boolean inScrollbar(int x, int y) {
		return scrollbarBounds.contains(x, y);
	}

	private boolean inBottomBar(int x, int y) {
		return bottomBarBounds.contains(x, y);
	}

	private boolean inVerticalThumb(int x, int y) {
		return verticalThumb.contains(x, y);
	}

	private boolean inHorizontalThumb(int x, int y) {
		return horizontalThumb.contains(x, y);
	}

	private void setScrolling(boolean enabled) {
		Thread thread;
		if (enabled) {
			// Starts at most one marquee thread; stopping sets the task's running flag to false
			// and drops the reference, so a later start creates a new task.
			if (textScroller == null) {
				textScroller = new MarqueeTextTask(this);

				thread = new Thread(textScroller);
				thread.start();
			}
		} else {
			if (textScroller != null) {
				textScroller.running = false;
				textScroller = null;
			}
		}

	}

	final void checkIndex(int index) {
		// The valid range is 0 to size - 1; on an empty list every index fails, and the message
		// shows -1 as the bound.
		if (index < 0 || index >= items.size()) {
			throw new IllegalArgumentException(
					"Item index must be between 0 and " + (items.size() - 1) + ": " + index);
		}

	}

}
