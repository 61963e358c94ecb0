package app.main;

/**
 * Sorts an array in place. Subclasses choose the value compared for each element
 * ({@link #elementAt(Object)}), how two values compare, and may mirror every swap elsewhere.
 */
public abstract class ArraySorter {
	/** False sorts from the greatest value to the least. */
	protected boolean ascending = true;

	/**
	 * Sorts the elements from lo to hi, both inclusive. The sort is stable, and every move is a
	 * {@link #swap(Object[], int, int)} of two neighbours.
	 */
	public void sort(Object[] a, int lo, int hi) {
		for (int i = lo + 1; i <= hi; i++) {
			for (int j = i; j > lo; j--) {
				Object v1 = elementAt(a[j]);
				Object v2 = elementAt(a[j - 1]);
				// An element moves ahead of its neighbour only when it strictly belongs before it.
				if (ascending ? isLessThan(v1, v2) : isGreaterThan(v1, v2)) {
					swap(a, j, j - 1);
				} else {
					break;
				}
			}
		}
	}

	/**
	 * The value of an element that is compared. The element itself by default.
	 */
	protected Object elementAt(Object element) {
		return element;
	}

	/**
	 * Compares the values as strings.
	 */
	protected boolean isLessThan(Object o1, Object o2) {
		return o1.toString().compareTo(o2.toString()) < 0;
	}

	protected boolean isGreaterThan(Object o1, Object o2) {
		return o1.toString().compareTo(o2.toString()) > 0;
	}

	protected void swap(Object[] a, int i, int j) {
		Object temp = a[i];
		a[i] = a[j];
		a[j] = temp;
	}
}
