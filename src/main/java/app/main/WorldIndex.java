package app.main;

/**
 * A world index: its quote code and its display name.
 */
public final class WorldIndex {

	public final String code;
	public final String name;

	public WorldIndex(final String code, final String name) {
		this.code = code;
		this.name = name;
	}

}
