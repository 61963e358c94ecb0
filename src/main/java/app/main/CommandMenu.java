/*
 * Draws a soft-key command bar with a left and a right label, and opens a pop-up menu above it
 * when there are more than two commands. Commands live in a Vector and are sorted lazily during
 * paint by CommandEntry's sort key, so the first command becomes the left soft key. Key and
 * pointer handlers update menuOpen and selectedIndex, pass chosen commands to the listener, and
 * request a repaint. The bar and menu bounds are recorded only by paint, so pointer hit tests
 * depend on an earlier paint. Static calendar helpers are also provided.
 */
package app.main;

import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class CommandMenu
{
    /**
     * Supplies the width, height, key names, game actions and repaint requests, and is passed as
     * the Displayable to commandAction.
     */
    private ScreenBase canvas;
    
    CommandListener listener;
    
    private Vector commands;
    /**
     * Set false by addCommand and true once paint has sorted; removal and clearing keep the
     * relative order, so they leave it unchanged.
     */
    private boolean sorted;
    
    /**
     * Only x and y change on each paint; width is the canvas width taken at construction.
     */
    Bounds barBounds;
    /**
     * Filled only when paint draws the open menu, so isInMenu checks menuOpen before trusting it.
     */
    private Bounds menuBounds;
    private int itemHeight;
    
    private int backgroundColor;
    private int menuBackgroundColor;
    private int textColor;
    private int selectedBackgroundColor;
    private int selectedTextColor;
    
    private Font font;

    // menu open/closed
    boolean menuOpen;
    /**
     * Indexes menu rows, which are commands 1..n-1; firing therefore uses selectedIndex + 1.
     */
    private int selectedIndex;
    
    // did pointer down over command bar?
    private boolean pointerDown;
    
    boolean enabled;

    public CommandMenu(ScreenBase canvas, CommandListener listener)
    {
        enabled = true;
        this.canvas = canvas;
        this.listener = listener;

        commands = new Vector();
        
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        
        setBackgroundColor(255, 255, 255);
        setTextColor(0, 0, 0);
        // Black highlight; the selected text color is derived from it as a contrasting color.
        setSelectedColors(0, 0, 0);

        barBounds = new Bounds();
        barBounds.width = canvas.getWidth();
        // Font height plus 2 pixels of padding above and below the text, plus 1 for the gray top
        // line.
        barBounds.height = font.getHeight() + 4 + 1;
            
        this.menuBounds = new Bounds();
    }
    
    public final void setFont(Font font)
    {
        this.font = font;
        
        // adjust command bar height
        barBounds.height = font.getHeight() + 4 + 1;
    }
    
    public final void setBackgroundColor(int r, int g, int b)
    {
        backgroundColor = DrawUtil.composeColor(r, g, b, 0);
    }

    public final void setMenuBackgroundColor(int r, int g, int b)
    {
        menuBackgroundColor = DrawUtil.composeColor(r, g, b, 0);
    }

    public final void setTextColor(int r, int g, int b)
    {
        textColor = DrawUtil.composeColor(r, g, b, 0);
    }

    public final void setSelectedColors(int r, int g, int b)
    {
        selectedBackgroundColor = DrawUtil.composeColor(r, g, b, 0);
        // Derived from the highlight color so the selected label stays readable whatever highlight
        // is chosen.
        selectedTextColor = DrawUtil.contrastColor(r, g, b);
    }

    public final synchronized int getCommandCount()
    {
        return(commands.size());
    }

    final synchronized void paint(Graphics g, int x, int y)
    {
        if (!sorted && getCommandCount() > 1)
        {
            Vector commands = this.commands;
            int size = commands.size();
            // Wraps each command so it can be compared by sort key. Example: OK with priority 1
            // gives 1000001 and EXIT with priority 1 gives 8000001, so OK sorts first and lands on
            // the left soft key.
            CommandEntry[] commandEntries = new CommandEntry[size];

            for (int i = 0; i < size; i++)
                commandEntries[i] = new CommandEntry(this, (Command) commands.elementAt(i));

            // bubble sort
            CommandEntry temp = null;
            // Only strictly greater keys are swapped, so commands with equal keys keep their
            // insertion order.
            for (int i = 0; i < size; i++)
                for (int j = 0; j < size - 1; j++)
                    if (commandEntries[j].getSortKey() > commandEntries[j + 1].getSortKey())
                    {
                        // swap
                        temp = commandEntries[j]; // temporary
                        commandEntries[j] = commandEntries[j + 1];
                        commandEntries[j + 1] = temp;
                    }

            // Refills the same Vector, so getCommands and the handlers see the sorted order.
            commands.removeAllElements();

            for (int i = 0; i < size; i++)
                commands.addElement(commandEntries[i].command);

            this.commands = commands;

            sorted = true;
        }

        // update command bar position
        barBounds.x = x;
        barBounds.y = y;

        g.setClip(barBounds.x, barBounds.y, barBounds.width, barBounds.height);

        int barWidth = barBounds.width;
        int barHeight = barBounds.height;
        
        int commandCount = getCommandCount();
        if (commandCount > 0)
        {
            // draw background
            g.setColor(190, 190, 190);
            g.drawLine(x, y, barWidth, y);
            DrawUtil.fillBackground(g, x, y + 1, barWidth, barHeight, backgroundColor, ScreenBase.theme.getPadding());
            
            // draw labels
            g.setColor(textColor);
            g.setFont(font);

            int fontHeight = font.getHeight();
            // Text begins below the 1-pixel top line plus 2 pixels of padding.
            int textY = y + 2 + 1;
            // Splits the bar into halves: the left shows command 0, the right shows command 1 or
            // the "more" label.
            int commandAreaWidth = barWidth / 2;
            
            // left command
            Command command = (Command) commands.elementAt(0);
            String label = command.getLabel();
            
            // while the menu is open the left command selects the highlighted item
            if (menuOpen)
            	label = Resources.getString("framework.jme.ui.commandmenu.select");
            
            if (label != null)
            {
                int border;
                // Centers the label in its half. Example: a half 120 wide with a label 40 wide
                // gives border 40, so text starts at x + 41.
                border = (commandAreaWidth - font.stringWidth(label)) / 2;
                
                g.setClip(x + 2, textY, commandAreaWidth - 4, fontHeight);
                g.drawString(label, x + border + 1, textY, Graphics.TOP | Graphics.LEFT);
            }
            
            if (commandCount > 1)
            {
                // With three or more commands, the right key opens the menu instead of firing a
                // command.
                if(commandCount > 2)
            	{
                    // draw "more" command label
                    label = Resources.getString("framework.jme.ui.commandmenu.more");
            	}
                else
                {
                    // right command
                    command = (Command) commands.elementAt(1);
                    label = command.getLabel();
            	}
                
            	if(label != null)
            	{
	                int border;
	                border = (commandAreaWidth - font.stringWidth(label)) / 2;
	                // A label wider than its half would give a negative border, so it is placed 3
	                // pixels past the divider instead.
	                if (border < 0) border = 3;

	                g.setClip(x + commandAreaWidth + border, textY, commandAreaWidth - 4, fontHeight);
	                g.drawString(label, x + commandAreaWidth + border, textY, Graphics.TOP | Graphics.LEFT);
            	}
            }

            // draw separator
            g.setClip(x, y, barWidth, barHeight);
            
            // draw vertical separator
            g.setColor(190, 190, 190);
            // Vertical divider at the boundary between the left and right halves.
            g.drawLine(x + commandAreaWidth, y, x + commandAreaWidth, y + barHeight);
        }
        
        // prepare the clip to draw the command menu
        g.setClip(barBounds.x, 0, canvas.getWidth(), canvas.getHeight());

        // menuOpen alone is not enough; with two or fewer commands nothing is drawn.
        if (menuOpen && commandCount > 2)
        {
            int fontHeight = font.getHeight();
            
            itemHeight = fontHeight + 2;
            
            int padding = 4;
            // One row per command after the first. Example: 4 commands and a 14-pixel font give
            // itemHeight 16 and height 48.
            menuBounds.height = (commandCount - 1) * itemHeight;
            String[] labels = new String[commandCount-1];
            
            // -1 means no label has been measured yet; if every label is null, the width falls
            // back to half the bar.
            menuBounds.width = -1;
            int barW = barBounds.width;
            for (int i = 1; i < commandCount; i++)
            {
                Command command = (Command) commands.elementAt(i);

                String label = command.getLabel();
                if (label != null)
                {
                    if(menuBounds.width != -1)
                        menuBounds.width = Math.max(menuBounds.width, font.stringWidth(label));
                    else
                        menuBounds.width = font.stringWidth(label);
                    labels[i-1] = label;
                }
            }
            if(menuBounds.width == -1)
                menuBounds.width = barW / 2;
            else
                menuBounds.width += padding * 2;
            
            // get menu position
            menuBounds.x = barW - menuBounds.width;
            menuBounds.y = barBounds.y - menuBounds.height;
            int menuX = menuBounds.x;
            int menuY = menuBounds.y;

            // draw background
            DrawUtil.fillBackground(g, menuX, menuY, menuBounds.width, menuBounds.height, menuBackgroundColor, ScreenBase.theme.getBorderWidth());
            
            g.setColor(190, 190, 190);
            g.drawRect(menuX, menuY, menuBounds.width, menuBounds.height);
            
            // draw labels
            g.setColor(textColor);
            menuX += padding;


            for (int i = 0; i < labels.length; i++)
            {
                // Each row advances by 2 here and by fontHeight at the bottom, totaling
                // itemHeight, which keeps the pointer row calculation aligned.
                menuY += 2;

                if (i == selectedIndex)
                {
                    // Highlight starts 3 pixels left of the text and spans the menu width.
                    DrawUtil.fillBackground(g, menuX - 2 - 1, menuY - 1, menuBounds.width, fontHeight + 1, selectedBackgroundColor, ScreenBase.theme.getFocusWidth());
                    g.setColor(selectedTextColor);
                }
                else
                    g.setColor(textColor);

                if (labels[i] != null)
                    g.drawString(labels[i], menuX, menuY, Graphics.TOP | Graphics.LEFT);

                menuY += fontHeight;
            }
        }
    }

    /**
     * Returns true when the key was consumed. FIRE with the menu closed goes to handleSoftKey but
     * returns false unless the key is also a soft key.
     */
    final boolean handleKeyPress(int keyCode)
    {
        boolean handled = false;
        int commandCount = getCommandCount();
        if (commandCount > 0)
        {
            int gameAction = canvas.getGameAction(keyCode);
            if (gameAction == Canvas.FIRE || isLeftSoftKey(keyCode) || isRightSoftKey(keyCode))
                handled = handleSoftKey(keyCode);
            else if (gameAction == Canvas.UP)
                handled = moveSelection(false);
            else if (gameAction == Canvas.DOWN)
                handled = moveSelection(true);
            else
            {
                // a "BACK" key closes the open menu
                String keyName = canvas.getKeyName(keyCode);
                // A key named BACK only closes an open menu; otherwise it is left to the screen.
                if (keyName != null && CommandEntry.equalsIgnoreCase(keyName, "BACK") && menuOpen)
                {
                    menuOpen = false;
                    handled = true;
                    canvas.requestRepaint();
                }
            }
        }
        return(handled);
    }
    
    final boolean handleKeyRepeat(int keyCode)
    {
        int gameAction = canvas.getGameAction(keyCode);
        
        // Only UP and DOWN repeat, so holding a key scrolls the menu, while held soft keys do not
        // fire commands again.
        if ((gameAction == Canvas.UP) ||
            (gameAction == Canvas.DOWN))
        {
            return(handleKeyPress(keyCode));
        }
        else
            return(false);
    }

    final boolean handlePointerPressed(int x, int y)
    {
        if (isInMenu(x, y))
        {
            // Converts the vertical offset to a row. Example: menuBounds.y 100, itemHeight 16 and
            // y 135 give index 2.
            int index = (y - menuBounds.y) / itemHeight;
            if (index != selectedIndex)
            {
                selectedIndex = index;
                canvas.requestRepaint();
            }
            return(true);
        }
        else if (isInBar(x, y))
        {
            // Remembers that the press began on the bar; release activates a command only if both
            // the press and the release fall inside the bar.
            pointerDown = true;
            return(true);
        }
        else
            return(menuOpen);
    }

    final boolean handlePointerReleased(int x, int y)
    {
        if (isInBar(x, y) && pointerDown)
        {
            pointerDown = false;
            // A release exactly on the middle column matches neither side, so it falls through and
            // returns false.
            int middleX = barBounds.x + barBounds.width / 2;
            if (x < middleX)
                return(activateLeftCommand());
            else if (x > middleX)
                return(activateRightCommand());
        }
        else if(isInMenu(x, y))
        {
            // Routes through the FIRE key code, so handleSoftKey's open-menu branch fires the
            // highlighted item.
            return(handleSoftKey(canvas.getKeyCode(Canvas.FIRE)));
        }
        else if (menuOpen)
        {
        	// Close "more menu" on tap outside the menu area
        	menuOpen = false;
        	canvas.requestRepaint();

            return true;
        }

        pointerDown = false;
        return(false);
    }

    /**
     * Soft-key codes differ between devices, so the key name is matched instead. Example: "Left
     * Soft" uppercases to LEFT SOFT, which contains both SOFT and LEFT.
     */
    private boolean isLeftSoftKey(int keyCode)
    {
        boolean ret = false;
        
        String keyName = canvas.getKeyName(keyCode);
        if (keyName != null)
        {
            keyName = keyName.toUpperCase();

            if ((keyName.indexOf("SOFT") != -1) && ((keyName.indexOf("SOFT1") != -1) || (keyName.indexOf("LEFT") != -1)) )
            {
                ret = true;
            }
            else if ((keyName.indexOf("SELECTION") != -1) && (keyName.indexOf("LEFT") != -1))
            {
                ret = true;
            }
        }
        
        return ret;
    }

    /**
     * Mirror of isLeftSoftKey, matching SOFT2 or RIGHT.
     */
    private boolean isRightSoftKey(int keyCode)
    {
        boolean ret = false;
        
        String keyName = canvas.getKeyName(keyCode);
        if (keyName != null)
        {
            keyName = keyName.toUpperCase();

            if ((keyName.indexOf("SOFT") != -1) && ((keyName.indexOf("SOFT2") != -1) || (keyName.indexOf("RIGHT") != -1)))
            {
                ret = true;
            }
            else if ((keyName.indexOf("SELECTION") != -1) && (keyName.indexOf("RIGHT") != -1))
            {
                ret = true;
            }
        }
        
        return ret;
    }
    
    final synchronized void addCommand(Command cmd)
    {
        commands.addElement(cmd);
        // The new command takes its place in the order at the next paint.
        sorted = false;
        canvas.requestRepaint();
    }

    final synchronized boolean removeCommand(Command command)
    {
        if (commands.removeElement(command))
        {
            canvas.requestRepaint();
            return (true);
        }
        else
            return (false);
    }

    final synchronized boolean hasCommand(Command command)
    {
        return (commands.contains(command));
    }

    final synchronized void clearCommands()
    {
        commands.removeAllElements();
        canvas.requestRepaint();
    }

    final synchronized Command[] getCommands()
    {
        // Returns a snapshot array; changing it does not affect the menu.
        Command[] cmds = new Command[commands.size()];
        commands.copyInto(cmds);
        return (cmds);
    }

    private boolean isInBar(int x, int y)
    {
        return (barBounds.contains(x, y));
    }

    final boolean isInMenu(int x, int y)
    {
        // The bounds are those of the last paint with the menu open, so they count only while open.
        return (menuOpen && menuBounds.contains(x, y));
    }

    private boolean handleSoftKey(int keyCode)
    {
        boolean handled = false;

        int gameAction = canvas.getGameAction(keyCode);
        
        // FIRE acts only while the menu is open; with the menu closed, only soft keys are handled
        // here.
        if (gameAction == Canvas.FIRE && menuOpen)
        {
            fireCommand((Command) commands.elementAt(selectedIndex + 1));
            menuOpen = false;
            handled = true;
        }
        else if (isLeftSoftKey(keyCode))
            handled = activateLeftCommand();
        else if (isRightSoftKey(keyCode))
            handled = activateRightCommand();

        if (handled)
            canvas.requestRepaint();

        return (handled);
    }

    final boolean activateLeftCommand()
    {
        // While the menu is open, the left key acts as the "select" label paint draws in its
        // place.
        if (menuOpen)
        {
            fireCommand((Command) commands.elementAt(selectedIndex + 1));
            menuOpen = false;
        }
        else
            fireCommand((Command) commands.elementAt(0));

        canvas.requestRepaint();
        
        return (true);
    }

    private boolean activateRightCommand()
    {
        boolean handled;
        int commandCount = getCommandCount();
        if (commandCount > 2)
        {
            // Toggles the menu and resets the highlight to the first row every time.
            menuOpen = !menuOpen;
            selectedIndex = 0;
            handled = true;
        }
        else if (commandCount > 1)
        {
            fireCommand((Command) commands.elementAt(1));
            handled = true;
        }
        else
            handled = false;

        if (handled)
            canvas.requestRepaint();

        return (handled);
    }

    private boolean moveSelection(boolean down)
    {
        boolean handled;
        int count = getCommandCount();
        // Returns false when no menu is showing, so UP and DOWN reach the screen.
        if (count <= 2 || !menuOpen)
            handled = false;
        else
        {
            count--; // menu items exclude the first command, which stays on the bar
            // Selection wraps around. Example: 4 commands give 3 rows; down from index 2 goes to
            // 0, and up from 0 goes to 2.
            if (down)
            {
                if (selectedIndex + 1 < count)
                    selectedIndex++;
                else
                    selectedIndex = 0;

                canvas.requestRepaint();
            }
            else
            {
                if (selectedIndex - 1 >= 0)
                    selectedIndex--;
                else
                    selectedIndex = count - 1;

                canvas.requestRepaint();
            }
            handled = true;
        }
        return (handled);
    }

    private void fireCommand(Command command)
    {
        // Without a listener, chosen commands are dropped silently.
        if (listener != null)
            listener.commandAction(command, canvas);
    }

    /**
     * Creates an instance with no canvas, command list or bounds.
     */
    public CommandMenu() {}
    
    /**
     * Determine whether the year is a leap year.
     * @param year Year (absolute value).
     * @return true, if the year is a leap year.
     */
    public static boolean isLeapYear(final int year)
    {
        // Gregorian rule. Example: 1900 is divisible by 100 but not 400, so it is false; 2000 is
        // divisible by 400, so it is true.
        if (year % 4 == 0)
        {
            if (year % 100 != 0)
                return(true);
            else if (year % 400 == 0)
                return(true);
            else
                return(false);
        }
        
        return(false);
    }
    
    /**
     * Check whether the day number is the last day of the given month and year.
     * <b>Note:</b> The year must be an absolute year number (e.g. 1990, 2004, 3000).
     * @param day Day of month.
     * @param month Month of year (0-11).
     * @param year Absolute year.
     * @return true, if the day is the last day for month and year combination.
     */
    public static boolean isLastDayOfMonth(int day, int month, final int year)
    {
        // Month 1 is February, since months are zero-based like Calendar's.
        if (month == 1)
        {
            if (isLeapYear(year))
                return(day == 29);
            else
                return(day == 28);
        }
        else if (hasThirtyOneDays(month))
            return(day == 31);

        // Every month that is neither February nor a 31-day month has 30 days.
        return(day == 30);
    }
    
    /**
     * Determine whether the month has 31 days.
     * @param month Number of month between 0-11.
     * @return true, if month has 31 days.
     */
    public static boolean hasThirtyOneDays(int month)
    {
        // Calendar month constants are zero-based (JANUARY is 0), matching the 0-11 month
        // parameter; the array is rebuilt and scanned on each call.
        int[] monthList = new int[] {Calendar.JANUARY, Calendar.MARCH, Calendar.MAY, Calendar.JULY,
                Calendar.AUGUST, Calendar.OCTOBER, Calendar.DECEMBER};
        for (int i = monthList.length - 1; i >= 0; i--)
            if (monthList[i] == month)
                return(true);
        return(false);
    }
}
