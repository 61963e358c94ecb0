/*
 * Shows a list as a table whose rows are Object arrays, one entry per column, and whose columns
 * sit in a Vector of Column objects. The header is painted above the rows. paint and sizeChanged
 * take the header height out of the inherited bounds, so rows start below it. Horizontal scrolling
 * uses firstColumn, and every width sum, hit test and paint loop starts counting from that index.
 * Pointer drags near a header border resize a column, and header taps sort by that column.
 * Per-cell colours live in cellStyles, keyed by row and column, and are moved to the rows' new
 * places after a sort. formatValue and parseCell turn cell values into text and back according to
 * the column type.
 */
package app.main;

import br.framework.jme.midlet.MIDlet;

import com.flurry.agent.Agent;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Keys move the focus between columns and rows. Taps either pick a cell or sort by a header
 * column, and drags near a header border change a column's width.
 */
public class ListBase extends TextScreen {
	/**
	 * Distance in pixels from a column's right edge within which a header drag counts as grabbing
	 * that border.
	 */
	private static final int RESIZE_THRESHOLD = 5;

    /**
     * Column objects in display order; a column's index is also the position of its value in each
     * row array.
     */
    private Vector columns;
    
    public int backgroundColor;
    
    private int textColor;
    private int cellBorderColor;


    public boolean drawGrid;

    /**
     * Set on a press that the superclass marks as pointerPressed, and reset to -1 after a tapped
     * cell is handled. The release compares the elapsed time with 250 ms.
     */
    private long lastTapTime = -1;

    /**
     * x of the previous header drag event, or -1 when no resize is under way.
     * handlePointerReleased resets it and ends the release there.
     */
    private int dragX = -1;
    private int lineColor;
    /**
     * Index of the leftmost column shown; every left-to-right width sum in this class starts from
     * it.
     */
    private int firstColumn;
    private int focusedColumn;

    /**
     * -1 means no stripe fill is painted for that row parity.
     */
    private int evenRowColor = -1;
    private int oddRowColor = -1;
    /**
     * Set when a press lands in the header without the superclass marking pointerPressed. A
     * release in the header uses it to trigger a sort.
     */
    private boolean tapPending;
    /**
     * -1 means no column has been sorted yet. Sorting the same column again flips ascending.
     */
    private int sortColumn = -1; 
    private boolean ascending = true;
    /**
     * Created on the first setCellColor call; while null, no cell has its own colour.
     */
    private Vector cellStyles;


    /**
     * Refilled on every paint. Its height stays 0 when the header is hidden, so inHeader never
     * matches and sizeChanged subtracts nothing.
     */
    private Bounds headerBounds;
    
    private boolean showHeader = true;
    private boolean showCellBorder = true;

    /**
     * When true, every resize step repaints; when false, one repaint happens on pointer release
     * instead.
     */
    public boolean repaintOnDrag;


    /**
     * applySkin runs last so that the skin can replace the defaults set just above it.
     */
    public ListBase(String title) {
        super(title);
        this.columns = new Vector(2);
        this.cellBorderColor = super.selectedTextColor;
        this.drawGrid = true;
        this.headerBounds = new Bounds();
        theme.applySkin(this);
    }

    /**
     * A value that is not an Object array becomes a one-entry row, so a plain String fills column
     * 0. An array is stored as it is, not copied.
     */
    public final synchronized void append(Object item, Image icon) {
        super.append(wrapArray(item), icon);
    }

	public final synchronized void insert(int itemIndex, Object item, Image icon) {
		super.insert(itemIndex, wrapArray(item), icon);
	}

	public final synchronized void setCellValue(int itemIndex, int columnIndex, Object data) {
        checkIndex(itemIndex);
        checkColumn(columnIndex);
		Object[] array = (Object[])items.elementAt(itemIndex);
		// Rows added with append or insert may hold fewer entries than there are columns. The row
		// is widened to the column count, and existing values are kept.
		if (array == null || array.length < columns.size()) {
			Object[] tmp = new Object[columns.size()];
			if (array != null) {
				System.arraycopy(array, 0, tmp, 0, array.length);
			}
			array = tmp;
			items.setElementAt(array, itemIndex);
		}
		array[columnIndex] = data;
        requestRepaint();
	}

    /**
     * Returns null for a row shorter than the column index instead of failing, because rows may be
     * narrower than the column list.
     */
    private synchronized Object getCellValue(int itemIndex, int columnIndex) {
        checkIndex(itemIndex);
        checkColumn(columnIndex);
        Object[] array = (Object[])items.elementAt(itemIndex);
        if (array == null || columnIndex >= array.length) {
            return null;
        } else {
            return array[columnIndex];
        }
    }

    /**
     * The pixel width is taken from the current screen width, and the percentage is kept so that
     * sizeChanged can rebuild it. Zero percent is allowed and gives a zero-width column.
     */
    public final synchronized void addColumn(String title, int widthInPercent, int alignment, int type) {
		if (widthInPercent < 0 || widthInPercent > 100) {
            throw new IllegalArgumentException(
                    "Width percentage must be between 0 and 100: " + widthInPercent);
        }
        Column col = new Column(this);
        col.title = title;
		// For example, a 240-pixel-wide screen and 25 percent give (240*25)/100 = 60 pixels.
		col.width = (getWidth() * widthInPercent) / 100;
        col.style = alignment;
        col.type = type;
        col.widthPercent = widthInPercent;
        columns.addElement(col);
	}
   
    private synchronized int getFocusedColumn() {
        return focusedColumn;
    }

	public final void setBackgroundColor(int r, int g, int b) {
		backgroundColor = DrawUtil.composeColor(r, g, b, 0);
	}

	public final void setTextColor(int r, int g, int b) {
		textColor = DrawUtil.composeColor(r, g, b, 0);
    }

	/**
	 * An existing entry for the same cell is reused, so repeated calls overwrite its colour
	 * instead of adding duplicates.
	 */
	public final void setCellColor(int itemIndex, int columnIndex, int r, int g, int b) {
        checkIndex(itemIndex);
        checkColumn(columnIndex);
		ReflectionUtil style = findCellStyle(itemIndex, columnIndex);
		if (style == null) {
			style = new ReflectionUtil(this, itemIndex, columnIndex);
			if (cellStyles == null) {
				cellStyles = new Vector(5);
			}
			cellStyles.addElement(style);
		}
		// The color is stored in textColor, which paintRow uses as the cell's text color.
		style.textColor = DrawUtil.composeColor(r, g, b, 0);
	}

	/**
	 * The cell border colour is recomputed from DrawUtil.contrastColor of the same components, so
	 * it follows the new colours.
	 */
	public final void setColors(int r, int g, int b) {
		super.setColors(r, g, b);
		cellBorderColor = DrawUtil.contrastColor(r, g, b);
	}

	public final void setEvenRowColor(int r, int g, int b) {
		evenRowColor = DrawUtil.composeColor(r, g, b, 0);
	}

	public final void setOddRowColor(int r, int g, int b) {
		oddRowColor = DrawUtil.composeColor(r, g, b, 0);
	}

	public final void setLineColor(int r, int g, int b) {
        lineColor = DrawUtil.composeColor(r, g, b, 0);
	}

	/**
	 * Always sorts by column 0. Because sortColumn flips the direction on a repeated column, a
	 * second call reverses the order. With no columns, checkColumn throws.
	 */
	public final synchronized void sort() {
		sortColumn(0);
	}

	public final void setHeaderShown(boolean showHeader) {
        this.showHeader = showHeader;
        requestRepaint();
    }

	public final void setCellBordersShown(boolean showCellBorder) {
        this.showCellBorder = showCellBorder;
        requestRepaint();
    }

    private void editFocusedCell() {
        editCell(getSelectedIndex(), getFocusedColumn());
    }

    /**
     * Throws IllegalStateException when isCellEditable refuses the cell, so callers check it
     * first, as handleKeyPressed and handlePointerReleased do.
     */
    public final void editCell(int itemIndex, int columnIndex) {
        checkIndex(itemIndex);
        checkColumn(columnIndex);
        if (!isCellEditable(itemIndex, columnIndex)) {
            throw new IllegalStateException("The cell " + itemIndex + "x" + columnIndex
                    + " is not editable.");
        }
        Column col = (Column)columns.elementAt(columnIndex);
        Object data = getCellValue(itemIndex, columnIndex);
		// Date columns (type 3) are shown through formatValue, so the box holds the same
		// slash-separated text that parseCell splits. Other values use toString.
		String init = data == null ? null : col.type == 3 ? formatValue(data) : data.toString();
        // Type 3 allows 10 characters, enough for a two-digit day and month, a four-digit year and
        // two slashes. Other non-zero types allow 20 and type 0 allows 500.
        int maxSize = col.type == 3 ? 10 : col.type != 0 ? 20 : 500;
		int constraints;
        Column column2 = (Column)columns.elementAt(columnIndex);
		// Only type 1 limits input to digits; date text needs slashes, so it stays on ANY.
		switch (column2.type) {
			case 1 :
				constraints = TextField.NUMERIC;
                break;
			default :
				constraints = TextField.ANY;
                break;
        }
        TextBox tb = new TextBox("Novo Valor:", init, maxSize, constraints);
        // The listener gets the box together with the cell's column, row and Column object.
        tb.setCommandListener(new DateInputListener(this, tb, columnIndex, itemIndex, col));
		MIDlet.getDisplay().setCurrent(Agent.doScreenChanged(tb));
	}

	private boolean isCellEditable(int itemIndex, int columnIndex) {
        checkIndex(itemIndex);
        checkColumn(columnIndex);
		// A cell that has an entry in cellStyles returns false before its column is looked at.
		ReflectionUtil style = findCellStyle(itemIndex, columnIndex);
		if (style != null) {
			return false;
        }
		Column col = (Column)columns.elementAt(columnIndex);
		return false;
    }

	/**
	 * A new column starts ascending, and the same column again flips the direction.
	 */
	private synchronized void sortColumn(int column) {
        checkColumn(column);
		ascending = sortColumn != column ? true : !ascending;
		sortColumn = column;
		// The row order before sorting is kept so that the old row indices stored in cellStyles
		// can be turned into new ones through indexOf.
		Object[] rows = new Object[items.size()];
		items.copyInto(rows);
		sortWith(new ValueComparator(this, column, ascending));
		// Cell colours belong to their rows, so they follow them to their sorted places.
		for (int i = 0; cellStyles != null && i < cellStyles.size(); i++) {
			ReflectionUtil cs = (ReflectionUtil) cellStyles.elementAt(i);
			// Skips style entries whose row is past the end of the list, leaving them as they are.
			if (cs.row < rows.length) {
				cs.row = items.indexOf(rows[cs.row]);
			}
		}
        checkColumn(column);
        Column col = (Column)columns.elementAt(column);
        // Sets the column's width from its content: the widest formatted value, the title and room
        // for the sort arrow.
        if (!col.laidOut || column == sortColumn) {
            int colWidth = -1;
            int itemsLength = items.size();
            boolean tooWide = false;

            // The scan stops as soon as one value is wider than the list, and the column is capped
            // at the list width.
            for (int i = itemsLength - 1; i >= 0; i--) {
                Object[] row = (Object[])items.elementAt(i);

                if (column < row.length && row[column] != null) {
                    colWidth = Math.max(colWidth, font.stringWidth(formatValue(row[column])));
                    if (colWidth > bounds.width) {
                        colWidth = bounds.width;
                        tooWide = true;
                        break;
                    }
                }
            }

            if (!tooWide) {
                // A title wider than every value sets the width, capped at the list width; on this
                // branch no arrow room or padding is added.
                if (col.title != null && colWidth < font.stringWidth(col.title)
                        && (colWidth = font.stringWidth(col.title)) > bounds.width) {
                    colWidth = bounds.width;
                } else { 
                    // leave room for the sort indicator
                    int arrowSize = 12 * (col.style == 2 ? 2 : 1);
                    if (column == sortColumn && colWidth + arrowSize <= bounds.width) {
                        colWidth += arrowSize;
                    }
                    // For example, if the widest value is 50 pixels in a sorted column that is not
                    // style 2, the width becomes 50+12+2 = 64. A column with no values (-1) gets
                    // 0.
                    colWidth = colWidth == -1 ? 0 : colWidth + 2;
                }
            }
            col.width = colWidth;

            // Scrolls the view right until the focused column fits again after the width change.
            while (!isColumnVisible(focusedColumn)) {
                firstColumn++;
            }
            col.laidOut = true;
            requestRepaint();
        }
	}

    /**
     * The header takes one row height at the top. bounds is moved down and shortened by the header
     * height before the superclass paints the rows into what is left.
     */
    public synchronized void paint(Graphics g, int x, int y, int width, int height) {
		headerBounds.x = x;
		headerBounds.y = y;
		headerBounds.width = width;
        if (showHeader) {
            headerBounds.height = getRowHeight();
            paintHeader(g, x, y, headerBounds.width, headerBounds.height);
        } else {
            headerBounds.height = 0;
        }
        bounds.y += headerBounds.height;
        bounds.height -= headerBounds.height;
        super.paint(g, x, bounds.y, width, bounds.height);
    }

    /**
     * The superclass handles the key first. LEFT and RIGHT then move the column focus and shift
     * firstColumn until the focused column is visible, and FIRE opens the focused cell for
     * editing.
     */
    protected final void handleKeyPressed(int keyCode) {
		super.handleKeyPressed(keyCode);
		int gameAction = getGameAction(keyCode);
        if (gameAction == Canvas.LEFT) { 
            // focusedColumn holds the focused column index, bounded by 0 and the column count.
            if (focusedColumn > 0) {
                focusedColumn--;
                while (!isColumnVisible(focusedColumn)) {
                    firstColumn--;
                }
                requestRepaint();
            }
		} else if (gameAction == Canvas.RIGHT) {
			// Stops at the last column, so focusedColumn never passes columns.size() - 1.
			if (focusedColumn + 1 < columns.size()) {
				focusedColumn++;
                while (!isColumnVisible(focusedColumn)) {
                    firstColumn++;
                }
                requestRepaint();
            }
        } else if (gameAction == Canvas.FIRE && isCellEditable(getSelectedIndex(), getFocusedColumn())) {
            editFocusedCell();
        }
    }

    protected final void handlePointerDragged(int x, int y) {
		super.handlePointerDragged(x, y);
		if (inHeader(x, y)) {
			// find the column whose right border lies near x
			int size = columns.size();
			int sum = 0;
			int column = -1;
			for (int i = firstColumn; i < size; i++) {
				sum += ((Column)columns.elementAt(i)).width;
				// For example, with firstColumn 0 and widths 60 and 80, the borders lie at 60 and
				// 140, so x = 137 grabs column 1.
				if (Math.abs(x - sum) <= RESIZE_THRESHOLD) {
					column = i;
					break;
				}
			}
			if (column != -1) {
				// The first event near a border only focuses that column and records x. Later
				// events resize it by the move since the last event, and events at another
				// column's border are ignored.
				if (dragX != -1) {
					if (focusedColumn != column) {
						return;
					}
					int offset = x - dragX;
					Column col = (Column)columns.elementAt(column);
					// The width grows or shrinks by the distance moved and is clamped at 0.
					col.width += offset;
					if (col.width < 0) {
						col.width = 0;
					}
					if (repaintOnDrag) {
						this.requestRepaint();
					}
				} else {
					focusedColumn = column;
				}
				dragX = x;
			}
		}
    }

    protected final void handlePointerPressed(int x, int y) {
		super.handlePointerPressed(x, y);
		if (super.pointerPressed) {
			lastTapTime = System.currentTimeMillis();
		} else if (inHeader(x, y)) { // remember a tap that started on the column header
			tapPending = true;
		}
    }

    /**
     * marked is read before super.handlePointerReleased runs, so the test below uses the value set
     * by the press.
     */
    protected final void handlePointerReleased(int x, int y) {
		boolean marked = super.pointerPressed;
		super.handlePointerReleased(x, y);
		// A finished resize ends the release here, so it is never also taken as a cell tap or a
		// header sort.
		if (dragX != -1) { // in method handlePointerDragged a drag op might have started
			dragX = -1;
			if (!repaintOnDrag) {
				this.requestRepaint();
            }
            return;
        } else if (hitTestItem(x, y) && marked) {
            int column = columnAt(x);
            if (column != -1) {
                focusedColumn = column;
                // The focused cell is edited only when the tap lasted at least 250 ms since the
                // press and the cell is editable.
                if (System.currentTimeMillis() - lastTapTime >= 250 && isCellEditable(getSelectedIndex(), getFocusedColumn())) {
                    editFocusedCell();
                }
                lastTapTime = -1;
                requestRepaint();
            }
        } else if (inHeader(x, y) && tapPending) {
            int selColumn = columnAt(x);
            if (selColumn != -1) {
                if (!isColumnVisible(selColumn)) {
                    firstColumn++;
                }
                focusedColumn = selColumn;
                tapPending = false;
                sortColumn(selColumn);
                requestRepaint();
            }
        }
	}

    /**
     * A Date gives day/month/year for the pt-BR locale and month/day/year for any other, with no
     * zero padding. Calendar months start at 0, hence the +1, so day 5 of month index 2 begins
     * "5/3/" in pt-BR. Other values use toString, so callers must not pass null.
     */
    private static String formatValue(Object value) {
		if (value instanceof Date) {
			Date date = (Date) value;
			String defaultLocale = LocaleSettings.getLocale();
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			if (CommandEntry.equalsIgnoreCase(defaultLocale, "pt-BR")) {
				return new StringBuffer().append(cal.get(Calendar.DAY_OF_MONTH)).append("/").append((cal.get(Calendar.MONTH) + 1))
						.append("/").append(cal.get(Calendar.YEAR)).toString();
			} else {
				return new StringBuffer().append((cal.get(Calendar.MONTH) + 1)).append("/").append(cal.get(Calendar.DAY_OF_MONTH))
						.append("/").append(cal.get(Calendar.YEAR)).toString();
			}
		} else {
			return value.toString();
		}
	}

    /**
     * After resizing, the current selection is set again, and column widths are rebuilt from their
     * percentages.
     */
    protected void sizeChanged(int w, int h) {
        super.sizeChanged(w, h);
        // The superclass recomputes bounds, so the header height is taken off again here.
        bounds.height -= headerBounds.height;
		if (super.items.size() > 0) {
			int tmp = super.selectedIndex;
			setSelectedIndex(0);
			setSelectedIndex(tmp);
		}
        // laidOut is cleared so that the next sort measures the column's content again.
        for (int i = columns.size() - 1; i >= 0; i--) {
            Column col = (Column)columns.elementAt(i);
            col.width = (w * col.widthPercent) / 100;
            col.laidOut = false;
        }
    }

	public void paintRows(Graphics g, int x, int y, int width, int height) {
        if (drawGrid) {
			int cx = g.getClipX();
			int cy = g.getClipY();
			int cw = g.getClipWidth();
			int ch = g.getClipHeight();

			super.paintRows(g, x, y, width, height);

			// The clip is put back to its state before super.paintRows, so the grid lines are
			// drawn over the full area.
			g.setClip(cx, cy, cw, ch);
			g.setColor(lineColor);
			// draw horizontal lines
			int rows = getVisibleRowCount();
			int numItems = items.size();
			int currentLine = y;
			// For example, with 10 items and 6 visible rows, topIndex 4 gives 6 lines because the
			// last row ends the list, while topIndex 2 gives 7 to close a partly visible row. With
			// fewer items than rows, each item gets one line.
			int count = numItems > rows ? (topIndex + rows == numItems ? rows : rows + 1) : numItems;
			int rowHeight = getRowHeight();
			for (int i = 0; i < count; i++) {
				currentLine += rowHeight;
				g.drawLine(x, currentLine, x + width, currentLine);
            }
            
			// draw vertical lines
			int sum = 0;
                
            int columnsLength = columns.size();
            // Draws a line at each column's right edge from firstColumn on, and stops after the
            // first edge past the width.
            for (int i = firstColumn; i < columnsLength; i++) {
                Column col = (Column)columns.elementAt(i);
                x += col.width;
                sum += col.width;
                g.drawLine(x, y, x, currentLine);
                if (sum > width) {
                    break;
                }
            }
        } else {
            super.paintRows(g, x, y, width, height);
        }
    }

    /**
     * The focused row gets the cursor across the full table width and the selected text colour.
     * Other rows get an optional stripe fill and the inherited text colour, unless a cell colour
     * applies.
     */
    protected final void paintRow(Graphics g, int rowX, int rowY, int actualWidth, int rowHeight, int itemIndex, boolean focused) {
        int textColor;
        int columns = this.columns.size();
        if (focused) {
            paintCursor(g, rowX, rowY, getTotalWidth(), rowHeight);
            textColor = selectedTextColor;
        } else {
            if (itemIndex % 2 == 0) {
                if (oddRowColor != -1) {
                    g.setColor(oddRowColor);
                    g.fillRect(rowX, rowY + 1, getTotalWidth(), rowHeight);
                }
            } else {
                if (evenRowColor != -1) {
                    g.setColor(evenRowColor);
                    g.fillRect(rowX, rowY + 1, getTotalWidth(), rowHeight);
                }
            }
            textColor = super.textColor;
        }
        g.setFont(font);
        Object[] array = (Object[])items.elementAt(itemIndex);

        int curAnchorX = 0;

        for (int i = firstColumn; i < columns; i++) {
            Column col = (Column)this.columns.elementAt(i);
            boolean cellFocused = focused && (i == focusedColumn);
    
            // Missing or null values draw nothing but still move x, so later columns stay aligned.
            if (i < array.length && array[i] != null) {
                String text = formatValue(array[i]);
                String origText = text;
                
                // if the text of the focused item is too long for the entire width of the item
                // check whether we initialized a text scroller to scroll the text
                if (cellFocused && textScrollEnabled) {
                    textScroller.setText(text, font, col.width - 4);
                    text = textScroller.getVisibleText();
                } else {
                    text = DrawUtil.fitText(text, col.width, font);
                }
                int anchorX;
                // Only text that fits unchanged is aligned by the column style, at least 2 pixels
                // in. Cut or scrolled text starts 1 pixel in.
                if (text.equals(origText)) {
                    anchorX = DrawUtil.alignOffset(text, col.width, col.style, font);
                    if (anchorX < 2) {
                        anchorX = 2;
                    }
                } else {
                    anchorX = 1;
                }
                if (focused) {
                    g.setColor(textColor);
                } else { // not focused
                    // In unfocused rows a per-cell colour wins over the column colour, which wins
                    // over the row text colour. A background is filled only if one of the two is
                    // set.
                    boolean colorSet = false;
                    if (col.cellBackground != -1) {
                        g.setColor(col.cellBackground);
                        colorSet = true;
                    }
                    ReflectionUtil cs = findCellStyle(itemIndex, i);
                    if (cs != null && cs.backgroundColor != -1) {
                        g.setColor(cs.backgroundColor);
                        colorSet = true;
                    }
                    if (colorSet) {
                        g.fillRect(rowX, rowY, col.width, rowHeight);
                    }
                    colorSet = false;
                    if (col.cellText != -1) {
                        g.setColor(col.cellText);
                        colorSet = true;
                    }
                    if (cs != null && cs.textColor != -1) {
                        g.setColor(cs.textColor);
                        colorSet = true;
                    }
                    if (!colorSet) {
                        g.setColor(textColor);
                    }
                }

                int anchorY = DrawUtil.alignOffset(-1, font.getHeight(), rowHeight, Graphics.TOP);
                g.drawString(text, rowX + anchorX, rowY + anchorY, Graphics.LEFT | Graphics.TOP);
            }

            rowX += col.width;
            curAnchorX += col.width;

            // The cell border is drawn 1 pixel inside the cell's edges.
            if (cellFocused) {
                int x = rowX - col.width;
                int w = col.width - 2;
                int h = rowHeight - 2;
                if (showCellBorder) {
                    g.setColor(cellBorderColor);
                    g.drawRect(x + 1, rowY + 1, w, h);
                }
            }
            // Stops once the summed widths pass the width being painted.
            if (curAnchorX > actualWidth) {
                break;
            }
        }
    }

	/**
	 * The horizontal scrollbar uses the total column count, the number that fully fit, and
	 * firstColumn as its position.
	 */
	public void paintOverlay(Graphics g, int x, int y, int width, int height) {
		DrawUtil.drawScrollBar(g, x, y, width, height, this.columns.size(), getVisibleColumnCount(), firstColumn, super.horizontalThumb, scrollbarColor, theme.getItemSpacing());
    }
	
    /**
     * Also true when columns left of firstColumn are scrolled out, since the count starts at
     * firstColumn.
     */
    final boolean hasBottomBar() {
        int columnCount = getVisibleColumnCount();
        if (columnCount != this.columns.size()) {
            return true;
        } else {
            return false;
        }
    }

    public void paintHeader(Graphics g, int x, int y, int width, int height) {
        g.setFont(font);
        g.setColor(backgroundColor);
        g.fillRect(x, y, getTotalWidth(), height);

        int sum = 0;
        int columns = this.columns.size();
        for (int i = firstColumn; i < columns; i++) {
            Column col = (Column)this.columns.elementAt(i);

			if (col.background != -1) {
				g.setColor(col.background);
				g.fillRect(x + 1, y, col.width, height);
				if (drawGrid) {
					// top lines
					g.setColor(255, 255, 255);
					g.drawLine(x, y, width, y);
				}
            }

			int color;
			if (col.headerText != -1) {
				color = col.headerText;
			} else {
				color = textColor;
            }
            int textX = 2;

            String endString = null;
            if (col.title != null) {
                endString = DrawUtil.fitText(col.title, col.width, font);
                textX = DrawUtil.alignOffset(endString, col.width, col.style, font);
                if (textX == 0) {
                    textX = 2;
                }
                // Style 4 moves the title one pixel left.
                if (col.style == 4) {
                    textX--;
                }
                // The title is drawn twice: first in black one pixel down and right, then in the
                // header colour on top.
                g.setColor(0,0,0);
                g.drawString(endString, x + textX+1, y+1, Graphics.LEFT | Graphics.TOP);
                g.setColor(color);
                g.drawString(endString, x + textX, y, Graphics.LEFT | Graphics.TOP);
            }

            // For style 4 with at least 12 pixels before the title, the arrow goes at the left.
            // Otherwise it goes at the right end if 10 pixels remain after the title: width 80,
            // textX 2 and a 40-pixel title leave 80-44 = 36, so the arrow sits at x+68.
            if (i == sortColumn) {
                if (col.style == 4 && textX >= 12) {
                    DrawUtil.drawArrow(g, x + 2, y + 2, 10, !ascending);
                } else {
                    int stringWidth;
                    if (endString != null) {
                        stringWidth = font.stringWidth(endString);
                        stringWidth = textX + stringWidth + 2;
                    } else {
                        stringWidth = textX + 2;
                    }
                    if (col.width - stringWidth >= 10) {
                        DrawUtil.drawArrow(g, x + col.width - 10 - 2, y + 2, 10, !ascending);
                    }
                }
            }
            x += col.width;
            sum += col.width;
            // Each column's right edge gets a line in lineColor with a white line next to it.
            if (drawGrid) {
                // right lines
                g.setColor(lineColor);
                g.drawLine(x - 1, y, x - 1, y + height);
                g.setColor(255, 255, 255);
                g.drawLine(x, y, x, y + height - 1);
            }

            if (sum > width) {
                break;
            }
        }
    }

    /**
     * The width is narrowed to the table width during the superclass test, so taps to the right of
     * the last column miss. finally restores it even if the test throws.
     */
    final boolean hitTestItem(int x, int y) {
        int currentWidth = bounds.width;
        try {
            // modify the bounds to the total table width
            int totalWidth = getTotalWidth();
            if (totalWidth < bounds.width) {
                bounds.width = totalWidth;
            }
            return super.hitTestItem(x, y);
        } finally {
            bounds.width = currentWidth;
        }
    }

    private boolean inHeader(int x, int y) {
		return headerBounds.contains(x, y);
    }

    /**
     * x is matched against widths summed from 0 at firstColumn, and the result is -1 past the last
     * column. Returning a partly shown column also scrolls firstColumn right by one.
     */
    private int columnAt(int x) {
        int sum = 0;
        int columns = this.columns.size();
        for (int i = firstColumn; i < columns; i++) {
            Column col = (Column)this.columns.elementAt(i);
            sum += col.width;
            if (sum > x) {
                if (!isColumnVisible(i)) {
                    firstColumn++;
                }
                return i;
            }
        }
        return -1;
    }

    /**
     * The view moves one column left, and the focus follows until the focused column is visible
     * again.
     */
    final void scrollLeft() {
        if (firstColumn != 0) {
            firstColumn--;
            while (!isColumnVisible(focusedColumn)) {
                focusedColumn--;
            }
            requestRepaint();
        }
    }

    /**
     * Moves one column right only while columns remain beyond the ones that fully fit.
     */
    final void scrollRight() {
        int visibleColumnCount = getVisibleColumnCount();
        if (firstColumn + visibleColumnCount < columns.size()) { 
            firstColumn++;
            while (!isColumnVisible(focusedColumn)) {
                focusedColumn++;
            }
            requestRepaint();
        }
    }

    /**
     * firstColumn always counts as visible, whatever its width. Any other column is visible when
     * the widths from firstColumn up to and including it fit bounds.width: widths 100, 100, 60 in
     * 240 pixels make column 2 (sum 260) not visible.
     */
    private boolean isColumnVisible(int columnIndex) {
        if (columnIndex < firstColumn) {
            return false;
        } else if (columnIndex == firstColumn) {
            return true;
        }
        int width = 0;
        for (int i = firstColumn; i <= columnIndex; i++) {
            Column col = (Column)this.columns.elementAt(i);
            width += col.width;
        }
        if (width <= bounds.width) {
            return true;
        }
        return false;
    }

    /**
     * Counts only columns from firstColumn, so scrolled-out columns are left out of the total.
     */
    private int getTotalWidth() {
        int sum = 0;

        int columns = this.columns.size();
        for (int i = firstColumn; i < columns; i++) {
            Column col = (Column)this.columns.elementAt(i);
            sum += col.width;
        }

        return sum;
    }

    private void checkColumn(int columnIndex) {
        if (columnIndex < 0 || columnIndex >= columns.size()) {
            throw new IllegalArgumentException("Column index must be between 0 and "
                    + (columns.size() - 1) + ": " + columnIndex);
        }
    }

    private int getVisibleColumnCount() {
        int columns = this.columns.size();
        int totalRows = getVisibleRowCount();
        // The vertical scrollbar width is taken off when there are more items than visible rows.
        int availableWidth = bounds.width - (totalRows != -1 && items.size() > totalRows
                ? DrawUtil.scrollbarWidth(hasPointerEvents()) : 0);

        int count = 0;
        int sum = 0;
        // Counts columns that fully fit; unlike isColumnVisible, a first column wider than the
        // space gives 0.
        for (int i = firstColumn; i < columns && (sum += ((Column)this.columns.elementAt(i)).width) <= availableWidth; i++) {
            count++;
        }
        return count;
    }

    private ReflectionUtil findCellStyle(int itemIndex, int columnIndex) {
        if (cellStyles != null) {
            ReflectionUtil style = null;
            // The search runs from the newest entry, and a style matches only when its row and column
            // equal the row and the column asked for.
            for (int i = cellStyles.size() - 1; i >= 0; i--) {
                style = (ReflectionUtil) cellStyles.elementAt(i);
                if (style.row == itemIndex && style.column == columnIndex) {
                    return style;
                }
            }
        }
        return null;
    }

    /**
     * Blank or null text gives null for every column type.
     */
    Object parseCell(String data, int columnIndex) {
		if (data == null || data.trim().length() == 0) {
			return null;
        }
        Column column = (Column) columns.elementAt(columnIndex);
        switch (column.type) {
			case 0 : // string
				return data;
			case 1 : // number
				Class cls = null;
                // A number column keeps the class of its last non-null value: Long if that value
                // is a Long, otherwise Integer. A parse failure throws NumberFormatException.
                for (int row = items.size() - 1; row >= 0; row--) {
                    Object cell = getCellValue(row, columnIndex);
                    if (cell != null) {
                        cls = cell.getClass();
                        break;
                    }
				}
                if (cls == new Long(1).getClass()) {
                    return new Long(Long.parseLong(data));
                } else {
                    return Integer.valueOf(data);
                }
			case 3:
				// date
				String d[] = CommandEntry.split(data, '/');
				// Text without exactly three slash-separated parts is rejected as
				// NumberFormatException.
				if (d.length != 3) 
					throw new NumberFormatException();
				try {
					Calendar c = Calendar.getInstance();
					// The parts come in the order of the locale's date format, as formatValue shows them.
					boolean dayFirst = LocaleSettings.getDateFormat().startsWith("dd");
					c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(d[dayFirst ? 0 : 1]));
					c.set(Calendar.MONTH, Integer.parseInt(d[dayFirst ? 1 : 0]) - 1);
					c.set(Calendar.YEAR, Integer.parseInt(d[2]));
					// Time fields are zeroed, so two dates on the same day compare equal.
					c.set(Calendar.HOUR_OF_DAY, 0);
					c.set(Calendar.MINUTE, 0);
					c.set(Calendar.SECOND, 0);
					c.set(Calendar.MILLISECOND, 0);
					return c.getTime();
				} catch (IllegalArgumentException ex) {
					throw new NumberFormatException();
				}
			default :
                return data;
		}
	}

	/**
	 * Arrays pass through as they are; any other value, null included, becomes a one-entry array.
	 */
	private static Object wrapArray(Object data) {
		if (!(data instanceof Object[])) {
			data = new Object[] { data };
        }
		return data;
    }
	

}
