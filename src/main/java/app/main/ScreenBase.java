package app.main;

import br.framework.jme.midlet.MIDlet;

import com.flurry.agent.Agent;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base of every screen: a Canvas that paints its own title, content and soft-key bar
 * (CommandMenu), keeps the screen it was opened from, and can be embedded in a ContentScreen
 * through ScreenWrapper or OptionListScreen.
 */
public abstract class ScreenBase extends Canvas {

	/** The skin named by the application descriptor, shared by every screen and item. */
	public static final UiSkin theme = UiSkin.getDefaultSkin();

	public static final Font defaultFont = Font.getDefaultFont();

	/** Content area of the current paint. Subclasses may shrink it before calling super. */
	Bounds bounds = new Bounds();

	protected Font font = defaultFont;
	Font titleFont = defaultFont;

	int backgroundColor = 0xFFFFFF;
	int textColor = 0;
	protected int borderColor = 0;
	int highlightColor = 0xC0C0C0;
	int titleBackgroundColor = -1;
	int titleTextColor = -1;
	int borderWidth;

	boolean fullScreen;
	boolean scrollable;
	int itemWidth = -1;

	CommandListener commandListener;

	private CommandMenu menu;

	/** The screen this one was opened from by navigateTo. */
	private ScreenBase parent;

	/** The child last opened by navigateTo, handed to onReturn when this screen shows again. */
	private ScreenBase child;

	/** Whether this screen has been shown since it was opened by navigateTo. */
	private boolean shown;

	/** The form this screen is embedded in, or null. */
	ContentScreen owner;

	/** Forced shown state while embedded; null means the Canvas's own. */
	private Boolean shownState;

	private int width = -1;
	private int height = -1;

	private boolean hideTitle;
	private boolean hideCommands;

	public ScreenBase() {
		this(null);
	}

	public ScreenBase(String title) {
		super.setTitle(title);
		menu = new CommandMenu(this, null);
		// The screen paints its own soft-key bar, so the soft keys must reach it (any skin)
		setFullScreenMode(true);
		theme.applySkin(this);
	}

	/**
	 * Shows a displayable without changing any parent link.
	 */
	public static void show(Displayable displayable) {
		MIDlet.getDisplay().setCurrent(Agent.doScreenChanged(displayable));
	}

	/**
	 * Opens a child screen, which can return here with goBack.
	 */
	public void navigateTo(ScreenBase screen) {
		screen.parent = this;
		screen.shown = false;
		child = screen;
		show(screen);
	}

	/**
	 * Shows the screen this one was opened from.
	 */
	public void goBack() {
		if (parent != null) {
			show(parent);
		}
	}

	public ScreenBase getParentScreen() {
		return parent;
	}

	/**
	 * Runs when this screen is shown again after the child it opened, whether the child went back
	 * or an alert led here.
	 */
	protected void onReturn(ScreenBase returnScreen) {
	}

	public void requestRepaint() {
		if (owner != null) {
			owner.requestRepaint();
		} else {
			repaint();
		}
	}

	public void setFullScreenMode(boolean mode) {
		fullScreen = mode;
		super.setFullScreenMode(mode);
	}

	public void addCommand(Command command) {
		menu.addCommand(command);
	}

	public void removeCommand(Command command) {
		menu.removeCommand(command);
	}

	public boolean hasCommand(Command command) {
		return menu.hasCommand(command);
	}

	public void clearCommands() {
		menu.clearCommands();
	}

	public Command[] getCommands() {
		return menu.getCommands();
	}

	public void setCommandListener(CommandListener listener) {
		commandListener = listener;
		menu.listener = listener;
	}

	public CommandListener getCommandListener() {
		return commandListener;
	}

	public CommandMenu getCommandMenu() {
		return menu;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public void setTitleFont(Font font) {
		titleFont = font;
	}

	public void setBackgroundColor(int r, int g, int b) {
		backgroundColor = DrawUtil.composeColor(r, g, b, 0);
	}

	public void setTextColor(int r, int g, int b) {
		textColor = DrawUtil.composeColor(r, g, b, 0);
	}

	public void setBorderColor(int r, int g, int b) {
		borderColor = DrawUtil.composeColor(r, g, b, 0);
	}

	public void setHighlightColor(int r, int g, int b) {
		highlightColor = DrawUtil.composeColor(r, g, b, 0);
	}

	public void setTitleBackgroundColor(int r, int g, int b) {
		titleBackgroundColor = DrawUtil.composeColor(r, g, b, 0);
	}

	public void setTitleTextColor(int r, int g, int b) {
		titleTextColor = DrawUtil.composeColor(r, g, b, 0);
	}

	public void setSoftKeyFont(Font font) {
		menu.setFont(font);
	}

	public void setSoftKeyBackgroundColor(int r, int g, int b) {
		menu.setBackgroundColor(r, g, b);
	}

	public void setSoftKeyTextColor(int r, int g, int b) {
		menu.setTextColor(r, g, b);
	}

	public void setBorderWidth(int width) {
		borderWidth = width;
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public void setTitleVisible(boolean visible) {
		hideTitle = !visible;
	}

	/**
	 * Hides the title and the soft-key bar, as when embedded in a form.
	 */
	public void setFlags(boolean hideTitle, boolean hideCommands) {
		this.hideTitle = hideTitle;
		this.hideCommands = hideCommands;
	}

	/**
	 * -1 gives the Canvas's own width back.
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width != -1 ? width : super.getWidth();
	}

	public int getHeight() {
		return height != -1 ? height : super.getHeight();
	}

	public void setShownState(Boolean shown) {
		shownState = shown;
	}

	public boolean isShown() {
		return shownState != null ? shownState.booleanValue() : super.isShown();
	}

	void setOwner(ContentScreen owner) {
		this.owner = owner;
	}

	/**
	 * Paints the whole screen with its top left corner at (x, y), as an embedded screen.
	 */
	public void paint(Graphics g, int x, int y) {
		g.translate(x, y);
		paint(g);
		g.translate(-x, -y);
	}

	protected void paint(Graphics g) {
		try {
			int w = getWidth();
			int h = getHeight();
			int top = 0;
			g.setClip(0, 0, w, h);
			// A screen embedded in a form paints only its content there; a screen without commands
			// has no soft-key bar.
			boolean embedded = owner != null;
			boolean bar = !hideCommands && !embedded && menu.getCommandCount() > 0;
			if (!hideTitle && !embedded && getTitle() != null) {
				top = titleFont.getHeight() + 4;
				paintTitle(g, 0, 0, w, top);
			}
			int bottom = h;
			if (bar) {
				menu.barBounds.width = w;
				bottom -= menu.barBounds.height;
			}
			setContentBounds(0, top, w, bottom - top);
			g.setClip(0, top, w, bottom - top);
			paintBackground(g, 0, top, w, bottom - top);
			setContentBounds(0, top, w, bottom - top);
			g.setClip(0, top, w, bottom - top);
			paint(g, 0, top, w, bottom - top);
			// An embedded screen sets its own clip and can paint past the content area, so the
			// title goes over it again.
			if (top > 0) {
				g.setClip(0, 0, w, top);
				paintTitle(g, 0, 0, w, top);
			}
			if (bar) {
				g.setClip(0, 0, w, h);
				g.setColor(backgroundColor);
				g.fillRect(0, bottom, w, h - bottom);
				menu.paint(g, 0, bottom);
			}
		} catch (Throwable e) {
			Agent.doLogException(e, 3620L);
		}
	}

	private void setContentBounds(int x, int y, int w, int h) {
		bounds.x = x;
		bounds.y = y;
		bounds.width = w;
		bounds.height = h;
	}

	protected void paintTitle(Graphics g, int x, int y, int w, int h) {
		g.setColor(titleBackgroundColor != -1 ? titleBackgroundColor : backgroundColor);
		g.fillRect(x, y, w, h);
		g.setFont(titleFont);
		g.setColor(titleTextColor != -1 ? titleTextColor : textColor);
		String title = DrawUtil.fitText(getTitle(), w - 4, titleFont);
		g.drawString(title, x + DrawUtil.alignOffset(title, w, 2, titleFont),
				y + DrawUtil.alignOffset(title, h, 16, titleFont), Graphics.TOP | Graphics.LEFT);
	}

	protected void paintBackground(Graphics g, int x, int y, int w, int h) {
		g.setColor(backgroundColor);
		g.fillRect(x, y, w, h);
	}

	/**
	 * Paints the content in the given area.
	 */
	protected void paint(Graphics g, int x, int y, int w, int h) {
	}

	protected void handleKeyPressed(int keyCode) {
	}

	protected void handleKeyReleased(int keyCode) {
	}

	protected void handleKeyRepeated(int keyCode) {
	}

	protected void handlePointerPressed(int x, int y) {
	}

	protected void handlePointerDragged(int x, int y) {
	}

	protected void handlePointerReleased(int x, int y) {
	}

	/**
	 * Passes a pointer event to the handlers: type 0 pressed, 1 dragged, 2 released.
	 */
	public void dispatchPointerEvent(int type, int x, int y) {
		if (type == 0) {
			handlePointerPressed(x, y);
		} else if (type == 1) {
			handlePointerDragged(x, y);
		} else {
			handlePointerReleased(x, y);
		}
	}

	protected void keyPressed(int keyCode) {
		try {
			if (hideCommands || !menu.handleKeyPress(keyCode)) {
				handleKeyPressed(keyCode);
			}
		} catch (Throwable e) {
			Agent.doLogException(e, 3621L);
		}
	}

	protected void keyReleased(int keyCode) {
		try {
			handleKeyReleased(keyCode);
		} catch (Throwable e) {
			Agent.doLogException(e, 3622L);
		}
	}

	protected void keyRepeated(int keyCode) {
		try {
			if (hideCommands || !menu.handleKeyRepeat(keyCode)) {
				handleKeyRepeated(keyCode);
			}
		} catch (Throwable e) {
			Agent.doLogException(e, 3623L);
		}
	}

	protected void pointerPressed(int x, int y) {
		try {
			if (hideCommands || !menu.handlePointerPressed(x, y)) {
				handlePointerPressed(x, y);
			}
		} catch (Throwable e) {
			Agent.doLogException(e, 3624L);
		}
	}

	protected void pointerDragged(int x, int y) {
		try {
			handlePointerDragged(x, y);
		} catch (Throwable e) {
			Agent.doLogException(e, 3625L);
		}
	}

	protected void pointerReleased(int x, int y) {
		try {
			if (hideCommands || !menu.handlePointerReleased(x, y)) {
				handlePointerReleased(x, y);
			}
		} catch (Throwable e) {
			Agent.doLogException(e, 3626L);
		}
	}

	protected void showNotify() {
		shown = true;
		// Shows are queued: a show of this screen queued before the child's (an alert's next,
		// then the listener's navigateTo) finds the child not shown yet and keeps it.
		if (child != null && child.shown) {
			ScreenBase returnScreen = child;
			child = null;
			onReturn(returnScreen);
		}
	}

	protected void hideNotify() {
	}

	protected void sizeChanged(int w, int h) {
		requestRepaint();
	}

}
