package app.main;

import java.util.Vector;

public class ParseEvent {

	int attributeIndex = -1;
	public int type;
	public String text;

	public ParseEvent(int type, String text) {
		this.type = type;
		this.text = text;
	}

	/**
	 * Returns one of the attributes belonging to this start tag.
	 * 
	 * @param prefix
	 *            the prefix of the attribute to search for, may be null to
	 *            match any prefix
	 * @param localName
	 *            the local name of the attribute to search for
	 */

	public final Attribute findAttribute(String prefix, String localName) {
		// Works only where getAttributes is overridden, because the base version throws. Returns
		// the first match. A null prefix matches any prefix.
		Vector a = getAttributes();
		for (int i = 0, cnt = getAttributeCount(); i < cnt; i++) {
			Attribute att = (Attribute) a.elementAt(i);
			if (att.localName.equals(localName)
					&& (prefix == null || prefix.equals(att.prefix)))
				return att;
		}
		return null;
	}

	/**
	 * Returns the number of attributes belonging to this start tag.
	 */

	public final int getAttributeCount() {
		Vector a = getAttributes();
		// A null attribute vector counts as zero attributes.
		return a == null ? 0 : a.size();
	}

	/**
	 * Returns a vector containing the attributes belonging to this start tag.
	 * May return null. Users may not modify the output of this method.
	 */

	public Vector getAttributes() {
		// Event types without attributes fail here instead of returning null.
		throw new RuntimeException(
				"Method not supported for the given event type!");
	}

	/**
	 * Returns the local name of the tag associated with the ParseEvent. Returns
	 * null if the ParseEvent is neither a start nor an end tag.
	 */

	public String getName() {
		return null;
	}

	public String toString() {
		return "ParseEvent type=" + type + " text='" + text + "'";
	}
}
