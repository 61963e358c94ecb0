/*
 * Embeds a full ScreenBase as an item inside a ContentScreen. It passes size, visibility, key and
 * pointer events on to that screen and paints it with a border. show() opens the content for use
 * in one of two modes: dialog mode navigates to the content as its own screen, with an added OK
 * command and a WrapperCommandListener, while inline mode swaps the owner screen's commands for OK
 * plus the content's commands under a WrapperBackCommandListener. Both listeners call
 * handleCommand, where OK undoes what show() changed using the fields it saved, so show() must run
 * before OK arrives; other commands go on to the content's listener.
 */
package app.main;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public final class ScreenWrapper extends BaseItem {

    /**
     * The wrapped screen, set once in the constructor; every forwarded call goes to it.
     */
    private ScreenBase content;

    /**
     * Set when a dialog closes so that the next paint calls content.showNotify once before
     * drawing.
     */
    private boolean needsShowNotify;

    private boolean dialogMode;

    /**
     * True from show() until OK is handled; while it is true, onHidden skips hideNotify, so hiding
     * the owner when dialog mode navigates away does not notify the content.
     */
    private boolean closing;

    private Command okCommand;

    /**
     * The owner screen's commands, saved by inline show() and put back on OK; null outside that
     * span.
     */
    private Command[] savedCommands;

    private CommandListener savedListener;

    /**
     * The content's own listener, saved in dialog mode; it receives non-OK commands and is put
     * back on OK.
     */
    private CommandListener dialogListener;

    public ScreenWrapper(final ScreenBase content) {
        super(content.getTitle());
        this.content = content;
        // Text scrolling stays off while embedded and is switched on only between show() and OK.
        if (content instanceof TextScreen) {
            ((TextScreen)content).setTextScrollEnabled(false);
        }
        content.setFlags(true, true);
    }

    public void setWidth(final int width) {
        super.setWidth(width);
        // Item and content sizes are kept equal so the content lays out into exactly the item's
        // area.
        content.setWidth(width);
    }

    public void setHeight(final int height) {
        super.setHeight(height);
        content.setHeight(height);
    }

    /**
     * Must not change between show() and OK, because handleCommand picks its restore branch from
     * this value.
     */
    public synchronized void setDialogMode(final boolean dialogMode) {
        this.dialogMode = dialogMode;
    }

    public synchronized void show() {
        super.show();
        closing = true;
        setActive(true);
        if (content instanceof TextScreen) {
            ((TextScreen)content).setTextScrollEnabled(true);
        }
        if (dialogMode) {
            content.setFlags(false, false);
            // -1 goes to setWidth and setHeight here, and on OK they get this item's width and height
            // back.
            content.setWidth(-1);
            content.setHeight(-1);
            // The content lays out again at whatever size its -1 settings give it.
            content.sizeChanged(content.getWidth(), content.getHeight());
            content.setShownState(null);
            content.addCommand(okCommand =
                new Command(Resources.getString(
                    "framework.jme.ui.screentocontroladapter.ok"),
                    Command.OK, -100));
            // Saved before the wrapper listener replaces it, so OK can restore it and other
            // commands can still reach it.
            this.dialogListener = content.getCommandListener();
            content.setCommandListener(new WrapperCommandListener(this));
            // With no owner the content acts as a standalone screen; handleCommand sets the owner
            // back.
            content.setOwner(null);
            screen.navigateTo(content);
        } else {
            savedCommands = screen.getCommands();
            screen.clearCommands();
            screen.addCommand(okCommand =
                new Command(Resources.getString(
                    "framework.jme.ui.screentocontroladapter.ok"),
                    Command.OK, -100));
            final Command[] commands = content.getCommands();
            // Commands are added back to front, and the owner's saved commands are restored with
            // the same reverse walk.
            for (int i = commands.length - 1; i >= 0; --i) {
                screen.addCommand(commands[i]);
            }
            savedListener = screen.commandListener;
            screen.setCommandListener(new WrapperBackCommandListener(this));
        }
    }

    public int getContentRowHeight() {
        // -1 when the content has no text rows.
        return content instanceof TextScreen ?
            ((TextScreen)content).getRowHeight() : -1;
    }

    protected synchronized void paint(final Graphics g,
            final int x, final int y, final int width, final int height) {
        if (needsShowNotify) {
            content.showNotify();
            needsShowNotify = false;
        }
        // The content paints at the item's origin, and the border is drawn over it afterwards.
        content.paint(g, x, y);
        g.setColor(borderColor);
        g.drawRect(x, y, width, height);
    }

    protected void onShown() {
        content.setShownState(new Boolean(true));
        content.showNotify();
    }

    protected void onHidden() {
        if (closing) {
            content.setShownState(null);
        } else {
            content.setShownState(new Boolean(false));
            content.hideNotify();
        }
    }

    protected void onSizeChanged(final int width, final int height) {
        content.sizeChanged(width, height);
    }

    protected void onKeyPressed(final int keyCode) {
        content.handleKeyPressed(keyCode);
    }

    protected void onKeyReleased(final int keyCode) {
        content.handleKeyReleased(keyCode);
    }

    protected void onKeyRepeated(final int keyCode) {
        content.handleKeyRepeated(keyCode);
    }

    protected void onPointerPressed(final int x, final int y) {
        // Pointer positions become relative to the item, e.g. a press at (30, 50) with bounds at
        // (10, 40) reaches the content as (20, 10).
        content.handlePointerPressed(x - bounds.x, y - bounds.y);
    }

    protected void onPointerDragged(final int x, final int y) {
        content.handlePointerDragged(x - bounds.x, y - bounds.y);
    }

    protected void onPointerReleased(final int x, final int y) {
        content.handlePointerReleased(x - bounds.x, y - bounds.y);
    }

    void attachTo(final ContentScreen newOwner) {
        super.attachTo(newOwner);
        content.setOwner(newOwner);
        // If the owner is already showing, its show event has already passed, so the content is
        // notified now.
        if (newOwner != null && newOwner.isShown()) {
            onShown();
        }
        if (newOwner != null) {
            if (content instanceof DatePicker) {
                // A zero width or height means none was set, so defaults are chosen here.
                if (getWidth() == 0) {
                    // Width rounded down to a multiple of 7
                    setWidth(content.getWidth() / 7 * 7);
                }
                if (getHeight() == 0) {
                    setHeight(((DatePicker)content).getPreferredHeight());
                }
            } else {
                if (getWidth() == 0) {
                    // For example, an owner 240 pixels wide gives 240 * 95 / 100 = 228; the
                    // default height is five font lines.
                    setWidth(newOwner.getWidth() * 95 / 100);
                }
                if (getHeight() == 0) {
                    setHeight(font.getHeight() * 5);
                }
            }
        }
    }

    /* package */ void handleCommand(final Command command) {
        // OK is matched by identity against the command created in show(), so any other command,
        // even one with the same label, goes to the content instead.
        if (command == okCommand) {
            if (content instanceof TextScreen) {
                ((TextScreen)content).setTextScrollEnabled(false);
            }
            if (screen != null) {
                screen.detachItem(this);
            }
            if (dialogMode) {
                // The dialog branch undoes show(): the embedded flags, the item's size, the
                // original listener and the owner come back, and goBack leaves the content screen.
                content.setFlags(true, true);
                content.setWidth(getWidth());
                content.setHeight(getHeight());
                content.sizeChanged(getWidth(), getHeight());
                content.removeCommand(okCommand);
                content.setCommandListener(dialogListener);
                content.setOwner(screen);
                content.goBack();
                needsShowNotify = true;
            } else {
                // The inline branch restores the owner screen's commands and listener that show()
                // saved.
                screen.clearCommands();
                for (int i = savedCommands.length - 1; i >= 0; --i) {
                    screen.addCommand(savedCommands[i]);
                }
                screen.setCommandListener(savedListener);
            }
            // Saved references are dropped and closing is cleared, so later hiding of the owner
            // calls hideNotify again.
            okCommand = null;
            savedCommands = null;
            savedListener = null;
            dialogListener = null;
            closing = false;
            setActive(false);
        } else {
            if (dialogMode) {
                // Other commands go to the content's listener; dialog mode passes the content as
                // the source, while inline mode passes the owner screen.
                if (dialogListener != null) {
                    dialogListener.commandAction(command, content);
                }
            } else {
                final CommandListener listener =
                    content.getCommandListener();
                if (listener != null) {
                    listener.commandAction(command, screen);
                }
            }
        }
    }

}
