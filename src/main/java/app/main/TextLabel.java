/*
 * A non-focusable item that shows trimmed text, drawn with a 2 pixel inset on each side, and whose
 * height follows the number of lines the text wraps to at the item's width. The height is
 * recomputed when text is set, on resize while wrapping, and when shown, but only once the label
 * is attached to a screen.
 */
package app.main;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLabel extends BaseItem {

    private String text;

    private int alignment = 1;

    /**
     * Bit 1 turns on wrapping and bit 2 makes setFont add underlining; the constructor sets only
     * bit 1.
     */
    private int flags;

    /**
     * -1 means the counted lines have no cap.
     */
    private int maxLines = -1;

    public TextLabel(final String text) {
        this(null, text, 1);
    }

    private TextLabel(final String title, final String text,
            final int alignment) {
        super(null);
        setText(text);
        flags = 1;
        setFont(font);
        ScreenBase.theme.applySkin(this);
    }

    public void setFont(final Font font) {
        super.setFont(((flags & 2) != 0 && !font.isUnderlined()) ?
            Font.getFont(font.getFace(), font.getStyle() | Font.STYLE_UNDERLINED,
            font.getSize()) : font);
    }

    public void setAlignment(final int alignment) {
        this.alignment = 2;
        invalidate();
    }

    private synchronized void setText(String text) {
        if (text != null) {
            // Surrounding whitespace is dropped; null stays null and paints nothing.
            text = text.trim();
        }
        this.text = text;
        if (isWrapping()) {
            updateHeight(getWidth());
        }
        if (screen != null) {
            screen.detachItem(this);
        }
        invalidate();
    }

    protected void onShown() {
        updateHeight(bounds.width);
    }

    protected void onSizeChanged(final int width, final int height) {
        if (isWrapping()) {
            updateHeight(width);
        }
    }

    protected synchronized void paint(final Graphics g,
            final int x, final int y, final int width, final int height) {
        if (text != null) {
            DrawUtil.drawText(g, x + 2, y + 2,
                width - 4, height, text, font, alignment,
                textColor, true);
        }
    }

    private boolean isWrapping() {
        return (flags & 1) != 0;
    }

    protected boolean isFocusable() {
        return false;
    }

    private void updateHeight(final int width) {
        if (screen == null) {
            return;
        }
        final String[] lines;
        if (text != null) {
            // The wrap width leaves out the 2 pixel inset on each side that paint uses.
            lines = DrawUtil.wrapText(text, width - 4, font);
        } else {
            lines = new String[]{""};
        }
        final int lineSpacing = 2;
        int numLines;
        if (maxLines == -1) {
            numLines = lines.length;
        } else if (maxLines > lines.length) {
            numLines = lines.length;
        } else {
            numLines = maxLines;
        }
        // Each line costs the font height plus 2 pixels, e.g. three lines of a 12 pixel font give
        // 3 * 12 + 2 * 3 = 42, or 28 with maxLines of 2.
        bounds.height = numLines * font.getHeight() + lineSpacing * numLines;
        // A result with no lines still gets one line's height.
        if (bounds.height == 0) {
            bounds.height = font.getHeight() + lineSpacing;
        }
    }

    void attachTo(final ContentScreen newOwner) {
        super.attachTo(newOwner);
        if (newOwner != null) {
            // When no size is set, the defaults are 95% of the owner's width and one font line
            // plus 2 pixels.
            if (bounds.width == 0) {
                bounds.width = ((ScreenBase)newOwner).getWidth() * 95 / 100;
            }
            if (bounds.height == 0) {
                bounds.height = font.getHeight() + 2;
            }
        }
    }

}
