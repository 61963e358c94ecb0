package app.main;

import java.util.Vector;

public class StartTagEvent extends ParseEvent {
	Namespace namespace;
	String prefix;
	String name;
	Vector attributes;

	/**
	 * The prefixes in force inside this tag, its own declarations included.
	 */
	Scope scope;

	public StartTagEvent(int type, Namespace namespace,
			String prefix, String name, Vector attributes, Scope scope) {
		// Start tags carry no text. A null prefix is stored as empty.
		super(type, null);
		this.namespace = namespace;
		this.prefix = prefix != null ? prefix : "";
		this.name = name;
		this.attributes = attributes;
		this.scope = scope;
	}

	public final String getName() {
		return name;
	}

	public final Vector getAttributes() {
		return attributes;
	}

	public String toString() {
		return "StartTag <" + name + ">";
	}
}
