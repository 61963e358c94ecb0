package app.main;

/**
 * One column of a {@link ListBase} table: its title, width, alignment, value type and colors.
 * <p>
 * The type decides how a cell is edited, parsed and sorted: 0 string, 1 number (Integer or Long),
 * 3 date. Colors are 0xRRGGBB, and -1 means the table's own color is used.
 */
public class Column {
	public String title;

	/** Width in pixels. */
	public int width;

	/** Width in percent of the screen width, kept so a size change can recompute width. */
	public int widthPercent;

	/** Alignment bits of the title and the cells: 1 left, 2 centre, 4 right. */
	public int style;

	/** Value type: 0 string, 1 number, 3 date. */
	public int type;

	/** Set once sorting has sized the column to its content; a size change clears it. */
	public boolean laidOut;

	public int cellBackground = -1;
	public int cellText = -1;
	public int background = -1;
	public int headerText = -1;

	public Column(ListBase table) {
	}
}
