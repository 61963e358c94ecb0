package app.main;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A DetailItemList is an TextScreen that allows showing an additional
 * description under each of its items.
 */
public class DetailItemList extends TextScreen
{
	/**
	 * Creates a new DetailItemList
	 *
	 * @param title the title of the list
	 */
	public DetailItemList(String title)
	{
		super(title);

		setFont(Font.getFont(defaultFont.getFace(), Font.STYLE_BOLD, defaultFont.getSize()));
		// The value 8 is Font.SIZE_SMALL, so detail strings use a small plain font under a bold
		// title.
		font = Font.getFont(defaultFont.getFace(), Font.STYLE_PLAIN, 8);

		ScreenBase.theme.applySkin(this);
	}


	/*
	 * Adds an item together with a detail string shown under it.
	 * @param item The item to add, may be <code>null</code>.
	 * @param detail some string to be associated with the item in the list
	 * @param icon The icon for this item, may be <code>null</code>.
	 */
	public synchronized final void addItemWithDetail(Object item, Object detail, Image icon)
	{
		// Each item is stored as an {item, detail} pair. indexOf, sort and paintRow all cast
		// elements to Object[] and rely on this shape.
		super.append(new Object[] { item, detail }, icon);
	}


	/**
	 * Sets the highlight color to a fixed light gray; the arguments
	 * are ignored.
	 *
	 * @param primaryColor the first background color
	 * @param secondaryColor the second background gradient color
	 * @param textColor the color of the item text
	 */
	public final void initColors(int primaryColor, int secondaryColor, int textColor)
	{
		highlightColor = DrawUtil.composeColor(238, 238, 238, 0);
	}


	protected final int getRowHeight()
	{
		// This is the title line plus the detail line plus 10 px. For example, 14 + 12 + 10 = 36.
		return font.getHeight() + defaultFont.getHeight() + 10;
	}


	protected final int getCellHeight()
	{
		return getRowHeight();
	}


	public final int getItemHeight()
	{
		// The square icon box is 13% of the list width, so a width of 240 gives 31.
		return getWidth() * 13 / 100;
	}


	public synchronized final void sort()
	{
		sortWith(new FirstColumnAdapter(this));
	}

	public synchronized final int indexOf(Object item) {
		// The search runs from the end, so the last match wins. The result is -1 when no item's
		// first element equals the argument.
		int i = items.size() - 1;

		while (i >= 0)
		{
			Object first = ((Object[])items.elementAt(i))[0];
			if (first != null ? first.equals(item) : item == null)
				break;

			i--;
		}

		return i;
	}

	public void paintRows(Graphics g, int x, int y, int width, int height)
	{
		// Rows are inset 2 px from the left and narrowed by 3 px overall.
		super.paintRows(g, x + 2, y, width - 2 - 1, height);
	}


	protected void paintRow(Graphics g, int x, int y, int width, int height, int rowIndex, boolean selected)
	{
		// A 2 px gap is left above and below each row.
		y += 2; height -=4;

		if (selected)
			paintCursor(g, x, y, width, height);

		int imageWidth = getItemHeight();
		boolean imagePainted = paintImage(g, x , y, imageWidth, imageWidth, rowIndex);

		if (imagePainted)
		{
			x += imageWidth;
			width -= imageWidth;
		}

		// The top band holds the item text: one default-font line plus 2 px.
		int detailHeight = (defaultFont.getHeight()) + 2;

		if (!selected && highlightColor != -1)
		{
			g.setColor(highlightColor);
			g.fillRect(x, y, width, detailHeight);
		}

		g.setColor(0);

		// When an icon was painted, the border also encloses the icon area.
		if (imagePainted)
			g.drawRect(x - imageWidth, y, width + imageWidth - 1, height);
		else
			g.drawRect(x, y, width - 1, height);

		x += 2;
		width -= 4;

		Object[] theitem = (Object[])items.elementAt(rowIndex);

		if (theitem[0] != null)
			paintItemText(g, theitem[0], x, y, width, detailHeight, selected);

		if (theitem[1] != null)
			DrawUtil.drawText(g, x, y + detailHeight, width, height - detailHeight, theitem[1].toString(), font, 17, 0, true);
	}


	/**
	 * The background color of the top band of unselected rows.
	 * This can be disabled by setting this to -1.
	 */
	public int highlightColor = -1;

	/**
	 * The font used to display the detail strings in this list.
	 */
	public Font font;

}
