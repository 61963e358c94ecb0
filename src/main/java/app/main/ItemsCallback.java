package app.main;

/**
 * Receives items in batches, one array per call.
 */
public interface ItemsCallback {
	/**
	 * Receives a batch of items.
	 * @param items the items
	 */
	void onItems(Object[] items);
}
