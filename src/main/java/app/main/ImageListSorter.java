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

	/**
	 * Mirrors each item swap in images at the same positions, keeping images paired.
	 */
	protected final void swap(Object[] itemsArray, int m, int max) {

		super.swap(itemsArray, m, max);

		Object temp = list.images.elementAt(m);

		list.images.setElementAt(list.images.elementAt(max), m);
		list.images.setElementAt(temp, max);
	}

}
