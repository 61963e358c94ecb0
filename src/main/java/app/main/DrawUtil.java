package app.main;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing helpers shared by the screens and items.
 * <p>
 * Colors are 0xRRGGBB ints. Alignment bits: 1 left, 2 horizontal centre, 4 right, 8 top,
 * 16 vertical centre, 32 bottom, 64 justify. The style arguments passed by skins are not used:
 * areas are filled with a solid color.
 */
public final class DrawUtil {

	private DrawUtil() {
	}

	/**
	 * Packs the components into a 0xRRGGBB color. The alpha component is not kept.
	 */
	public static int composeColor(int r, int g, int b, int alpha) {
		return ((r & 0xff) << 16) | ((g & 0xff) << 8) | (b & 0xff);
	}

	/**
	 * The readable text color on a background of the given color: black on light colors, white
	 * on dark ones.
	 */
	public static int contrastColor(int r, int g, int b) {
		// Perceived luminance, 0 to 255.
		int luminance = (r * 299 + g * 587 + b * 114) / 1000;
		return luminance > 127 ? 0x000000 : 0xffffff;
	}

	/**
	 * The thickness of a scroll bar. Touch screens get a wider one.
	 */
	public static int scrollbarWidth(boolean hasPointer) {
		return hasPointer ? 10 : 5;
	}

	/**
	 * The offset that aligns a thing of the given size within the space. Pass the width and -1
	 * as height for a horizontal offset, or -1 as width and the height for a vertical one.
	 */
	public static int alignOffset(int width, int height, int space, int align) {
		if (width != -1) {
			if ((align & 2) != 0) {
				return (space - width) / 2;
			} else if ((align & 4) != 0) {
				return space - width;
			}
		} else {
			if ((align & 16) != 0) {
				return (space - height) / 2;
			} else if ((align & 32) != 0) {
				return space - height;
			}
		}
		// left, top and justify
		return 0;
	}

	/**
	 * The offset that aligns a line of text within the space: horizontally by its width when
	 * align has a horizontal bit, otherwise vertically by the font height.
	 */
	public static int alignOffset(String text, int space, int align, Font font) {
		if ((align & (1 | 2 | 4 | 64)) != 0) {
			return alignOffset(font.stringWidth(text), -1, space, align);
		}
		return alignOffset(-1, font.getHeight(), space, align);
	}

	/**
	 * Breaks the text into lines no wider than width. Lines break at new lines and spaces; a
	 * word wider than a line is cut. Always returns at least one line.
	 */
	public static String[] wrapText(String text, int width, Font font) {
		Vector lines = new Vector();
		int length = text.length();
		int start = 0;
		int end;
		do {
			end = text.indexOf('\n', start);
			if (end == -1) {
				end = length;
			}
			if (start == end) {
				lines.addElement("");
			}
			// one line per pass until the paragraph is used up
			int i = start;
			while (i < end) {
				int k = i + 1;
				while (k <= end && font.substringWidth(text, i, k - i) <= width) {
					k++;
				}
				int cut = k - 1;
				if (cut == end) {
					lines.addElement(text.substring(i, end));
					break;
				}
				if (cut <= i) {
					// not even one character fits: take it anyway
					cut = i + 1;
				}
				int space = text.lastIndexOf(' ', cut);
				if (space > i) {
					lines.addElement(text.substring(i, space));
					i = space + 1;
				} else {
					lines.addElement(text.substring(i, cut));
					i = cut;
				}
			}
			start = end + 1;
		} while (end < length);
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Returns the text unchanged when it fits the width, otherwise its longest start that fits
	 * with "..." appended.
	 */
	public static String fitText(String text, int width, Font font) {
		if (font.stringWidth(text) <= width) {
			return text;
		}
		int dotsWidth = font.stringWidth("...");
		int n = text.length();
		while (n > 0 && font.substringWidth(text, 0, n) + dotsWidth > width) {
			n--;
		}
		return text.substring(0, n) + "...";
	}

	/**
	 * Draws the text in the area with the alignment bits; with wrap the text is broken into lines
	 * of the area's width, and the block of lines is aligned as a whole vertically.
	 */
	public static void drawText(Graphics g, int x, int y, int w, int h, String text, Font font, int align,
			int color, boolean wrap) {
		String[] lines = wrap ? wrapText(text, w, font) : new String[] { text };
		int lineHeight = font.getHeight();
		// lines below the area are left out; the first always shows
		int count = Math.min(lines.length, Math.max(1, h / lineHeight));
		y += alignOffset(-1, count * lineHeight, h, align);
		g.setFont(font);
		g.setColor(color);
		for (int i = 0; i < count; i++) {
			g.drawString(lines[i], x + alignOffset(font.stringWidth(lines[i]), -1, w, align), y,
					Graphics.TOP | Graphics.LEFT);
			y += lineHeight;
		}
	}

	/**
	 * Fills the area with the color.
	 */
	public static void fillBackground(Graphics g, int x, int y, int w, int h, int color, int style) {
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}

	/**
	 * Fills a rounded frame with the fill color and outlines it with the stroke color.
	 */
	public static void drawFrame(Graphics g, int x, int y, int w, int h, int fill, int stroke) {
		g.setColor(fill);
		g.fillRoundRect(x, y, w, h, 20, 20);
		g.setColor(stroke);
		g.drawRoundRect(x, y, w - 1, h - 1, 20, 20);
	}

	/**
	 * Draws a filled triangle in the current color, size wide and half as high, pointing down or
	 * up, with its top left corner at x, y.
	 */
	public static void drawArrow(Graphics g, int x, int y, int size, boolean down) {
		int half = size / 2;
		if (down) {
			g.fillTriangle(x, y, x + size, y, x + half, y + half);
		} else {
			g.fillTriangle(x, y + half, x + size, y + half, x + half, y);
		}
	}

	/**
	 * Draws a scroll bar: the track and a thumb in the color. The bar is horizontal when it is
	 * wider than high. total, visible and first count rows, columns or pixels of the content;
	 * the thumb's bounds are stored into thumb.
	 */
	public static void drawScrollBar(Graphics g, int x, int y, int w, int h, int total, int visible, int first,
			Bounds thumb, int color, int style) {
		boolean horizontal = w > h;
		int length = horizontal ? w : h;
		int thumbLength = length;
		int thumbPos = 0;
		if (total > visible && total > 0) {
			thumbLength = length * visible / total;
			// the thumb stays at least as long as the bar is thick
			int minLength = Math.min(length, horizontal ? h : w);
			if (thumbLength < minLength) {
				thumbLength = minLength;
			}
			thumbPos = (length - thumbLength) * first / (total - visible);
			if (thumbPos > length - thumbLength) {
				thumbPos = length - thumbLength;
			}
			if (thumbPos < 0) {
				thumbPos = 0;
			}
		}
		g.setColor(0xdddddd);
		g.fillRect(x, y, w, h);
		if (horizontal) {
			thumb.x = x + thumbPos;
			thumb.y = y;
			thumb.width = thumbLength;
			thumb.height = h;
		} else {
			thumb.x = x;
			thumb.y = y + thumbPos;
			thumb.width = w;
			thumb.height = thumbLength;
		}
		g.setColor(color);
		g.fillRect(thumb.x, thumb.y, thumb.width, thumb.height);
	}

	/**
	 * Scales the image to exactly width x height (nearest neighbour), keeping transparency.
	 */
	public static Image scaleImage(Image source, int width, int height) {
		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();
		int[] sourcePixels = new int[sourceWidth * sourceHeight];
		source.getRGB(sourcePixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int row = (y * sourceHeight / height) * sourceWidth;
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = sourcePixels[row + x * sourceWidth / width];
			}
		}
		return Image.createRGBImage(pixels, width, height, true);
	}
}
