package app.main;

/**
 * The namespace a tag belongs to, resolved from its prefix.
 */
public final class Namespace {
	/**
	 * The namespace URI; empty for a tag in no namespace.
	 */
	public final String uri;

	public Namespace(String uri) {
		this.uri = uri;
	}
}
