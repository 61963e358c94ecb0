/*
 * Closing-tag event holding namespace, prefix and name; the base event gets no text, and a null
 * prefix becomes empty.
 */
package app.main;

public class EndTagEvent extends ParseEvent {
	Namespace namespace;
	String prefix;
	String name;

	public EndTagEvent(int type, Namespace namespace,
			String prefix, String name) {
		super(type, null);
		this.namespace = namespace;
		this.prefix = prefix != null ? prefix : "";
		this.name = name;
	}

	public final String getName() {
		return name;
	}

	public String toString() {
		return "EndTag </" + name + ">";
	}
}
