/*
 * Shows a month calendar for picking a date and, when the given area is too short for it, switches
 * to three editable year, month and day fields. The constructor fills a 6 by 7 grid of day numbers
 * for today's month. Arrow keys and pointer taps move the selection through that grid, and
 * fillDays refills it when a move leaves the month. paint lays out the grid on each call; if the
 * title, weekday row and six week rows don't fit, it calls initialize. From then on the key,
 * pointer and paint paths all take the field branch chosen by the editing flag.
 */
package app.main;

import java.util.Calendar;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class DatePicker
        extends ScreenBase {

    /**
     * Day numbers of the displayed month, by week row and weekday column with Sunday first; cells
     * outside the month hold -1. fillDays rewrites it whenever the month or year changes in grid
     * mode.
     */
    private int[][] days;

    /**
     * Grid cell of the selected day; locateDay keeps it in step with selectedDay after a month
     * change or a tap.
     */
    private int column, row;

    /**
     * Both lists are split on commas from resources; drawWeekdays reads seven entries and the
     * title indexes monthNames by the 0-based month.
     */
    private String[] weekdayNames, monthNames;

    /**
     * Grid-mode layout, recomputed on each paint: frame is the title row, weekdayRow the row of
     * names, dayGrid the six week rows, and cellSize uses only its width and height, for one cell.
     */
    private Bounds frame, weekdayRow, dayGrid, cellSize;

    /**
     * A backgroundColor of -1 skips the weekday row fill; field mode also draws the arrows and box
     * borders in backgroundColor.
     */
    public int borderColor, backgroundColor, weekdayColor, titleColor, selectedColor;

    /**
     * month is 0-based like Calendar.MONTH; the today values are fixed at construction and only
     * serve to mark today's cell.
     */
    private int selectedDay, month, year, todayDay, todayMonth, todayYear;

    /**
     * Set by initialize and not cleared anywhere in this class, so once field mode starts the grid
     * is not shown again.
     */
    private boolean editing;

    /**
     * Field-mode hit areas, placed by paint and drawField so pointer handling tests the positions
     * last drawn; the arrows belong to the focused field only.
     */
    private Bounds yearBox, monthBox, dayBox, upArrow, downArrow;

    private Font titleFont;

    /**
     * Date format split on '/', so "dd/MM/yyyy" gives dd, MM and yyyy; the order sets how the
     * fields are drawn and what focusedField means. Parts are matched ignoring case, and a part
     * other than yyyy or MM is treated as the day.
     */
    private String[] fieldOrder;

    /**
     * Index into fieldOrder, kept within 0..2 by moveSelection.
     */
    private int focusedField;

    /**
     * When false, the title row is pushed down by a quarter of the spare height.
     */
    boolean topAligned;

    // Starts in the calendar grid on today's date
    public DatePicker() {
        days = new int[6][7];
        frame = new Bounds();
        weekdayRow = new Bounds();
        dayGrid = new Bounds();
        cellSize = new Bounds();
        weekdayNames = CommandEntry.split(Resources.getString("framework.jme.ui.datepicker.weekdays"), ',');
        monthNames = CommandEntry.split(Resources.getString("framework.jme.ui.datepicker.months"), ',');
        Calendar today = Calendar.getInstance();
        selectedDay = todayDay = today.get(Calendar.DAY_OF_MONTH);
        month = todayMonth = today.get(Calendar.MONTH);
        year = todayYear = today.get(Calendar.YEAR);
        fillDays(month, year);
        // Sets row and column to today's cell, so the first arrow key starts there.
        locateDay(selectedDay);
    }

    // Replaces the calendar grid with separate year, month and day fields
    private synchronized void initialize(boolean compact) {
        editing = true;
        yearBox = new Bounds();
        monthBox = new Bounds();
        dayBox = new Bounds();
        upArrow = new Bounds();
        downArrow = new Bounds();
        titleFont = Font.getFont(font.getFace(), Font.STYLE_BOLD, Font.SIZE_LARGE);
        fieldOrder = CommandEntry.split(LocaleSettings.getDateFormat(), '/');
        // The grid bounds are released and a collection is requested; every grid-mode path
        // dereferences them, which works only because editing stays true from here on.
        frame = null;
        weekdayRow = null;
        dayGrid = null;
        cellSize = null;
        System.gc();
        requestRepaint();
    }

    protected final void handleKeyPressed(int keyCode) {
        int action;
        // Only the four directions are forwarded; moveSelection reads the game action again from
        // the same key code.
        if ((action = getGameAction(keyCode)) == UP
                || action == DOWN
                || action == LEFT
                || action == RIGHT)
            moveSelection(keyCode);
    }

    protected final void moveSelection(int keyCode) {
        int action = getGameAction(keyCode);
        if (editing) {
            if (action == LEFT) {
                // Left and right move the focus between the three fields; at either end the index
                // is put back and no repaint is requested.
                focusedField--;
                if (focusedField == -1) {
                    focusedField = 0;
                    return;
                }
                requestRepaint();
                return;
            }
            if (action == RIGHT) {
                focusedField++;
                if (focusedField == 3) {
                    focusedField = 2;
                    return;
                }
                requestRepaint();
                return;
            }
            if (action == UP
                    || action == DOWN)
                adjustField(action);
        } else if (action == UP
                || action == DOWN
                || action == LEFT
                || action == RIGHT) {
            // Moves one cell; LEFT and RIGHT wrap to the previous or next row, and any move past
            // the grid's edge marks a month switch.
            int direction = action;
            boolean switchMonth = false;
            if (direction == UP) {
                if (row - 1 >= 0) {
                    row--;
                } else switchMonth = true;
            } else if (direction == DOWN) {
                if (row + 1 < days.length) {
                    row++;
                } else switchMonth = true;
            } else if (direction == LEFT) {
                if (column - 1 >= 0) {
                    column--;
                } else if (row - 1 >= 0) {
                    column = days[0].length - 1;
                    row--;
                } else switchMonth = true;
            } else if (direction == RIGHT) {
                if (column + 1 < days[0].length) {
                    column++;
                } else if (row + 1 < days.length) {
                    column = 0;
                    row++;
                } else switchMonth = true;
            }
            // A move onto a -1 cell, such as up from the 3rd into the leading blanks, counts as
            // leaving the month, just like running off the grid.
            if ((selectedDay = days[row][column]) == -1
                    || switchMonth) {
                if (direction == UP
                        || direction == LEFT)
                    month--;
                else
                    month++;
                // The month wraps across the year boundary, so LEFT from January 1 gives December
                // of the previous year.
                if (month == -1) {
                    month = 11;
                    year--;
                } else if (month == 12) {
                    month = 0;
                    year++;
                }
                fillDays(month, year);
                switch (direction) {
                    case UP: {
                        // UP lands on the lowest filled cell in the same column of the previous
                        // month. The loop ends because a month of at least 28 days puts a day in
                        // every column.
                        row = days.length - 1;
                        while (days[row][column] == -1)
                            row--;
                        selectedDay = days[row][column];
                        break;
                    }
                    case DOWN:
                        // DOWN works the same way from the top, finding the next month's first day
                        // in the same weekday column.
                        row = 0;
                        while (days[row][column] == -1)
                            row++;
                        selectedDay = days[row][column];
                        break;
                    case RIGHT:
                        selectedDay = 1;
                        break;
                    case LEFT: {
                        // Counts up from 28 until isLastDayOfMonth accepts a day. fillDays uses
                        // the same test to stop filling, so LEFT lands on the last day placed in
                        // the grid.
                        selectedDay = 27;
                        while (!CommandMenu.isLastDayOfMonth(++selectedDay, month, year)) {
                        }
                        break;
                    }
                }
                // The grid was refilled, so row and column are looked up again for the new day.
                locateDay(selectedDay);
            }
            requestRepaint();
        }
    }

    protected final void handlePointerDragged(int x, int y) {
        if (editing) {
            // In field mode the arrows change the focused field, and a tap on a box moves the
            // focus to it, found by its pattern in fieldOrder.
            if (upArrow.contains(x, y)) {
                adjustField(UP);
                return;
            }
            if (downArrow.contains(x, y)) {
                adjustField(DOWN);
                return;
            }
            if (yearBox.contains(x, y)) {
                focusedField = indexOfField("yyyy");
                requestRepaint();
                return;
            }
            if (monthBox.contains(x, y)) {
                focusedField = indexOfField("MM");
                requestRepaint();
                return;
            }
            if (dayBox.contains(x, y)) {
                focusedField = indexOfField("dd");
                requestRepaint();
                return;
            }
        } else if (dayGrid.contains(x, y)) {
            // The pointer position is turned into a cell: with dayGrid.x 10 and cells 20 wide, x
            // 55 gives column 2. Blank cells are ignored.
            int gridColumn = (x - dayGrid.x) / cellSize.width;
            int gridRow = (y - dayGrid.y) / cellSize.height;
            int day;
            if ((day = days[gridRow][gridColumn]) != -1) {
                selectedDay = day;
                locateDay(selectedDay);
                requestRepaint();
            }
        }
    }

    protected final synchronized void paint(Graphics g, int x, int y, int width, int height) {
        int fieldX;
        if (editing) {
            // Box heights add 8 to the bold font height, and widths fit four or two digits plus
            // 12. totalWidth adds two 4-pixel gaps so the row can be placed as one block.
            yearBox.height = titleFont.getHeight() + 8;
            yearBox.y = y + DrawUtil.alignOffset(-1, yearBox.height, height, 16);
            yearBox.width = titleFont.stringWidth("0000") + 12;
            monthBox.height = yearBox.height;
            monthBox.y = yearBox.y;
            monthBox.width = titleFont.stringWidth("00") + 12;
            dayBox.height = yearBox.height;
            dayBox.y = yearBox.y;
            dayBox.width = titleFont.stringWidth("00") + 12;
            int totalWidth = yearBox.width + monthBox.width + dayBox.width + 8;
            fieldX = x + DrawUtil.alignOffset(totalWidth, -1, width, 2);
            // Boxes are drawn left to right in fieldOrder, each x advanced by its width plus 4;
            // the month is shown 1-based, and the day and month are zero-padded to two digits.
            for (int field = 0; field < fieldOrder.length; field++)
                if (CommandEntry.equalsIgnoreCase(fieldOrder[field], "yyyy")) {
                    yearBox.x = fieldX;
                    drawField(g, yearBox.x, yearBox.y, yearBox.width, yearBox.height, year + "", field == focusedField);
                    fieldX += yearBox.width + 4;
                } else if (CommandEntry.equalsIgnoreCase(fieldOrder[field], "MM")) {
                    monthBox.x = fieldX;
                    drawField(g, monthBox.x, monthBox.y, monthBox.width, monthBox.height, CommandEntry.padWithZero(month + 1, 2), field == focusedField);
                    fieldX += monthBox.width + 4;
                } else {
                    dayBox.x = fieldX;
                    drawField(g, dayBox.x, dayBox.y, dayBox.width, dayBox.height, CommandEntry.padWithZero(selectedDay, 2), field == focusedField);
                    fieldX += dayBox.width + 4;
                }
            g.setFont(font);
            g.setColor(textColor);
            // The format pattern, in parentheses, is drawn below the fields at three quarters of
            // the height.
            String datePattern = new StringBuffer().append('(').append(LocaleSettings.getDateFormat()).append(')').toString();
            g.drawString(datePattern, x + DrawUtil.alignOffset(datePattern, width, 2, font), y + (height / 2 + height / 4), Graphics.TOP | Graphics.LEFT);
            return;
        }
        // Cells take a seventh of the width and one font line plus 2 in height; the title frame is
        // one cell high.
        cellSize.width = width / 7;
        cellSize.height = font.getHeight() + 2;
        weekdayRow.width = cellSize.width * 7;
        weekdayRow.height = cellSize.height;
        dayGrid.width = weekdayRow.width;
        dayGrid.height = weekdayRow.height * 6;
        frame.width = weekdayRow.width;
        frame.height = cellSize.height;
        frame.x = x;
        frame.y = y;
        int vExtra;
        // vExtra is what remains after the weekday row and six week rows; if it can't hold the
        // title row, the picker switches to fields. With a font 12 high, cells are 14, so the grid
        // needs 112 pixels, the same as getPreferredHeight.
        if ((vExtra = height - (weekdayRow.height + dayGrid.height)) < frame.height) {
            initialize(true);
            return;
        }
        if (topAligned)
            frame.y = y;
        else
            frame.y = y + vExtra / 4;
        // The remainder left by width / 7 is split on both sides to center the grid.
        weekdayRow.x = frame.x + (width - weekdayRow.width) / 2;
        weekdayRow.y = frame.y + frame.height;
        dayGrid.x = weekdayRow.x;
        // Starts one pixel higher so the grid's top border overlaps the weekday row's bottom
        // border.
        dayGrid.y = weekdayRow.y + weekdayRow.height - 1;
        if (frame.height > 0) {
            g.setClip(frame.x, frame.y, frame.width, frame.height);
            g.setFont(font);
            String title = new StringBuffer().append(monthNames[month]).append(" / ").append(year).toString();
            int titleX = frame.x + DrawUtil.alignOffset(title, frame.width, 2, font);
            int titleY = frame.y + DrawUtil.alignOffset(title, frame.height, 16, font);
            // grey shadow offset below and to the left of the title
            g.setColor(190, 190, 190);
            g.drawString(title, titleX - 1, titleY + 1, Graphics.TOP | Graphics.LEFT);
            g.setColor(titleColor);
            g.drawString(title, titleX, titleY, Graphics.TOP | Graphics.LEFT);
        }
        // Clips are one pixel larger than the area because drawRect covers width + 1 by height + 1
        // pixels; otherwise the right and bottom borders would be cut.
        g.setClip(weekdayRow.x, weekdayRow.y, weekdayRow.width + 1, weekdayRow.height + 1);
        drawWeekdays(g, weekdayRow.x, weekdayRow.y, weekdayRow.width, weekdayRow.height);
        g.setClip(dayGrid.x, dayGrid.y, dayGrid.width + 1, dayGrid.height + 1);
        drawGridLines(g, dayGrid.x, dayGrid.y, dayGrid.width, dayGrid.height);
        drawDays(g, dayGrid.x, dayGrid.y);
    }

    private void drawWeekdays(Graphics g, int x, int y, int width, int height) {
        g.setFont(font);
        if (backgroundColor != -1) {
            g.setColor(backgroundColor);
            g.fillRect(x, y, width, height);
        }
        g.setColor(borderColor);
        g.drawRect(x, y, width, height);
        // Each name is centered in its cell. A separator follows each of the first six, so the
        // right edge comes from the border rectangle.
        for (int index = 0; index < 7; index++) {
            g.setColor(weekdayColor);
            String weekday = weekdayNames[index];
            g.drawString(weekday, x + DrawUtil.alignOffset(weekday, cellSize.width, 2, font), y + DrawUtil.alignOffset(weekday, cellSize.height, 16, font), Graphics.TOP | Graphics.LEFT);
            if (index < 6) {
                x += cellSize.width;
                g.setColor(borderColor);
                g.drawLine(x, y, x, y + height);
            }
        }
    }

    private void drawGridLines(Graphics g, int x, int y, int width, int height) {
        g.setColor(255, 255, 255);
        g.fillRect(x, y, width, height);
        g.setColor(borderColor);
        g.drawRect(x, y, width, height);
        int line_y = y;
        int line_x = x;
        // Each pass steps one cell: of the six horizontal lines the last lies on the bottom
        // border, while the six vertical lines split seven columns.
        for (int index = 0; index < 6; index++) {
            line_y += cellSize.height;
            line_x += cellSize.width;
            g.drawLine(x, line_y, x + width, line_y);
            g.drawLine(line_x, y, line_x, y + height);
        }
    }

    private void drawDays(Graphics g, int x, int y) {
        g.setFont(font);
        g.setColor(textColor);
        for (int row = 0; row < 6; row++) {
            int nx = x;
            for (int col = 0; col < 7; col++) {
                int dayValue = days[row][col];
                if (dayValue != -1) {
                    // The selected cell is filled inset by one pixel so the grid lines stay
                    // visible. Today's cell fills the whole cell in borderColor, and only when the
                    // shown month and year are today's; cells are matched by day number alone.
                    if (dayValue == selectedDay) {
                        g.setColor(selectedColor);
                        g.fillRect(nx + 1, y + 1, cellSize.width - 1, cellSize.height - 1);
                        g.setColor(textColor);
                    } else if (dayValue == todayDay
                            && month == todayMonth
                            && year == todayYear) {
                        g.setColor(borderColor);
                        g.fillRect(nx, y, cellSize.width, cellSize.height);
                        g.setColor(textColor);
                    }
                    String dayText = dayValue + "";
                    g.drawString(dayText, nx + DrawUtil.alignOffset(dayText, cellSize.width, 2, font), y + DrawUtil.alignOffset(dayText, cellSize.height, 16, font), Graphics.TOP | Graphics.LEFT);
                }
                nx += cellSize.width;
            }
            y += cellSize.height;
        }
    }

    private void drawField(Graphics g, int x, int y, int width, int height, String text, boolean focused) {
        if (focused) {
            // The arrows are half the box height, centered above and below the box with a 2-pixel
            // gap, and their bounds are stored for pointer hits.
            int arrowSize = height / 2;
            int arrowX;
            upArrow.x = arrowX = x + (width - arrowSize) / 2;
            upArrow.y = y - 2 - arrowSize;
            upArrow.width = arrowSize;
            upArrow.height = arrowSize;
            downArrow.x = arrowX;
            downArrow.y = y + height + 2;
            downArrow.width = arrowSize;
            downArrow.height = arrowSize;
            g.setColor(backgroundColor);
            DrawUtil.drawArrow(g, upArrow.x, upArrow.y, arrowSize, false);
            DrawUtil.drawArrow(g, downArrow.x, downArrow.y, arrowSize, true);
            g.setColor(textColor);
            g.fillRect(x, y, width, height);
        }
        g.setColor(backgroundColor);
        // Two nested rectangles give a 2-pixel border.
        g.drawRect(x, y, width, height);
        g.drawRect(x + 1, y + 1, width - 2, height - 2);
        // The focused box is filled with textColor, so its text switches to highlightColor
        // to stay readable.
        g.setColor(focused ? highlightColor : textColor);
        g.setFont(titleFont);
        g.drawString(text, x + DrawUtil.alignOffset(text, width, 2, titleFont), y + DrawUtil.alignOffset(text, height, 16, titleFont), Graphics.TOP | Graphics.LEFT);
    }

    private void fillDays(int month, int year) {
        // Every cell is reset to -1 so cells the new month doesn't reach stay blank.
        for (int row = days.length - 1; row >= 0; row--) {
            for (int column = days[0].length - 1; column >= 0; column--)
                days[row][column] = -1;
        }
        Calendar c;
        (c = Calendar.getInstance()).set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.YEAR, year);
        int firstDay = -1;
        // Calendar numbers Sunday as 1 through Saturday as 7, which gives the first row's starting
        // column, 0 to 6.
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case 1:
                firstDay = 0;
                break;
            case 2:
                firstDay = 1;
                break;
            case 3:
                firstDay = 2;
                break;
            case 4:
                firstDay = 3;
                break;
            case 5:
                firstDay = 4;
                break;
            case 6:
                firstDay = 5;
                break;
            case 7:
                firstDay = 6;
                break;
        }
        int day = 1;
        int column = firstDay;
        // Days fill row by row, the first row from that column and later rows from column 0, until
        // isLastDayOfMonth is true at day 28 or later. A 31-day month starting on Saturday uses
        // all six rows: 1 at column 6, then 30 and 31 in the last row.
        for (int row = 0; row < days.length; row++) {
            for (int col = column; col < days[0].length; col++) {
                days[row][col] = day;
                if (day >= 28 && CommandMenu.isLastDayOfMonth(day, month, year))
                    return;
                day++;
            }
            column = 0;
        }
    }

    private void adjustField(int direction) {
        // Changes the focused field's value by one. The field is found by its pattern at index
        // focusedField, and anything other than yyyy or MM is the day.
        for (int index = 0; index < fieldOrder.length; index++)
            if (CommandEntry.equalsIgnoreCase(fieldOrder[index], "yyyy")
                    && index == focusedField) {
                year += direction == UP ? 1 : -1;
                break;
            } else if (CommandEntry.equalsIgnoreCase(fieldOrder[index], "MM")
                    && index == focusedField) {
                month += direction == UP ? 1 : -1;
                break;
            } else if (index == focusedField) {
                selectedDay += direction == UP ? 1 : -1;
                break;
            }
        // The year stops at 1970 and 2070, while the month wraps between 0 and 11.
        if (year > 2070) year = 2070;
        else if (year < 1970) year = 1970;
        if (month == 12) month = 0;
        else if (month == -1) month = 11;
        // The day is checked after every change, including month and year changes: a day too large
        // for the month wraps to 1, and 0 wraps to the month's last day. For example, day 30 with
        // the month moved to February becomes 1, and day 1 lowered in a leap February becomes 29.
        if (selectedDay > 28) {
            if (month == 1) {
                if (!CommandMenu.isLeapYear(year)
                        || selectedDay > 29)
                    selectedDay = 1;
            } else if ((selectedDay == 31
                    && !CommandMenu.hasThirtyOneDays(month))
                    || selectedDay == 32) {
                selectedDay = 1;
            }
        } else if (selectedDay == 0) {
            if (month == 1)
                selectedDay = CommandMenu.isLeapYear(year) ? 29 : 28;
            else
                selectedDay = CommandMenu.hasThirtyOneDays(month) ? 31 : 30;
        }
        requestRepaint();
    }

    /**
     * Searches the grid for a day number and stores its cell; if the day isn't in the grid it
     * returns false and leaves row and column unchanged.
     */
    private boolean locateDay(int day) {
        for (int row = days.length - 1; row >= 0; row--) {
            for (int column = days[0].length - 1; column >= 0; column--) {
                if (days[row][column] == day) {
                    this.row = row;
                    this.column = column;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * One title row plus seven grid rows (the weekday row and six weeks), each a font line plus 2.
     */
    final int getPreferredHeight() {
        int cellHeight = font.getHeight() + 2;
        return cellHeight + cellHeight * 7;
    }

    /**
     * Returns the position of a date part in fieldOrder, ignoring case; a format that lacks the
     * part throws IllegalArgumentException.
     */
    private int indexOfField(String part) {
        for (int i = fieldOrder.length - 1; i >= 0; i--)
            if (CommandEntry.equalsIgnoreCase(fieldOrder[i], part))
                return i;
        throw new IllegalArgumentException(new StringBuffer().append("Invalid date part: ").append(part).toString());
    }
}
