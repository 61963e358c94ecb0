/*
 * Draws an image that can be larger than its area, keeping offsetX and offsetY as the top-left
 * corner of the visible part. Keys and pointer gestures all move that corner through scrollByKey,
 * which clamps it and asks for a repaint. paint records the available size, runs any rescale
 * deferred while the control was hidden, lays out the scrollbars, and sets bounds to the area left
 * for the image. The input code and fitsWithin read the bounds and scrollbar rectangles from the
 * last paint, so they are only meaningful after one paint.
 */
package app.main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A low-level UI control that will allow the users to scroll around a image
 * using the arrow keys, or by dragging the cursor (if the device supports pointer events).
 * The image can be scaled to fit the available drawing area.
 * Horizontal and/or vertical scrollbars will be displayed if needed.
 */
public class ScrollableImageItem extends ScreenBase {
    /**
     * Color for both scrollbars, passed to DrawUtil.drawScrollBar.
     */
    public int scrollbarColor;
    public int alignment = 9;
    private Image sourceImage;
    private Image scaledImage;
    /**
     * Available size from the last paint; rescaling uses it as the target size.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Top-left pixel of the displayed image shown in the view; kept between 0 and image size minus
     * view size by scrollByKey.
     */
    private int offsetX;
    private int offsetY;
    private String errorMessage;
    /**
     * Set when rescaleToFit is called while hidden; paint performs the rescale and clears it.
     */
    private boolean pendingRefresh;
    private boolean pendingScale;
    /**
     * Last pointer position used for drag scrolling; -1 means no reference point yet.
     */
    private int lastDragX = -1;
    private int lastDragY = -1;
    /**
     * True while a press inside bounds is followed by drags, so dragging moves the picture itself
     * rather than a scrollbar.
     */
    private boolean dragging;
    /**
     * Scrollbar rectangles filled by paint and DrawUtil.drawScrollBar; pointer handling hit-tests
     * against them.
     */
    private Bounds verticalTrack;
    private Bounds verticalThumb;
    private Bounds horizontalTrack;
    private Bounds horizontalThumb;

    public ScrollableImageItem(String label) {
        this(label, null);
    }

    public ScrollableImageItem(String label, Image sourceImage) {
        super(label);
        verticalTrack  = new Bounds();
        verticalThumb  = new Bounds();
        horizontalTrack = new Bounds();
        horizontalThumb = new Bounds();
        setSourceImage(sourceImage);
        theme.applySkin(this);
    }

    /**
     * A new image discards any scaled copy and scrolls back to the top-left corner.
     */
    public final synchronized void setSourceImage(Image sourceImage) {
        this.sourceImage = sourceImage;
        scaledImage = null;
        offsetX         = 0;
        offsetY         = 0;
        requestRepaint();
    }

    /**
     * Scales the underlying source image down so it is no larger
     * than the visible area of this control.
     */
    public final synchronized void rescaleToFit() {
        // Without being shown, the view size may not be current, so the rescale waits for paint.
        if (!isShown()) {
            pendingRefresh = true;
            return;
        }

        int sx;
        int sy;
        int sourceWidth  = sourceImage.getWidth();
        int sourceHeight = sourceImage.getHeight();
        // Each side is capped at the view size separately, so the aspect ratio can change: a
        // 640x480 source in a 176x208 view is scaled to 176x208, while a 100x50 source stays
        // 100x50.
        if (sourceWidth > viewWidth) {
            sx = viewWidth;
        }
        else {
            sx = sourceWidth;
        }
        if (sourceHeight > viewHeight) {
            sy = viewHeight;
        }
        else {
            sy = sourceHeight;
        }
        offsetX = 0;
        offsetY = 0;
        errorMessage = null;
        try {
            // Scaling can run out of memory; the error text then replaces the image in paint until
            // a later rescale succeeds.
            scaledImage = DrawUtil.scaleImage(sourceImage, sx, sy);
        }
        catch (OutOfMemoryError e) {
            errorMessage = Resources.getString("framework.jme.ui.calendarviewer.outofmemory");
            scaledImage  = null;
        }
        finally {
            // Runs on success and failure alike, to reclaim the memory used while scaling.
            System.gc();
        }
        requestRepaint();
    }


    /**
     * Stretches the image to exactly the view size, unlike rescaleToFit, which only shrinks the
     * sides that are too large.
     */
    private synchronized void rescaleToBounds() {
        if (!isShown()) {
            pendingScale = true;
            return;
        }

        offsetX = 0;
        offsetY = 0;
        errorMessage = null;
        try {
            scaledImage = DrawUtil.scaleImage( sourceImage, viewWidth, viewHeight);
        }
        catch (OutOfMemoryError e) {
            errorMessage = Resources.getString("framework.jme.ui.calendarviewer.outofmemory");
            scaledImage  = null;
        }
        finally {
            System.gc();
        }
        requestRepaint();
    }

    /**
     * @return true if the whole of the displayed image fits within this control's bounds,
     * false if it doesn't or if there is no image. The bounds are only meaningful
     * once the control has been painted.
     */
    public final synchronized boolean fitsWithin() {
        Image displayImage = getDisplayImage();
        if (displayImage == null) {
            return false;
        }
        // Both sides must fit; an image that is only wider or only taller counts as not fitting.
        if (displayImage.getWidth() <= bounds.width && displayImage.getHeight() <= bounds.height) {
            return true;
        }
        else {
            return false;
        }
    }

    protected final void handleKeyRepeated(int keyCode) {
        // Repeats are only acted on for the four arrow directions, each repeat scrolling one more
        // step.
        int gameKey = getGameAction(keyCode);
        switch (gameKey) {
            case Canvas.UP:
            case Canvas.DOWN:
            case Canvas.RIGHT:
            case Canvas.LEFT:
                handleKeyPressed(keyCode);
        }
    }

    protected final void handleKeyPressed(int keyCode) {
        int gameKey = getGameAction(keyCode);
        switch (gameKey) {
            case Canvas.UP:
            case Canvas.DOWN:
            case Canvas.RIGHT:
            case Canvas.LEFT:
                if (sourceImage != null) {
                    scrollByKey(gameKey);
                }
        }
    }

    protected final void handlePointerReleased(int x, int y) {
        // A tap on a track, outside its thumb, scrolls one step toward the side of the
        // thumb the tap lands on.
        if (!dragging) {
            // A tap that hits neither track does nothing; the vertical track is checked first.
            if (!verticalThumb.contains(x, y) && verticalTrack.contains(x, y)) {
                if (y < verticalThumb.y) {
                    scrollByKey(Canvas.UP);
                }
                else {
                    scrollByKey(Canvas.DOWN);
                }
            } else if(!horizontalThumb.contains(x, y) && horizontalTrack.contains(x, y)) {
                if (x < horizontalThumb.x) {
                    scrollByKey(Canvas.LEFT);
                } else {
                    scrollByKey(Canvas.RIGHT);
                }
            }
        }
        // Releasing always ends the gesture, so the next drag starts without a reference point.
        lastDragY   = -1;
        lastDragX   = -1;
        dragging = false;
    }

    protected final void handlePointerDragged(int x, int y) {
        // The picture follows the finger: moving the pointer left reveals content on the right, so
        // it scrolls RIGHT, and moving it up scrolls DOWN.
        if (dragging) {
            // scrolling by dragging the image picture
            if (lastDragX != -1) {
                // Movement below 5 pixels is ignored: with lastDragX 100, x 103 does nothing,
                // while x 106 scrolls one step and makes 106 the new reference.
                int trackThreshold = 5;
                if (Math.abs(x - lastDragX) >= trackThreshold) {
                    if (x < lastDragX) {
                        scrollByKey(Canvas.RIGHT);
                    } else {
                        scrollByKey(Canvas.LEFT);
                    }
                    lastDragX = x;
                }
            } else {
                lastDragX = x;
            }
            if (lastDragY != -1) {
                int trackThreshold = 5;
                // Returning early keeps the old lastDragY, so small moves add up until they reach
                // the threshold.
                if (Math.abs(y - lastDragY) < trackThreshold) {
                    return;
                }
                if (y < lastDragY) {
                    scrollByKey(Canvas.DOWN);
                }
                else {
                    scrollByKey(Canvas.UP);
                }
            }
            lastDragY = y;
        }
        // scrolling by dragging over the scrollbars
        else if (verticalThumb.contains(x, y)) {
            // Touching a thumb only records a reference; the next drag onto its track scrolls one
            // step.
            lastDragY = y;
        } else if (verticalTrack.contains(x, y)) {
            if (lastDragY != -1) {
                if (y < lastDragY) {
                    scrollByKey(Canvas.UP);
                } else {
                    scrollByKey(Canvas.DOWN);
                }
                // The reference is reset after one step, so each thumb touch followed by a track
                // drag scrolls once.
                lastDragY = -1;
            }
        } else if (horizontalThumb.contains(x, y)) {
            lastDragX = x;
        } else if (horizontalTrack.contains(x, y) && lastDragX != -1) {
            if (x < lastDragX) {
                scrollByKey(Canvas.LEFT);
            } else {
                scrollByKey(Canvas.RIGHT);
            }
            lastDragX = -1;
        }
    }


    protected final void handlePointerPressed(int x, int y) {
        // Only presses inside the image area start a picture drag; presses on the scrollbars are
        // handled when the pointer drags or is released.
        if (bounds.contains(x, y)) {
            dragging = true;
        }
    }

    public synchronized void paint(Graphics g, int x, int y, int availableWidth, int availableHeight) {
        // The size is stored before the early return, so later rescales use the latest area even
        // when no image is set.
        viewWidth  = availableWidth;
        viewHeight = availableHeight;
        if (sourceImage == null) {
            return;
        }
        // Deferred rescales run here because the view size has just been refreshed, and before the
        // scroll bars are laid out for the image. Both reset the scroll offsets.
        if (pendingRefresh) {
            rescaleToFit();
            pendingRefresh = false;
        } else if (pendingScale) {
            rescaleToBounds();
            pendingScale = false;
        }
        if (errorMessage == null) {
            // determine whether the vertical and horizontal scrollbars are needed
            boolean verticalScroll = false;
            boolean horizontalScroll = false;
            // Scrollbars are decided against bounds from the previous paint, since bounds is only
            // updated further below.
            if (getDisplayImage().getHeight() > bounds.height) {
                verticalScroll = true;
            }
            if (getDisplayImage().getWidth() > bounds.width) {
                horizontalScroll = true;
            }
            if (verticalScroll) {
                // get sizes of vertical scrollbar
                verticalTrack.width = (verticalScroll) ? DrawUtil.scrollbarWidth(hasPointerEvents()) : 0;
                // The vertical bar sits along the right edge and is as tall as the area minus the
                // horizontal bar's height, which here is still the value from the previous paint
                // because the horizontal bar is laid out after this.
                verticalTrack.x = x + availableWidth - verticalTrack.width;
                verticalTrack.y = y;
                verticalTrack.height = availableHeight - horizontalTrack.height;
                g.setClip(verticalTrack.x, verticalTrack.y, verticalTrack.width, verticalTrack.height);
                DrawUtil.drawScrollBar(g, verticalTrack.x, verticalTrack.y, verticalTrack.width, verticalTrack.height,
                               getDisplayImage().getHeight(), bounds.height, offsetY,
                               verticalThumb, scrollbarColor, theme.getScrollbarWidth());
                // The image area shrinks by the bar width, so scrollByKey and fitsWithin see the
                // visible width.
                bounds.width = availableWidth - verticalTrack.width;
            } else {
                verticalTrack.x      = 0;
                verticalTrack.y      = 0;
                verticalTrack.width  = 0;
                verticalTrack.height = 0;
                bounds.width = availableWidth;
            }
            if (horizontalScroll) {
                // get sizes of horizontal scrollbar
                horizontalTrack.height = (horizontalScroll) ? DrawUtil.scrollbarWidth(hasPointerEvents()) : 0;
                horizontalTrack.x = x;
                horizontalTrack.y = y + availableHeight - horizontalTrack.height;
                horizontalTrack.width = availableWidth-verticalTrack.width;
                g.setClip(horizontalTrack.x, horizontalTrack.y, horizontalTrack.width, horizontalTrack.height);
                DrawUtil.drawScrollBar(g, horizontalTrack.x, horizontalTrack.y, horizontalTrack.width, horizontalTrack.height,
                               getDisplayImage().getWidth(), bounds.width, offsetX,
                               horizontalThumb, scrollbarColor, theme.getScrollbarWidth());
                // The image area shrinks by the horizontal bar's height.
                bounds.height = availableHeight - horizontalTrack.height;
            } else {
                horizontalTrack.x      = 0;
                horizontalTrack.y      = 0;
                horizontalTrack.width  = 0;
                horizontalTrack.height = 0;
                bounds.height = availableHeight;
            }


            // clip to the image area to ensure that the image does
            // not invade other areas of the screen
            g.setClip(x, y, bounds.width, bounds.height);

            Image displayImage = getDisplayImage();

            // calculate the drawable region in relation to the visible area
            int w = (displayImage.getWidth() < bounds.width)
                    ? displayImage.getWidth() : bounds.width;
            // The drawn region is the smaller of image and view on each side, so an image smaller
            // than the view is drawn whole.
            int h = (displayImage.getHeight() < bounds.height)
                    ? displayImage.getHeight() : bounds.height;
            // The scroll offsets select which part of the image is copied to the screen.
            int sx = offsetX;
            int sy = offsetY;

            // align the drawable region
            int dx = DrawUtil.alignOffset(w, -1, bounds.width, alignment);
            int dy = DrawUtil.alignOffset(-1, h, bounds.height, alignment);
            x += dx;
            y += dy;
            // Copies the w by h region starting at the scroll offsets with no transform, placed at
            // the aligned position.
            g.drawRegion(displayImage, sx, sy, w, h, 0, x, y, Graphics.LEFT|Graphics.TOP);
        }
        else {
            // display an error message
            g.setFont(font);
            g.setColor(textColor);
            // The error text is placed with the constants 2 and 16 as its horizontal and vertical
            // alignment.
            int dx = DrawUtil.alignOffset(errorMessage, availableWidth, 2, font);
            int dy = DrawUtil.alignOffset(errorMessage, availableHeight, 16, font);
            g.drawString(errorMessage, x+dx, y+dy, Graphics.LEFT|Graphics.TOP);
        }
    }

    private void scrollByKey(int keyCode) {
        Image displayImage = getDisplayImage();
        if (displayImage == null) {
            return;
        }
        int width  = displayImage.getWidth();
        int height = displayImage.getHeight();

        // use a 5 percent step
        int step = ((height > width) ? height : width) * 5 / 100;
        // A repaint is requested only when an offset changed; at an edge the call does nothing.
        boolean scrolled = false;
        if (keyCode == Canvas.UP) {
            if ((offsetY - 1) >= 0) {
                // there is something above
                offsetY -= step;
                if (offsetY < 0) {
                    offsetY = 0;
                }
                scrolled = true;
            }
        }
        else if (keyCode == Canvas.DOWN) {
            // Moving down is allowed only while more than a full view lies below: for a
            // 300-pixel-tall image in a 200-pixel view, offsetY 100 stops, while 90 moves by step
            // 15 to 105 and is clamped to 100.
            if ((height - (offsetY + 1)) > bounds.height) {
                // there is something below
                offsetY += step;
                if ((height - offsetY) < bounds.height) {
                    offsetY  = height - bounds.height;
                }
                scrolled = true;
            }
        }
        else if (keyCode == Canvas.LEFT) {
            if ((offsetX - 1) >= 0) {
                offsetX -= step;
                if (offsetX < 0) {
                    offsetX = 0;
                }
                scrolled = true;
            }
        }
        else if ((width - (offsetX + 1)) > bounds.width) {
            // Every shown caller passes one of the four directions, so this last branch serves
            // RIGHT.
            offsetX += step;
            if ((width - offsetX) < bounds.width) {
                offsetX = width - bounds.width;
            }
            scrolled = true;
        }
        if (scrolled) {
            requestRepaint();
        }
    }

    /**
     * The scaled copy is shown when there is one; otherwise the source image, which may itself be
     * null.
     */
    final Image getDisplayImage() {
        return (scaledImage != null) ? scaledImage : sourceImage;
    }
}
