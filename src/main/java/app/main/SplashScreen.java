/*
 * Shows the app logo scaled to fit and paints the license text over it, positioned inside the
 * bounds by DrawUtil.alignOffset.
 */
package app.main;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends InsetBubble {

	public SplashScreen() {
		super(null);
		super.alignment = 18;
		rescaleToFit();
		try {
			Image source = Image.createImage("/images/app-logo.png");
			super.setSourceImage(source);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}			
	}
	
	public final synchronized void paint(Graphics g, int x, int y, int w, int h) {
		super.paint(g, x, y, w, h);
		// Clipping to the given area keeps the overlay text inside it.
		g.setClip(x, y, w, h);
		g.setFont(font);
		g.setColor(textColor);
		String text = Constants.textTwo;
		int horz = bounds.x + DrawUtil.alignOffset(text, bounds.width, 2, font);
		// The text sits two pixels above the offset that alignOffset computes.
		int vert = bounds.y + DrawUtil.alignOffset(text, bounds.height, 32, font) - 2;
		g.drawString(text, horz, vert, Graphics.TOP | Graphics.LEFT);
	}
}
