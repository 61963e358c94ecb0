/*
 * Draws alert panes with the icon on the left and the wrapped message beside it, on a white band
 * as tall as the taller of the two. paintBackground wraps and caches the message lines and paint
 * reads that cache, so the background must be painted first.
 */
package com.velnotor.ui.skin;

import app.main.Alerts;
import app.main.DrawUtil;

import javax.microedition.lcdui.Graphics;

public class MStocksOptionPane extends Alerts {
protected final void paintBackground(Graphics g, int x, int y, int width, int height) {
	if (wrappedLines == null)
		wrappedLines = DrawUtil.wrapText(message, width - icon.getWidth() - 4, font);
	DrawUtil.fillBackground(g, x, y, width, height, borderColor, borderStyle);
	// Each line takes the font height plus 2 pixels; with a 12-pixel font and 3 lines the band is
	// 42 pixels, or the icon height if that is larger.
	int lineHeight = (font.getHeight() + 2);
	int rectHeight = Math.max(icon.getHeight(), wrappedLines.length * lineHeight);
	g.setColor(255, 255, 255);
	g.fillRect(x, y + DrawUtil.alignOffset(-1, rectHeight, height, anchor), width, rectHeight);
	g.drawImage(icon, x + 2, y + DrawUtil.alignOffset(-1, icon.getHeight(), height, anchor),
	Graphics.TOP | Graphics.LEFT);
	
}

protected final void paint(Graphics g, int x, int y, int width, int height) {
	int lineHeight = (font.getHeight() + 2);
	int rectHeight = Math.max(icon.getHeight(), wrappedLines.length * lineHeight);
	// Text starts 4 pixels past the icon's right edge, matching the width taken off when the
	// message was wrapped.
	super.paint(g, x + icon.getWidth() + 4, y + DrawUtil.alignOffset(-1, rectHeight, height, alignment), width, rectHeight);
}
}
