/*
 * Wraps the ListBase table in a white rounded panel with a black outline, inset 4 px from the area
 * it gets. Each paint hook adjusts its area before passing it to ListBase: the content and rows
 * are shrunk, the scrollbar is trimmed, the overlay is shifted and narrowed, and the header gets a
 * filled, outlined box.
 */
package app.main;

import javax.microedition.lcdui.Graphics;

public class BorderedForm extends ListBase {

  public BorderedForm(String title) {
    super(title);
  }

  /**
   * The panel is inset 4 px on every side with 20 px corner arcs; for example, a width of 240
   * gives a box 232 px wide starting at x + 4. The outline is drawn after the fill so it stays on
   * top.
   */
  protected final void paintBackground(Graphics g, int x, int y, int width, int height) {
    super.paintBackground(g, x, y, width, height);
    g.setColor(255, 255, 255);
    g.fillRoundRect(x + 4, y + 4, width - 8, height - 8, 20, 20);    
    g.setColor(0, 0, 0);
    g.drawRoundRect(x + 4, y + 4, width - 8, height - 8, 20, 20);    
  }

  /**
   * The inherited bounds field is shrunk by 4 px at left and top and by 10 px in each size, and
   * super gets bounds instead of the x, y, width and height arguments.
   */
  public final synchronized void paint(Graphics g, int x, int y, int width, int height) {
    bounds.x += 4;
    bounds.y += 4;    
    bounds.width -= 10;
    bounds.height -= 10;
    super.paint(g, bounds.x, bounds.y, bounds.width, bounds.height); 
  }

  public final void paintScrollbar(Graphics g, int x, int y, int width, int height) {
    // The scrollbar is kept 8 px clear of the rounded corners at top and bottom.
    super.paintScrollbar(g, x, y + 8, width, height - 16);
  }

  public final void paintOverlay(Graphics g, int x, int y, int width, int height) {
    super.paintOverlay(g, x, y - 2, width - 16, height);
  }

  /**
   * The header is widened by 2 px and filled with backgroundColor before ListBase draws on it. The
   * black frame is drawn last so the header text cannot cover it.
   */
  public final void paintHeader(Graphics g, int x, int y, int width, int height) {
    width += 2;
    g.setColor(backgroundColor);
    g.fillRect(x, y, width, height);    
    super.paintHeader(g, x, y, width, height);
    g.setColor(0, 0, 0);
    g.drawRect(x, y, width, height);
  }

  /**
   * Rows get the same bounds adjustment as paint, so they line up with the content area.
   */
  public final void paintRows(Graphics g, int x, int y, int width, int height) {
    bounds.x += 4;
    bounds.y += 4;    
    bounds.width -= 10;
    bounds.height -= 10;
    super.paintRows(g, bounds.x, bounds.y, bounds.width, bounds.height); 
  }

}
