package app.main;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * {@link ScreenBase} showing scrollable text within a border. When the text
 * fits, it is aligned within the frame. Otherwise a scroll bar is painted at
 * the right of the frame and the text is word-wrapped to the remaining width.
 */
public class ScrollableTextView extends ScreenBase {

	/**
	 * Current border width.
	 */
	private int borderWidth;

	/**
	 * Padding between the text and the inside of the frame.
	 */
	private int padding;

	/**
	 * Text alignment flags.
	 */
	private int alignFlags;

	/**
	 * Vertical coordinate of the last pointer event being tracked, or -1.
	 */
	private int pressY = -1;

	/**
	 * Text to be displayed on this {@link ScrollableTextView}.
	 */
	private StringBuffer text;

	/**
	 * Bounds of the scroll bar.
	 */
	private Bounds scrollBarBounds;

	/**
	 * Bounds filled in when the scroll bar is painted, used for pointer hits.
	 */
	private Bounds thumbBounds;

	/**
	 * Bounds of the content.
	 */
	private Bounds contentBounds;

	/**
	 * Lines of text, wrapped to fit the width of the bounds.
	 */
	private Object[] wrappedLines;

	/**
	 * Index of the first visible text line.
	 */
	private int scrollTop;

	/**
	 * Color of the scroll bar.
	 */
	private int scrollbarColor;

	/**
	 * Indicates that the pointer is being dragged over the bounds.
	 */
	private boolean dragging;

	/**
	 * Creates a new {@link ScrollableTextView} with frame decoration and
	 * the specified title.
	 *
	 * @param title the screen title
	 */
	public ScrollableTextView(String title) {
		super(title);
		// Whatever value is passed, the border is always 2 px and the padding 4 px.
		applyBorderStyle(2);
		// Whatever value is passed, alignFlags is always set to 1.
		setAlignment(1);
		this.scrollBarBounds = new Bounds();
		this.thumbBounds = new Bounds();
		this.contentBounds = new Bounds();
		theme.applySkin(this);
	}

	/**
	 * Sets the text of this {@link ScrollableTextView}.
	 *
	 * @param text the text to be displayed
	 */
	public final synchronized void setText(String text) {
		if (text != null) {
			// The text is trimmed. Null or blank text clears the view, and paint then draws only
			// the frame.
			text = text.trim();
			if (text.length() > 0) {
				if (this.text != null) {
					// An existing buffer is reused rather than allocating a new one.
					this.text.setLength(0);
					this.text.append(text);
				} else {
					this.text = new StringBuffer(text);
				}
			} else {
				this.text = null;
			}
		} else {
			this.text = null;
		}
		// Lines are rewrapped on the next paint, and scrolling restarts at the top.
		this.wrappedLines = null;
		this.scrollTop = 0;
		requestRepaint();
	}

	/**
	 * Sets the color of the scroll bar.
	 *
	 * @param red the red component
	 * @param green the green component
	 * @param blue the blue component
	 */
	public final void setScrollbarColor(int red, int green, int blue) {
		this.scrollbarColor = DrawUtil.composeColor(red, green, blue, 0);
	}

	/**
	 * Applies the single border style: a border of 2 pixels and a padding
	 * of 4 pixels.
	 *
	 * @param borderStyle the requested border style
	 */
	private synchronized void applyBorderStyle(int borderStyle) {
		this.borderWidth = 2;
		this.padding = 4;
		this.wrappedLines = null;
		requestRepaint();
	}

	/**
	 * Sets the alignment of the text within the bounds to centered.
	 *
	 * @param align the requested alignment
	 */
	private synchronized void setAlignment(int align) {
		this.alignFlags = 1;
		this.wrappedLines = null;
		requestRepaint();
	}

	/* (non-Javadoc)
	 * @see app.main.ScreenBase#paint(javax.microedition.lcdui.Graphics, int, int, int, int)
	 */
	public synchronized void paint(Graphics g, int x, int y, int w, int h) {
		// The bounds is inset by the border on both sides, then the content area by the padding.
		// With a 240 px bounds, 2 px border and 4 px padding, the widths become 236 and 228.
		int doubleBorderWidth = borderWidth << 1;
		int doublePadding = padding << 1;
		bounds.x = x + borderWidth;
		bounds.y = y + borderWidth;
		bounds.width = w - doubleBorderWidth;
		bounds.height = h - doubleBorderWidth;
		contentBounds.x = bounds.x + padding;
		contentBounds.y = bounds.y + padding;
		contentBounds.width = bounds.width - doublePadding;
		contentBounds.height = bounds.height - doublePadding;
		if (text != null) {
			// update wrapped text
			boolean textChanged = false;
			// Wrapping happens lazily and only while wrappedLines is null. Setting text, border or
			// alignment clears it.
			if (wrappedLines == null) {
				wrappedLines = wrapText(text.toString(), contentBounds.width);
				textChanged = true;
			}
			// make room for the scroll bar
			if (wrappedLines.length > visibleLineCount()) {
				scrollBarBounds.width = DrawUtil.scrollbarWidth(hasPointerEvents());
				scrollBarBounds.x = x + w - scrollBarBounds.width;
				scrollBarBounds.y = y;
				scrollBarBounds.height = h;
				bounds.width -= scrollBarBounds.width;
				contentBounds.width -= scrollBarBounds.width;
				// Only lines wrapped in this same call at the full width are rewrapped at the
				// narrower width.
				if (textChanged) {
					// rewrap the text with the new width
					wrappedLines = wrapText(text.toString(), contentBounds.width);
				}
			}
			paintScrollBar(g, scrollBarBounds.x, scrollBarBounds.y, scrollBarBounds.width, scrollBarBounds.height);
			// At the top or bottom the frame loses the border height on that side. Where more text
			// lies beyond an edge, the frame is stretched 1 px on that side.
			if (isAtTop()) {
				y = bounds.y;
				h -= borderWidth;
			} else if (borderWidth != 0) {
				y -= 1;
				h += 1;
			}
			if (isAtBottom()) {
				h -= borderWidth;
			} else if (borderWidth != 0) {
				h += 1;
			}
		}
		// paint the frame
		g.setClip(bounds.x, y, bounds.width, h);
		paintFrame(g, bounds.x, y, bounds.width, h);
		if (text != null) {
			g.setClip(contentBounds.x, y + padding, contentBounds.width, h - doublePadding);
			paintText(g, contentBounds.x, y + padding, contentBounds.width, h - doublePadding);
		}
	}

	/**
	 * Fills the background grey when the view has a border.
	 * 
	 * @param g the graphics object to be used for drawing
	 * @param x the x coordinate of the screen background area
	 * @param y the y coordinate of the screen background area
	 * @param w the desired width of the screen background area
	 * @param h the desired height of the screen background area
	 */
	protected void paintBackground(Graphics g, int x, int y, int w, int h) {
		if (borderWidth != 0) {
			// A light grey fill is used only when there is a border.
			g.setColor(192, 192, 192);
			g.fillRect(x, y, w, h);
		}
	}

	/**
	 * Paints the visible lines of text to the specified region.
	 * 
	 * @param g the graphics object to be used for drawing
	 * @param x the x coordinate of the text region
	 * @param y the y coordinate of the text region
	 * @param w the desired width of the text region
	 * @param h the desired height of the text region
	 */
	private void paintText(Graphics g, int x, int y, int w, int h) {
		int fontHeight = font.getHeight();
		int lineCount = wrappedLines.length;
		int i = scrollTop;
		// One more line than fits is painted, so a partly visible bottom line is still drawn. If
		// the screen is not shown, visibleLineCount is -1, so j is 0 and nothing is drawn.
		int j = visibleLineCount() + 1;
		// The text is aligned vertically only when all of it fits. Otherwise it starts at the top
		// of the region.
		if (lineCount < j) {
			// align vertically only if the text height is less than the
			// height of the display area
			int textHeight = lineCount * fontHeight;
			y += DrawUtil.alignOffset(-1, textHeight, h, alignFlags);
		}
		g.setFont(font);
		g.setColor(textColor);
		while (j > 0) {
			String s[];
			Object line = wrappedLines[i];
			if ((alignFlags & 0x40) != 0) {
				// justify text
				s = (String[]) line;
				int spaceCount = s.length;
				Font font = this.font;
				int textWidth = 0;
				for (int k = s.length - 1; k >= 0; k--) {
					textWidth += font.stringWidth(s[k]);
				}
				// The spare width is spread over the gaps between words. For example, w 200, words
				// 170 px wide and 4 words give 10 px gaps. A single word divides by 1.
				int spaceWidth = (w - textWidth) / (spaceCount > 1 ? spaceCount - 1 : 1);
				int lineX = x;
				for (int k = 0; k < spaceCount; k++) {
					String word = s[k];
					g.drawString(word, lineX, y, Graphics.TOP | Graphics.LEFT);
					lineX += this.font.stringWidth(word) + spaceWidth;
				}
			} else {
				String lineText = line.toString();
				int textWidth = font.stringWidth(lineText);
				g.drawString(lineText, x + DrawUtil.alignOffset(textWidth, -1, w, alignFlags), y,
						Graphics.TOP | Graphics.LEFT);
			}
			j--;
			y += fontHeight;
			// Painting stops after the last wrapped line, even if rows remain.
			if (++i == lineCount) {
				break;
			}
		}
	}

	/**
	 * Paints the scroll bar to the specified region.
	 * 
	 * @param g the graphics object to be used for drawing
	 * @param x the x coordinate of the scroll bar area
	 * @param y the y coordinate of the scroll bar area
	 * @param w the desired width of the scroll bar area
	 * @param h the desired height of the scroll bar area
	 */
	public void paintScrollBar(Graphics g, int x, int y, int w, int h) {
		DrawUtil.drawScrollBar(g, x, y, w, h, wrappedLines.length, visibleLineCount(),
			scrollTop, thumbBounds, scrollbarColor, theme.getScrollbarWidth());
	}

	/**
	 * Paints the background and, when the view has a border, a black frame
	 * around the specified region.
	 * 
	 * @param g the graphics object to be used for drawing
	 * @param x the x coordinate of the border area
	 * @param y the y coordinate of the border area
	 * @param w the desired width of the border area
	 * @param h the desired height of the border area
	 */
	protected void paintFrame(Graphics g, int x, int y, int w, int h) {
		super.paintBackground(g, x, y, w, h);
		if (borderWidth != 0) {
			g.setColor(0, 0, 0);
			g.drawRect(x, y, w - 1, h - 1);
		}
	}

	/* (non-Javadoc)
	 * @see app.main.ScreenBase#onPointerPressed(int, int)
	 */
	protected final void handlePointerPressed(int x, int y) {
		if (isInsideContent(x, y)) {
			dragging = true;
			pressY = y;
		}
	}

	/* (non-Javadoc)
	 * @see app.main.ScreenBase#onPointerReleased(int, int)
	 */
	protected final void handlePointerReleased(int x, int y) {
		// A release on the scroll bar but outside the bounds that drawScrollBar stores in
		// thumbBounds pages 3 lines. It scrolls up when above thumbBounds.y and down otherwise.
		if (!isOnThumb(x, y)) {
			if (isOnScrollBar(x, y)) {
				scroll(y < thumbBounds.y, 3);
			}
		}
		pressY = -1;
		dragging = false;
	}

	/* (non-Javadoc)
	 * @see app.main.ScreenBase#onPointerDragged(int, int)
	 */
	protected final void handlePointerDragged(int x, int y) {
		if (dragging) {
			// The pointer must move more than one font height before a line scrolls. The reference
			// point then moves, so dragging down scrolls toward the top.
			if (isInsideContent(x, y) && Math.abs(y - pressY) > font.getHeight()) {
				scroll(y > pressY, 1);
				pressY = y;
			}
		} else {
			// A press that starts in thumbBounds and then moves onto the scroll bar scrolls one
			// line. Clearing pressY makes this happen once per entry.
			if (isOnThumb(x, y)) {
				pressY = y;
			} else if (isOnScrollBar(x, y)) {
				if (pressY != -1) {
					scroll(y < pressY, 1);
					pressY = -1;
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see app.main.ScreenBase#onKeyPressed(int)
	 */
	protected final void handleKeyRepeated(int key) {
		int i = getGameAction(key);
		if (i == UP || i == DOWN) {
			handleKeyPressed(key);
		}
	}

	/**
	 * Scrolls the bounds using the specified key.
	 *
	 * @param key the key code
	 */
	protected final void handleKeyPressed(int key) {
		int i = getGameAction(key);
		if (i == UP) {
			scroll(true, 1);
		} else if (i == DOWN) {
			scroll(false, 1);
		}
	}

	/**
	 * @return true if the point lies on the scroll bar
	 */
	private boolean isOnScrollBar(int x, int y) {
		return scrollBarBounds.contains(x, y);
	}

	/**
	 * @return true if the point lies inside {@link #thumbBounds}
	 */
	private boolean isOnThumb(int x, int y) {
		return thumbBounds.contains(x, y);
	}

	/**
	 * @return true if the point lies inside the bounds
	 */
	private boolean isInsideContent(int x, int y) {
		return bounds.contains(x, y);
	}

	/**
	 * Wraps the given text to match a given width.
	 *
	 * @param text the text to wrap
	 * @param textWidth the target width
	 * @return an array with one entry per line: a {@link String}, or the
	 * words of the line when the text is justified
	 */
	private Object[] wrapText(String text, int textWidth) {
		String lines[] = DrawUtil.wrapText(text, textWidth, font);
		if ((alignFlags & 0x40) != 0) {
			String split[][] = new String[lines.length][];
			for (int i = lines.length - 1; i >= 0; i--) {
				split[i] = CommandEntry.split(lines[i], ' ');
			}
			return split;
		}
		return lines;
	}

	/**
	 * @return the number of lines that fit in the content area, or -1 if
	 * the screen is not shown
	 */
	private int visibleLineCount() {
		if (super.isShown()) {
			// Returns -1 when the screen is not shown, which paintText and isAtBottom rely on.
			return contentBounds.height / font.getHeight();
		}
		return -1;
	}

	/**
	 * Scrolls the bounds up or down.
	 *
	 * @param up scroll up if true, otherwise scroll down
	 * @param amount the number of lines to scroll
	 */
	private void scroll(boolean up, int amount) {
		if (up) {
			if (!isAtTop()) {
				scrollTop -= amount;
				// Scrolling up is clamped at the first line.
				if (scrollTop < 0) {
					scrollTop = 0;
				}
				requestRepaint();
			}
		} else {
			if (!isAtBottom()) {
				int lineCount = wrappedLines.length;
				// The cap is the bottom isAtBottom reports. With 20 lines and 5 visible, scrollTop
				// stops at 15 whatever the amount.
				int maxScrollTop = lineCount - visibleLineCount();
				scrollTop += amount;
				if (scrollTop > maxScrollTop) {
					scrollTop = maxScrollTop;
				}
				requestRepaint();
			}
		}
	}

	/**
	 * Checks whether the screen is scrolled to the top.
	 *
	 * @return true if the screen is scrolled to the top
	 */
	private boolean isAtTop() {
		return scrollTop == 0;
	}

	/**
	 * Checks whether the screen is scrolled to the bottom.
	 *
	 * @return true if the screen is scrolled to the bottom
	 */
	private boolean isAtBottom() {
		// This matches the extra painted line. With 20 lines and 5 visible, the view is at the
		// bottom once scrollTop reaches 15.
		// Lines not wrapped yet (no text, or new text not painted) leave nothing to scroll to.
		return wrappedLines == null || scrollTop + visibleLineCount() + 1 > wrappedLines.length;
	}

}
