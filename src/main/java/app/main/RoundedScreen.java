/*
 * Gives ContentScreen a white rounded panel with a black outline, inset 4 px from its area.
 * Content is painted inside the panel, 6 px from the sides and 8 px from the top and bottom.
 */
package app.main;

import javax.microedition.lcdui.Graphics;

public class RoundedScreen extends ContentScreen {

  public RoundedScreen(String title) {
    super(title);
  }

  protected final void paintBackground(Graphics g, int x, int y, int width, int height) {
    super.paintBackground(g, x, y, width, height);
    g.setColor(255, 255, 255);
    g.fillRoundRect(x + 4, y + 4, width - 8, height - 8, 20, 20);    
    g.setColor(0, 0, 0);
    g.drawRoundRect(x + 4, y + 4, width - 8, height - 8, 20, 20);    
  }

  /**
   * The inherited bounds are shrunk by 6 px horizontally and 8 px vertically, so the content
   * clears the 20 px corner arcs.
   */
  protected final synchronized void paint(Graphics g, int x, int y, int width, int height) {
    bounds.x += 6;
    bounds.y += 8;
    bounds.width -=  12;
    bounds.height -=  16;
    super.paint(g, bounds.x, bounds.y, bounds.width, bounds.height); 
  }

  protected final void paintScrollbar(Graphics g, int x, int y, int width, int height) {
    // The scrollbar is trimmed 8 px at top and bottom.
    super.paintScrollbar(g, x, y + 8, width, height - 16);
  }

}
