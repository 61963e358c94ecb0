/*
 * Lets an ImageListSorter order DetailItemList rows by each row's first cell, the item, ignoring
 * its detail string.
 */
package app.main;

/**
 * Overrides the elementAt() method in ImageListSorter.
 */
public final class FirstColumnAdapter extends ImageListSorter
{
    protected FirstColumnAdapter(DetailItemList list)
    {
        super(list);
    }

    protected final Object elementAt(Object item)
    {
        return ((Object[])item)[0];
    }
}
