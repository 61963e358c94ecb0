/*
 * Holds one attribute's optional prefix, local name and value; toString shows a prefix in braces
 * before the name, then the quoted value.
 */
package app.main;

public final class Attribute {
	public String prefix;
	public String localName;
	public String value;

	public Attribute(String prefix, String localName,
			String value) {
		this.prefix = prefix != null ? prefix : "";
		this.localName = localName;
		this.value = value;
	}

	public final String toString() {
		return (prefix.equals("") ? localName : "{" + prefix
				+ "}" + localName)
				+ "=\"" + value + "\"";
	}

}
