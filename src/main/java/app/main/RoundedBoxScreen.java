/*
 * Draws TextScreen content inside a white rounded box with a black outline, inset 8 px on every
 * side. paint shrinks the inherited bounds by the same 8 px, so the text sits within the box.
 */
package app.main;

import javax.microedition.lcdui.Graphics;

public class RoundedBoxScreen extends TextScreen {
  
  public RoundedBoxScreen(String title) {
    super(title);
  }

  protected final void paintBackground(Graphics g, int x, int y, int width, int height) {
    super.paintBackground(g, x, y, width, height);
    g.setColor(255, 255, 255);
    g.fillRoundRect(x + 8, y + 8, width - 16, height - 16, 20, 20);    
    g.setColor(0, 0, 0);
    g.drawRoundRect(x + 8, y + 8, width - 16, height - 16, 20, 20);    
  }

  protected final void paintNothing(Graphics g, int x, int y, int width, int height) {
  }

  /**
   * The text is painted in bounds inset 8 px on each side, and the x, y, width and height
   * arguments are not used.
   */
  public final synchronized void paint(Graphics g, int x, int y, int width, int height) {
    bounds.x += 8;
    bounds.y += 8;    
    bounds.width -=  16;
    bounds.height -=  16;
    super.paint(g, bounds.x, bounds.y, bounds.width, bounds.height); 
  }

}
