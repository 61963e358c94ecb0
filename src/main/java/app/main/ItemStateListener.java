package app.main;

/**
 * Told by a ContentScreen when the value of one of its items changes.
 */
public interface ItemStateListener {
	void onItemStateChanged(BaseItem item);
}
