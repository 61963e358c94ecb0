/*
 * Base skin whose applySkin overloads, one per widget type, do nothing, and whose spacing and
 * width metrics all return 1, so a subclass overrides only what it changes. Widgets call applySkin
 * on the shared theme, as TextLabel does. getDefaultSkin picks the skin class named by an
 * application property.
 */
package app.main;

import br.framework.jme.midlet.MIDlet;
import br.framework.jme.ui.skin.DefaultSkin;

public abstract class UiSkin {

    public static UiSkin getDefaultSkin() {
        // The named class is loaded and built through its no-argument constructor; any failure,
        // including a class that is not a UiSkin, becomes IllegalArgumentException. Without the
        // property, DefaultSkin is used.
        final String className =
            ((javax.microedition.midlet.MIDlet)
            MIDlet.getInstance()).
            getAppProperty("br-framework-jme-ui-default-skin-class");
        if (className != null) {
            try {
                return (UiSkin)Class.forName(className).newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("Invalid default skin class: " + className);
            }
        } else {
            return new DefaultSkin();
        }
    }

    public void applySkin(final ScreenBase screen) {}

    public void applySkin(final TextScreen imageList) {}

    public void applySkin(final ListBase table) {}

    public void applySkin(final ScrollableTextView textView) {}

    public void applySkin(final ScrollableImageItem imageItem) {}

    public void applySkin(final ContentScreen content) {}

    public void applySkin(final Alerts alerts) {}

    public void applySkin(final DetailItemList list) {}

    public void applySkin(final BaseItem item) {}

    public void applySkin(final TextInput input) {}

    public void applySkin(final ScrollableTextArea textArea) {}

    public void applySkin(final TextLabel label) {}

    public void applySkin(final DropDown dropDown) {}

    public void applySkin(final ImageChooser chooser) {}

    public int getPadding() {
        return 1;
    }

    public int getBorderWidth() {
        return 1;
    }

    public int getCellSpacing() {
        return 1;
    }

    public int getFocusWidth() {
        return 1;
    }

    public int getScrollbarWidth() {
        return 1;
    }

    public int getItemSpacing() {
        return 1;
    }

}
