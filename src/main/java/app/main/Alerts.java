package app.main;

import com.flurry.agent.Agent;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Option pane: an icon by type and a wrapped message, with Yes and No for a question or OK for a
 * message that also closes after its timeout. The next screen is shown, then the listener gets
 * the answer. The static calls create the class named by loadClass.
 */
public class Alerts extends ScreenBase implements CommandListener {

	/** Types: 4 information, 8 error, 16 warning; bit 1 shows no command (progress). */
	public static final int INFO = 4;
	public static final int ERROR = 8;
	public static final int WARNING = 16;

	private static Class paneClass = Alerts.class;

	String id;
	protected String message;
	protected String[] wrappedLines;
	protected Image icon;
	int type;
	protected int anchor = 1;
	protected int alignment = 1;
	protected int borderStyle;

	/** Milliseconds before defaultCommand fires by itself; -1 for never. */
	int timeout = -1;

	Command defaultCommand;
	private Command noCommand;

	private ValueChangeListener listener;
	private Displayable next;

	private String infoIcon;
	private String warningIcon;
	private String errorIcon;
	private String confirmationIcon;

	public Alerts() {
		super(null);
		theme.applySkin(this);
	}

	/**
	 * Names the Alerts subclass the static calls create.
	 */
	public static void loadClass(String className) {
		try {
			paneClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("Invalid option pane class: " + className);
		}
	}

	/**
	 * Asks a yes/no question; next is shown, then the listener gets onValueChanged(id, answer).
	 */
	public static void show(String id, String title, String text, ValueChangeListener listener, Displayable next) {
		create(id, title, text, -1, -1, listener, next);
	}

	/**
	 * Tells a message of the given type; OK or the timeout shows next.
	 */
	public static void show(String id, String title, String text, int type, int timeout,
			ValueChangeListener listener, Displayable next) {
		create(id, title, text, type, timeout, listener, next);
	}

	private static void create(String id, String title, String text, int type, int timeout,
			ValueChangeListener listener, Displayable next) {
		Alerts alerts;
		try {
			alerts = (Alerts) paneClass.newInstance();
		} catch (Exception e) {
			alerts = new Alerts();
		}
		alerts.setup(id, title, text, type, timeout, listener, next);
		alerts.build();
		ScreenBase.show(alerts);
	}

	public void setup(String id, String title, String text, int type, int timeout,
			ValueChangeListener listener, Displayable next) {
		this.id = id;
		setTitle(title);
		this.message = text != null ? text : "";
		this.type = type;
		this.timeout = timeout;
		this.listener = listener;
		this.next = next;
	}

	/**
	 * Loads the icon and adds the commands for the type set up.
	 */
	public void build() {
		String iconName = type == -1 ? confirmationIcon : (type & ERROR) != 0 ? errorIcon
				: (type & WARNING) != 0 ? warningIcon : infoIcon;
		try {
			icon = Image.createImage(iconName);
		} catch (IOException e) {
			icon = Image.createImage(1, 1);
		}
		wrappedLines = null;
		if (type == -1) {
			addCommand(defaultCommand = new Command(Resources.getString("framework.jme.ui.optionpane.yes"), Command.OK, 0));
			addCommand(noCommand = new Command(Resources.getString("framework.jme.ui.optionpane.no"), Command.CANCEL, 0));
		} else if ((type & 1) == 0) {
			addCommand(defaultCommand = new Command(Resources.getString("framework.jme.ui.optionpane.ok"), Command.OK, 0));
		}
		setCommandListener(this);
		if (timeout > 0 && defaultCommand != null) {
			new Thread(new DelayedCommandRunner(this)).start();
		}
	}

	public void setAlignment(int anchor) {
		this.anchor = anchor;
	}

	public void setMessageAlignment(int alignment) {
		this.alignment = alignment;
	}

	public void setInfoIcon(String path) {
		infoIcon = path;
	}

	public void setWarningIcon(String path) {
		warningIcon = path;
	}

	public void setErrorIcon(String path) {
		errorIcon = path;
	}

	public void setConfirmationIcon(String path) {
		confirmationIcon = path;
	}

	public synchronized void commandAction(Command command, Displayable displayable) {
		try {
			// The first command ends the pane; a later one (OK after the timeout fired) is ignored.
			if (timeout == -2) {
				return;
			}
			timeout = -2;
			// next is shown first, so a screen or alert the listener shows stays on top
			if (next != null) {
				ScreenBase.show(next);
			}
			if (listener != null) {
				listener.onValueChanged(id, command == defaultCommand && command != null && noCommand != command);
			}
		} catch (Throwable e) {
			Agent.doLogException(e, 3627L);
		}
	}

	protected void paintBackground(Graphics g, int x, int y, int w, int h) {
		super.paintBackground(g, x, y, w, h);
		if (wrappedLines == null) {
			wrappedLines = DrawUtil.wrapText(message, w - icon.getWidth() - 4, font);
		}
		g.drawImage(icon, x + 2, y + 2, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Paints the wrapped message lines.
	 */
	protected void paint(Graphics g, int x, int y, int w, int h) {
		g.setFont(font);
		g.setColor(textColor);
		int lineHeight = font.getHeight() + 2;
		for (int i = 0; i < wrappedLines.length; i++) {
			String line = wrappedLines[i];
			g.drawString(line, x + DrawUtil.alignOffset(line, w, alignment & 7, font), y + i * lineHeight,
					Graphics.TOP | Graphics.LEFT);
		}
	}
}
