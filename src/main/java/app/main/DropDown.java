/*
 * A selection list that shows only a header line, with the chosen item and an arrow, until show()
 * expands it and the list is drawn beneath the header. Height is shared with the inherited list:
 * setHeight gives the list whatever is left below the header when expanded and zero when
 * collapsed. onCommand collapses it again before passing the command on, and pointer events are
 * shifted into list coordinates.
 */
package app.main;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DropDown
        extends OptionListScreen {

    private boolean expanded;

    /**
     * Width of the arrow box, 12% of the content screen width, set in attachTo.
     */
    private int arrowWidth;

    public DropDown(String title) {
        this(title, null, null);
    }

    private DropDown(String title, Object[] items, Image[] images) {
        super(title, null, null, 2);
        list.setHeight(0);
        ScreenBase.theme.applySkin(this);
    }

    public final void setHeight(int value) {
        if (expanded) {
            super.setHeight(value);
            list.setHeight(value - getHeaderHeight());
            return;
        }
        super.setHeight(value);
        list.setHeight(0);
    }

    public final synchronized void show() {
        super.show();
        expanded = true;
        // The expanded list is five font lines tall; with a font 12 high, the header is 16 and the
        // total 76. The dropdown also becomes the selected item of its content screen.
        int listHeight = font.getHeight() * 5;
        setHeight(getHeaderHeight() + listHeight);
        list.setHeight(listHeight);
        ContentScreen screen = this.screen;
        screen.setSelectedIndex(screen.items.indexOf(this));
    }

    protected final synchronized void paint(Graphics g, int x, int y, int width, int height) {
        // The height passed in covers the list when expanded, so it is cut back to the header
        // before drawing.
        if (expanded) height -= list.getHeight();
        g.setColor(borderColor);
        g.drawRect(x, y, width, height);
        // arrow box at the right edge
        int arrowX = x + width - arrowWidth;
        int arrowY = y + 2;
        int arrowBoxWidth = arrowWidth - 2;
        int arrowBoxHeight = height - 4;
        g.setColor(borderColor);
        g.drawRect(arrowX, arrowY, arrowBoxWidth, arrowBoxHeight);
        g.setColor(expanded ? focusColor : textColor);
        DrawUtil.drawArrow(g, arrowX + 2, arrowY + arrowBoxWidth / 4, arrowBoxWidth - 4, true);
        if (list.getSelectedIndex() != -1) {
            g.setFont(font);
            g.setColor(textColor);
            // The text is fitted to the width left of the arrow box, less 4 for margins.
            int textWidth = width - (arrowWidth + 4);
            String selectedText = list.getItem(list.getSelectedIndex()).toString();
            g.drawString(DrawUtil.fitText(selectedText, textWidth, font), x + 2, y + DrawUtil.alignOffset(selectedText, height, 16, font), Graphics.TOP | Graphics.LEFT);
        }
        if (expanded)
            super.paint(g, x, y + height, list.getWidth(), list.getHeight());
    }

    protected final void onPointerPressed(int x, int y) {
        // Coordinates are made relative to the list's top-left corner, below the header.
        list.handlePointerPressed(x - bounds.x, y - bounds.y - getHeaderHeight());
    }

    protected final void onPointerDragged(int x, int y) {
        list.handlePointerDragged(x - bounds.x, y - bounds.y - getHeaderHeight());
    }

    protected final void onPointerReleased(int x, int y) {
        list.handlePointerReleased(x - bounds.x, y - bounds.y - getHeaderHeight());
    }

    final void attachTo(ContentScreen contentScreen) {
        // A height of 0 means no size yet, so it starts collapsed at the header height.
        if (getHeight() == 0) {
            super.attachTo(contentScreen);
            setHeight(getHeaderHeight());
        } else super.attachTo(contentScreen);
        arrowWidth = contentScreen.getWidth() * 12 / 100;
    }

    final void onCommand(Command command, Displayable displayable) {
        expanded = false;
        // Removes the list's share, so in the example above 76 returns to 16.
        setHeight(getHeight() - list.getHeight());
        super.onCommand(command, displayable);
    }

    private int getHeaderHeight() {
        return font.getHeight() + 4;
    }
}
