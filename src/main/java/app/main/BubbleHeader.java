/*
 * Paints a scrollable text view as a framed background holding a white rounded box inset 4 pixels,
 * and narrows the text and scrollbar areas so they sit inside that box.
 */
package app.main;

import javax.microedition.lcdui.Graphics;

public final class BubbleHeader extends ScrollableTextView {
    public BubbleHeader(String string) {
        super(string);
    }

    protected final void paintBackground(Graphics g, int x, int y, int w, int h) {
        DrawUtil.drawFrame(g, x, y, w, h, backgroundColor, borderColor);
        // paint white nested bubble
        g.setColor(255, 255, 255);
        g.fillRoundRect((x + (4)), (y + (4)), (w - (4 * 2)), (h - (4 * 2)), 20, 20);
        g.setColor(0, 0, 0);
        g.drawRoundRect((x + (4)), (y + (4)), (w - (4 * 2)), (h - (4 * 2)), 20, 20);
    }

    public final synchronized void paint(Graphics g, int x, int y, int w, int h) {
        // reposition white components :)
        bounds.x = x + 4;
        bounds.y = y + 4;
        bounds.width = w - ((4 * 2) + (1 * 2));
        bounds.height = h - (4 * 2);
        super.paint(g, bounds.x, bounds.y, bounds.width, bounds.height);
    }

    /**
     * Empty, so nothing is drawn in place of the inherited frame painting.
     */
    protected final void paintFrame(Graphics g, int x, int y, int w, int h) {
    }

    public final void paintScrollBar(Graphics g, int x, int y, int w, int h) {
        super.paintScrollBar(g, x, (y + (4 * 2)), w, (h - (4 * 2 * 2)));
    }
}
