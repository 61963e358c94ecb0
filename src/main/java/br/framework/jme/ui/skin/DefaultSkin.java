/*
 * Supplies one fixed visual theme for the UI classes. The size getters return constant ints. Each
 * applySkin overload sets fonts, RGB colors and flags on one kind of UI object, and the overload
 * used is chosen by the static type of the argument. Nothing is computed at runtime except the
 * shared font and one composed color.
 */
package br.framework.jme.ui.skin;

import app.main.ScreenBase;
import app.main.UiSkin;
import app.main.ScrollableTextArea;
import app.main.ScrollableTextView;
import app.main.TextInput;
import app.main.DrawUtil;
import app.main.DropDown;
import app.main.CommandMenu;
import app.main.BaseItem;
import app.main.ContentScreen;
import app.main.ListBase;
import app.main.ScrollableImageItem;
import app.main.TextScreen;

import javax.microedition.lcdui.Font;

public class DefaultSkin extends UiSkin {

    public DefaultSkin() {
    }

    /**
     * The size getters are final and return constants, so every screen that uses this skin gets
     * the same values, with no per-device adjustment.
     */
    public final int getPadding() {
        return 8208;
    }

    public final int getBorderWidth() {
        return 3216;
    }

    public final int getCellSpacing() {
        return 262168;
    }

    public final int getFocusWidth() {
        return 262164;
    }

    public final int getScrollbarWidth() {
        return 8208;
    }

    public final int getItemSpacing() {
        return 131344;
    }

    public final void applySkin(ScreenBase screen) {
        // One bold small system font is shared by the title bar, the soft keys and the command
        // menu, so all three render text at the same height.
        Font boldSmallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        screen.setTitleFont(boldSmallFont);
        screen.setTitleBackgroundColor(161, 199, 238);
        screen.setTitleTextColor(255, 255, 255);

        screen.setSoftKeyFont(boldSmallFont);
        screen.setSoftKeyBackgroundColor(0, 0, 0);
        screen.setSoftKeyTextColor(252, 252, 252);

        // The menu is fetched from the screen and styled in place. Its background reuses the title
        // bar's color (161, 199, 238).
        CommandMenu menu = screen.getCommandMenu();
        menu.setFont(boldSmallFont);
        menu.setSelectedColors(255, 150, 45);
        menu.setBackgroundColor(161, 199, 238);
        menu.setMenuBackgroundColor(86, 136, 186);
        menu.setTextColor(255, 255, 255);


    }

    public final void applySkin(TextScreen textScreen) {
        // The same blue (88, 145, 222) is used for every scrollbar in this skin and for the
        // content background.
        textScreen.setScrollbarColor(88, 145, 222);
        textScreen.setColors(255, 150, 45);
    }

    /**
     * Rows alternate between the even and odd row colors and are separated by lines in the grey
     * line color.
     */
    public final void applySkin(ListBase table) {
        table.setLineColor(181, 189, 189);

        table.setTextColor(255, 255, 255);
        table.setBackgroundColor(30, 96, 182);
        table.setEvenRowColor(146, 185, 237);
        table.setOddRowColor(255, 255, 255);
        // Set directly as a public field; no setter is called for it.
        table.repaintOnDrag = true;
    }

    public final void applySkin(ScrollableTextView scrollView) {
        scrollView.setScrollbarColor(88, 145, 222);
    }

    public final void applySkin(ScrollableImageItem imageItem) {
        // This field takes one composed int rather than three components, so the RGB triple is
        // packed through DrawUtil.composeColor with 0 as the fourth argument.
        imageItem.scrollbarColor = DrawUtil.composeColor(88, 145, 222, 0);
    }

    public final void applySkin(ContentScreen content) {
        content.setContentBackgroundColor(88, 145, 222);
        // Every content screen styled by this skin becomes scrollable.
        content.setScrollable(true);
    }

    public final void applySkin(BaseItem item) {
        // Items get border width 2, a light grey border, a 240 grey background and a green focus
        // color (0, 223, 118) that keeps black text.
        item.setBorderWidth(2);
        item.setTextColor(0, 0, 0);
        item.setBorderColor(218, 218, 218);
        item.setFocusColor(0, 223, 118);
        item.setFocusTextColor(0, 0, 0);
        item.setBackgroundColor(240, 240, 240);
    }

    /**
     * Text inputs and dropdowns share one near-white background (249), a shade lighter than the
     * 240 grey used for items.
     */
    public final void applySkin(TextInput input) {
        input.setBackgroundColor(249, 249, 249);
    }

    public final void applySkin(ScrollableTextArea area) {
        area.setScrollbarColor(88, 145, 222);
    }

    public final void applySkin(DropDown dropDown) {
        dropDown.setBackgroundColor(249, 249, 249);
    }
}
