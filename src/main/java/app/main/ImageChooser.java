/*
 * Shows one image inside a screen as an interactive item whose scrolling is delegated to a wrapped
 * ScrollableImageItem. Key, pointer, size and visibility callbacks are forwarded to that control;
 * pointer coordinates are first made relative to this item's bounds. show() swaps the screen's
 * commands and listener for a single OK command handled by ImageChooserCommands, which restores
 * them and deactivates the item. The saved commands, saved listener and okCommand fields are the
 * state shared by the two classes, so show() must run before OK can restore anything.
 */
package app.main;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
A high-level UI control that displays an image. If the 
image is bigger than the available area, the control will
allow the user scroll around the image using the arrow keys, or by 
dragging the pointer (if the device supports pointer events) .
 */

public final class ImageChooser extends BaseItem {
    /**
     * Wrapped control that does the scaling, scrolling and scrollbar drawing; created in the
     * constructor and never replaced here.
     */
    public ScrollableImageItem imageControl;
    /**
     * Commands the screen had before show(); ImageChooserCommands re-adds them and then sets this
     * field back to null.
     */
    Command[]          menuCommands;
    CommandListener    savedListener;
    Command            okCommand;

    /**
     * The name argument is not used; the image goes straight into a scrollable control that takes
     * this item's anchor as its alignment.
     */
    public ImageChooser(String name, Image image) {
        super(null);
        imageControl = new ScrollableImageItem(null, image);
        imageControl.setScrollable(true);
        imageControl.alignment = anchor;
        ScreenBase.theme.applySkin(this);
    }

    /**
     * The width and height setters resize the inner control too, so both always share one size.
     */
    public final void setWidth(int width) {
        super.setWidth(width);
        imageControl.setWidth(width);
    }

    public final void setHeight(int height) {
        super.setHeight(height);
        imageControl.setHeight(height);
    }

    /**
     * Scales the image down to the view size; if the control is not shown yet, the work is
     * deferred to its next paint.
     */
    public final synchronized void reloadImage() {
        imageControl.rescaleToFit();
    }

    /**
     * The base item gets the raw event first; the inner control is then given the same
     * coordinates.
     */
    public final void dispatchPointerEvent(int eventId, int x, int y) {
        super.dispatchPointerEvent(eventId, x, y);

        if (imageControl != null) {
            imageControl.dispatchPointerEvent(eventId, x, y);
        }
    }

    /**
     * Activates the item and hands command handling to ImageChooserCommands until OK is chosen.
     */
    public final synchronized void show() {
        super.show();
        setActive(true);

        //remove the form's commands and dispatch user generated events to this object
        menuCommands = screen.getCommands();

        // Clearing first leaves OK as the only command while the image is shown.
        screen.clearCommands();
        okCommand = new Command(Resources.getString("framework.jme.ui.imagecontrol.ok"), Command.OK, 0);
        screen.addCommand(okCommand);
        // The current listener is kept so the OK handler can put it back.
        savedListener = screen.commandListener;
        screen.setCommandListener(new ImageChooserCommands(this));
    }

    /**
     * The inner control learns its shown state here, which lets any deferred rescale run on its
     * next paint.
     */
    protected final void onShown() {
        imageControl.setShownState(new Boolean(true));
        imageControl.showNotify();
    }

    protected final void onHidden() {
        imageControl.setShownState(new Boolean(false));
        imageControl.hideNotify();
    }

    /**
     * Aligns the inner control's current image (scaled or source) inside the available area, then
     * outlines the whole area when a focus color is set.
     */
    protected final synchronized void paint(Graphics g, int x, int y, int availableWidth, int availableHeight) {

        // position the image control realative to the (x,y) and the available width and height of this item
        Image image = imageControl.getDisplayImage();
        // The horizontal offset comes from the image width and the vertical offset from its
        // height, each computed in a separate call.
        int dx = DrawUtil.alignOffset(image.getWidth(), -1, availableWidth, anchor);
        int dy = DrawUtil.alignOffset(-1, image.getHeight(), availableHeight, anchor);
        imageControl.paint(g, x + dx, y + dy);

        if (focusColor != -1) {
            g.setColor(focusColor);
            g.drawRect(x, y, availableWidth, availableHeight);
        }
    }

    protected final void onSizeChanged(int width, int height) {
        imageControl.sizeChanged(width, height);
    }

    /**
     * The item claims to scroll only while the displayed image is larger than the inner control's
     * last painted bounds.
     */
    protected final boolean isScrollable() {
        if (!imageControl.fitsWithin()) {
            return true;
        }
        return false;
    }

    protected final void onKeyRepeated(int gameCode) {
        imageControl.handleKeyRepeated(gameCode);
    }

    protected final void onKeyPressed(int gameCode) {
        imageControl.handleKeyPressed(gameCode);
    }

    protected final void onKeyReleased(int gameCode) {
        imageControl.handleKeyReleased(gameCode);
    }

    /**
     * Subtracting bounds.x and bounds.y turns screen coordinates into coordinates local to this
     * item.
     */
    protected final void onPointerReleased(int x, int y) {
        imageControl.handlePointerReleased(x - bounds.x, y - bounds.y);
    }

    protected final void onPointerPressed(int x, int y) {
        imageControl.handlePointerPressed(x - bounds.x, y - bounds.y);
    }

    protected final void onPointerDragged(int x, int y) {
        imageControl.handlePointerDragged(x - bounds.x, y - bounds.y);
    }

    /**
     * Gives the inner control the same owner screen; a zero width or height is filled from the
     * displayed image size so the item is never laid out empty.
     */
    final void attachTo(ContentScreen screen) {
        super.attachTo(screen);
        imageControl.setOwner(screen);

        if (screen != null) {
            if (getWidth() == 0) {
                setWidth(imageControl.getDisplayImage().getWidth());
            }
            if (getHeight() == 0) {
                setHeight(imageControl.getDisplayImage().getHeight());
            }
        }
    }
}
