package app.main;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The OptionListScreen class is a customized list widget that paints its
 * contents inside a screen.
 *
 * While it is shown, the owner's commands are replaced by a Select and a
 * Cancel command, or by a single OK command, and restored afterwards.
 */
public class OptionListScreen extends BaseItem
{
	/**
	 * Creates a new list with the given title that will use the given
	 * array as its initial items.
	 *
	 * @param title the list's title
	 * @param items the list's initial items
	 * @param icons icons associated with the list's items
	 * @param listType ignored
	 */
	public OptionListScreen(String title, Object[] items, Image[] icons, int listType)
	{
		// The title is also passed to the TextScreen that holds the items.
		super(title);

		this.list = new TextScreen(title, 2);

		list.setFlags(true, true);
		list.setTextScrollEnabled(false);

		// Field initializers have run by this point. A value of -1 means the list keeps its own
		// color.
		if (listFocusColor != -1) list.focusColor = listFocusColor;
		if (listScrollbarColor != -1) list.scrollbarColor = listScrollbarColor;

		if (itemWidth != -1) list.itemWidth = itemWidth;

		if (items != null)
			for (int i = 0; i < items.length; i++)
				list.append(items[i], ((icons != null) && (icons.length > i)) ? icons[i] : null);
	}


	/**
	 * Appends an item to this list; the image is ignored.
	 */
	public synchronized final void append(Object item, Image image)
	{
		list.append(item, null);
	}


	/**
	 * Inserts an item into this list; the image is ignored.
	 */
	public synchronized final void insert(int index, Object item, Image image)
	{
		list.insert(index, item, null);
	}


	public synchronized final int getSelectedIndex()
	{
		return list.getSelectedIndex();
	}

	public final int indexOf(Object item) {
		return list.indexOf(item);
	}


	public synchronized final void setSelectedIndex(int index)
	{
		list.setSelectedIndex(index);
	}


	public synchronized final Object getItem(int index)
	{
		return list.getItem(index);
	}


	public synchronized final Object getSelectedItem()
	{
		return list.getSelectedItem();
	}


	public synchronized final void clear()
	{
		list.clear();
	}


	public synchronized final int size()
	{
		return list.getItemCount();
	}


	public synchronized final void sort()
	{
		list.sort();
	}


	public synchronized void show()
	{
		super.show();

		setActive(true);

		// The owner's commands and listener are saved before being replaced, so onCommand can
		// restore them when the list closes.
		commands = screen.getCommands();

		screen.clearCommands();

		// A flags value of 2 gets Select and Cancel commands; any other value gets a single OK.
		if (list.flags == 2)
		{
			screen.addCommand(selectCommand = new Command(Resources.getString("framework.jme.ui.listbox.select"), Command.OK, 0));
			screen.addCommand(new Command(Resources.getString("framework.jme.ui.listbox.cancel"), Command.CANCEL, 0));
		}
		else
		{
			screen.addCommand(selectCommand = new Command(Resources.getString("framework.jme.ui.listbox.ok"), Command.OK, 0));
		}

		commandListener = screen.commandListener;

		// Until a command arrives, all of the screen's commands go to onCommand through the
		// dispatcher.
		screen.setCommandListener(new CommandDispatcher(this));

		// Text scrolling is on only while the list is open; the constructor and onCommand turn it
		// off.
		list.setTextScrollEnabled(true);

		// This records the selection at open time, so any command other than Select can restore
		// it.
		initialSelection = list.getSelectedIndex();
	}


	public final void setWidth(int width)
	{
		super.setWidth(width);

		list.setWidth(width);
	}


	public void setHeight(int height)
	{
		super.setHeight(height);

		list.setHeight(height);
	}


	public final void dispatchPointerEvent(int type, int x, int y)
	{
		super.dispatchPointerEvent(type, x, y);

		if (list != null)
			list.dispatchPointerEvent(type, x, y);
	}


	protected synchronized void paint(Graphics g, int x, int y, int width, int height)
	{
		list.paint(g, x, y);

		g.setColor(borderColor);
		g.drawRect(x, y, width, height);
	}


	protected final void onShown()
	{
		list.setShownState(new Boolean(true));

		list.showNotify();
	}


	protected final void onHidden()
	{
		list.setShownState(new Boolean(false));

		list.hideNotify();
	}


	protected final void onSizeChanged(int width, int height)
	{
		list.sizeChanged(width, height);
	}


	protected final void onKeyReleased(int keyCode)
	{
		list.handleKeyReleased(keyCode);
	}


	protected final void onKeyPressed(int keyCode)
	{
		list.handleKeyPressed(keyCode);
	}


	protected final void onKeyRepeated(int keyCode)
	{
		list.handleKeyRepeated(keyCode);
	}


	// Pointer coordinates are passed to the list relative to the content origin.
	protected void onPointerPressed(int x, int y)
	{
		// For example, a press at (50, 80) with the content origin at (10, 20) reaches the list as
		// (40, 60).
		list.handlePointerPressed(x - bounds.x, y - bounds.y);
	}


	protected void onPointerDragged(int x, int y)
	{
		list.handlePointerDragged(x - bounds.x, y - bounds.y);
	}


	protected void onPointerReleased(int x, int y)
	{
		list.handlePointerReleased(x - bounds.x, y - bounds.y);
	}


	void attachTo(ContentScreen parent)
	{
		super.attachTo(parent);

		list.setOwner(parent);

		if (parent != null)
		{
			// A zero width or height gets a default: 95% of the parent's width (240 gives 228) and
			// five lines of lineFont.
			if (getWidth() == 0)
				setWidth(parent.getWidth() * 95 / 100);

			if (getHeight() == 0)
				setHeight(font.getHeight() * 5);
		}
	}


	void onCommand(Command command, Displayable screen)
	{
		this.screen.clearCommands();

		// The saved commands are added back in reverse order.
		for (int i = commands.length - 1; i >= 0; i--)
			this.screen.addCommand(commands[i]);

		this.screen.setCommandListener(commandListener);

		// Any command other than Select reverts the selection. Select notifies the screen only
		// when the selection actually changed.
		if(command != selectCommand)
			list.setSelectedIndex(initialSelection);
		else if (initialSelection != list.getSelectedIndex() && this.screen!=null)
		{
			this.screen.onItemChanged(this);
		}

		// The saved state is dropped so that a closed list holds no commands or listener.
		selectCommand = null;
		commands = null;
		commandListener = null;

		list.setTextScrollEnabled(false);
		setActive(false);
	}


	/**
	 * The TextScreen used to implement this item list.
	 */
	TextScreen list;

	/**
	 * This component's select/ok command.
	 */
	private Command selectCommand;

	/**
	 * The item that was selected in list before it was made visible.
	 */
	private int initialSelection;

	/**
	 * An array holding the commands that were present in this component's
	 * owner before it was made visible.
	 */
	private Command[] commands;

	/**
	 * A reference to the CommandListener registered before this
	 * component was made visible.
	 */
	private CommandListener commandListener;

	private int listFocusColor = -1;
	private int listScrollbarColor = -1;
}
