package app.main;

import javax.microedition.lcdui.Graphics;

public class InsetBubble extends ScrollableImageItem {
    public InsetBubble(String string) {
        super(null);
    }

    /**
     * Paints the parent bubble, then a white box inset 8 per side: width 100 gives an 84-wide
     * inner box.
     */
    protected final void paintBackground(Graphics g, int x, int y, int w, int h) {
        super.paintBackground(g, x, y, w, h);
        // paint white nested bubble
        g.setColor(255, 255, 255);
        g.fillRoundRect((x + (8)), (y + (8)), (w - (8 * 2)), (h - (8 * 2)), 20, 20);
        g.setColor(0, 0, 0);
        g.drawRoundRect((x + (8)), (y + (8)), (w - (8 * 2)), (h - (8 * 2)), 20, 20);
    }

    public synchronized void paint(Graphics g, int x, int y, int w, int h) {
        // reposition white components :)
        bounds.x = x + 8;
        bounds.y = y + 8;
        bounds.width = w - (8 * 2);
        bounds.height = h - (8 * 2);
        // Passes the area inset from the arguments, so content lands inside the white box.
        super.paint(g, bounds.x, bounds.y, bounds.width, bounds.height);
    }
}
