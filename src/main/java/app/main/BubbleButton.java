/*
 * Draws a detail list inside a white rounded box inset 4 pixels from the inherited background, and
 * shrinks the areas handed to the inherited paint, scrollbar and row painting so they fit inside
 * that box.
 */
package app.main;

import javax.microedition.lcdui.Graphics;

public class BubbleButton extends DetailItemList {
    public BubbleButton(String string) {
        super(string);
    }

    protected final void paintBackground(Graphics g, int x, int y, int w, int h) {
        super.paintBackground(g, x, y, w, h);
        // paint white nested bubble
        g.setColor(255, 255, 255);
        g.fillRoundRect((x + (4)), (y + (4)), (w - (4 * 2)), (h - (4 * 2)), 20, 20);
        g.setColor(0, 0, 0);
        g.drawRoundRect((x + (4)), (y + (4)), (w - (4 * 2)), (h - (4 * 2)), 20, 20);
    }

    /**
     * Works on the stored bounds field instead of the arguments: it moves 4 right and 4 down and
     * cuts 10 from the width and 8 from the height, so a 100 by 60 area becomes 90 by 52.
     */
    public synchronized void paint(Graphics g, int x, int y, int w, int h) {
        // reposition white components :)
        bounds.x += 4;
        bounds.y += 4;
        bounds.width -= ((4 * 2) + (1 * 2));
        bounds.height -= (4 * 2);
        super.paint(g, bounds.x, bounds.y, bounds.width, bounds.height);
    }

    public final void paintScrollbar(Graphics g, int x, int y, int w, int h) {
        super.paintScrollbar(g, x, (y + (4 * 2)), w, (h - (4 * 2 * 2)));
    }

    public final void paintRows(Graphics g, int x, int y, int w, int h) {
        // reposition row components :)
        bounds.x += 1 * 2;
        bounds.y += 4;
        bounds.width -= (1 * 2 * 2);
        bounds.height -= (4 * 2);
        super.paintRows(g, bounds.x, bounds.y, bounds.width, bounds.height);
    }
}
