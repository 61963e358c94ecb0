/*
 * Sorts a TextScreen's items and keeps its images vector in step by repeating each swap on images
 * at the same two indices.
 */
package app.main;

/**
 * Used to sort TextScreen items and images.
 */
public class ImageListSorter
		extends ArraySorter {
	private final TextScreen list;

	protected ImageListSorter(TextScreen list) {
		this.list = list;
	}

	protected final void swap(Object[] itemsArray, int i, int j) {

		super.swap(itemsArray, i, j);

		Object temp = list.images.elementAt(i);

		list.images.setElementAt(list.images.elementAt(j), i);
		list.images.setElementAt(temp, j);
	}

}
