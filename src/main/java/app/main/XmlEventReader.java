/*
 * Parses XML from a Reader into a queue of events, reading one char ahead so each reader can
 * decide before it consumes. readEvent looks at the next char and hands off to the start-tag,
 * end-tag, declaration, processing-instruction or text reader, and each of these appends one or
 * two events to pending; peek and next drain that queue. Start tags push onto the open stack and
 * extend the scope chain of prefixes. An end tag must match the innermost open tag and brings back
 * the scope of the element that encloses it. An empty-element tag queues its start and its end
 * together and never enters the stack.
 */
package app.main;

import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

/**
 * Reads XML from a Reader as a stream of events: start tags, end tags, text,
 * whitespace, comments, processing instructions, the document type and the
 * end of the document. Markup that is not well formed throws an
 * XmlParseException.
 */
public final class XmlEventReader extends EventReader {

	/** Event types; skipWhitespace skips comments, doctype, PIs and whitespace. */
	public static final int COMMENT = 1;
	public static final int DOCTYPE = 2;
	public static final int START_TAG = 4;
	public static final int END_TAG = 8;
	public static final int TEXT = 16;
	public static final int PROCESSING_INSTRUCTION = 32;
	public static final int END_DOCUMENT = 64;
	public static final int WHITESPACE = 256;

	/**
	 * The prefixes known outside any tag: none, and xml.
	 */
	private static final Scope ROOT_SCOPE = new Scope(Scope.EMPTY, "xml",
			"http://www.w3.org/XML/1998/namespace");

	private final Reader reader;

	/** The char read ahead, -2 if none. */
	private int ahead = -2;

	/**
	 * line starts at 1 and column at 0; column counts the chars read since the last newline.
	 */
	private int line = 1;
	private int column = 0;

	/** Events read but not consumed yet. */
	private final Vector pending = new Vector();

	/** The start tags of the open elements, the innermost last. */
	private final Vector open = new Vector();

	/** The prefixes in force at the current position. */
	private Scope scope = ROOT_SCOPE;

	public XmlEventReader(Reader reader) {
		this.reader = reader;
	}

	/**
	 * At the end of input readEvent leaves the cached -1 in place, so calling next again queues
	 * and returns another END_DOCUMENT.
	 */
	public ParseEvent next() throws IOException {
		final ParseEvent event = peek();
		pending.removeElementAt(0);
		return event;
	}

	public ParseEvent peek() throws IOException {
		// One call can queue two events (an empty tag's start and end), so the queue is filled
		// only when it is empty.
		if (pending.size() == 0)
			readEvent();
		return (ParseEvent) pending.elementAt(0);
	}

	/**
	 * Creates the exception for broken XML at the current position.
	 */
	XmlParseException error(String message, Exception cause) {
		// The position is the one just after the last char consumed.
		return new XmlParseException(message, cause, line, column);
	}

	private void readEvent() throws IOException {
		int c = peekChar();
		if (c == -1) {
			// Input that ends while elements are still open is an error, not the end of the
			// document.
			if (open.size() > 0)
				throw error("unexpected end of document", null);
			pending.addElement(new ParseEvent(END_DOCUMENT, null));
		} else if (c == '<') {
			read();
			c = peekChar();
			if (c == '/') {
				read();
				readEndTag();
			} else if (c == '?') {
				read();
				// Returns the text between "<?" and "?>", so a declaration with version 1.0 yields
				// the words xml version="1.0" with the quotes kept.
				pending.addElement(new ParseEvent(PROCESSING_INSTRUCTION, readUntil("?>")));
			} else if (c == '!') {
				read();
				readDeclaration();
			} else
				readStartTag();
		} else
			readText();
	}

	/**
	 * Reads a comment, a CDATA section (as text) or the document type, after "<!".
	 */
	private void readDeclaration() throws IOException {
		// Only '-' and '[' are told apart; any other char must start DOCTYPE or expect throws.
		final int c = peekChar();
		if (c == '-') {
			// peekChar did not consume the '-', so both dashes are checked here.
			expect("--");
			pending.addElement(new ParseEvent(COMMENT, readUntil("-->")));
		} else if (c == '[') {
			expect("[CDATA[");
			// CDATA content is queued as TEXT as written, with no entity resolution:
			// "<![CDATA[<b>x</b> & y]]>" yields "<b>x</b> & y".
			pending.addElement(new ParseEvent(TEXT, readUntil("]]>")));
		} else {
			expect("DOCTYPE");
			// Skips to the '>' outside the internal subset and outside quotes.
			final StringBuffer sb = new StringBuffer();
			// depth counts open '[' of the internal subset, and quote holds the open quote char,
			// or 0 when none is open.
			int depth = 0;
			int quote = 0;
			int ch;
			// Only a '>' at depth 0 outside quotes ends the loop, and that '>' is not stored; the
			// text begins right after "DOCTYPE", leading space included.
			while ((ch = readRequired()) != '>' || depth > 0 || quote != 0) {
				if (quote != 0) {
					if (ch == quote)
						quote = 0;
				} else if (ch == '"' || ch == '\'')
					quote = ch;
				else if (ch == '[')
					depth++;
				else if (ch == ']')
					depth--;
				sb.append((char) ch);
			}
			pending.addElement(new ParseEvent(DOCTYPE, sb.toString()));
		}
	}

	private void readStartTag() throws IOException {
		final String qname = readName();
		// Kept so that an empty tag can drop the prefixes it declared.
		final Scope parentScope = scope;
		final Vector raw = new Vector();
		boolean empty = false;
		while (true) {
			skipSpaces();
			final int c = peekChar();
			if (c == '>') {
				read();
				break;
			} else if (c == '/') {
				read();
				expect(">");
				empty = true;
				break;
			}
			final String attName = readName();
			skipSpaces();
			expect("=");
			skipSpaces();
			final int quote = readRequired();
			if (quote != '"' && quote != '\'')
				throw error("attribute value without quotes", null);
			final String value = readAttributeValue(quote);
			raw.addElement(new String[] { attName, value });
			// Namespace declarations apply to the tag itself and to its content.
			if (attName.equals("xmlns"))
				scope = new Scope(scope, "", value);
			else if (attName.startsWith("xmlns:"))
				scope = new Scope(scope, attName.substring(6), value);
		}

		// Attribute names are split at the first colon without looking the prefix up: "atom:href"
		// gives prefix "atom" and name "href", and an unprefixed name gets a null prefix.
		final Vector attributes = new Vector(raw.size());
		for (int i = 0; i < raw.size(); i++) {
			final String[] att = (String[]) raw.elementAt(i);
			final int colon = att[0].indexOf(':');
			attributes.addElement(colon < 0 ? new Attribute(null, att[0], att[1])
					: new Attribute(att[0].substring(0, colon), att[0].substring(colon + 1), att[1]));
		}

		// With no colon the prefix is "" (the default namespace) and substring(0) keeps the whole
		// name; "atom:link" gives "atom" and "link". The lookup runs after every attribute has
		// been read, so an xmlns anywhere in the tag counts.
		final int colon = qname.indexOf(':');
		final String prefix = colon < 0 ? "" : qname.substring(0, colon);
		final String uri = scope.lookup(prefix);
		if (uri == null)
			throw error("undeclared prefix " + prefix, null);
		final StartTagEvent tag = new StartTagEvent(START_TAG, new Namespace(uri),
				prefix, qname.substring(colon + 1), attributes, scope);
		pending.addElement(tag);
		// An empty element has no content, so its end is queued at once and the scope goes back to
		// the parent's.
		if (empty) {
			pending.addElement(new EndTagEvent(END_TAG, tag.namespace, tag.prefix, tag.name));
			scope = parentScope;
		} else
			open.addElement(tag);
	}

	private void readEndTag() throws IOException {
		final String qname = readName();
		skipSpaces();
		expect(">");
		if (open.size() == 0)
			throw error("unexpected end tag </" + qname + ">", null);
		final StartTagEvent tag = (StartTagEvent) open.lastElement();
		// The comparison uses the prefix as written, so the same URI under another prefix does not
		// match.
		if (!qname.equals(tag.prefix.length() == 0 ? tag.name : tag.prefix + ":" + tag.name))
			throw error("end tag </" + qname + "> does not match <" + tag.name + ">", null);
		open.removeElementAt(open.size() - 1);
		// The enclosing element's scope already holds its own declarations.
		scope = open.size() == 0 ? ROOT_SCOPE : ((StartTagEvent) open.lastElement()).scope;
		pending.addElement(new EndTagEvent(END_TAG, tag.namespace, tag.prefix, tag.name));
	}

	/**
	 * Reads character data up to the next '<' or the end, resolving entities.
	 */
	private void readText() throws IOException {
		final StringBuffer sb = new StringBuffer();
		// Stays true only while every char is at or below ' ' and no entity is seen, so "&#32;"
		// alone still makes TEXT.
		boolean white = true;
		int c;
		while ((c = peekChar()) != -1 && c != '<') {
			read();
			if (c == '&') {
				readEntity(sb);
				white = false;
			} else {
				if (c > ' ')
					white = false;
				sb.append((char) c);
			}
		}
		pending.addElement(new ParseEvent(white ? WHITESPACE : TEXT, sb.toString()));
	}

	private String readAttributeValue(int quote) throws IOException {
		final StringBuffer sb = new StringBuffer();
		int c;
		// Tab, newline and CR become spaces, but chars produced by an entity are kept, so "&#10;"
		// stays a newline.
		while ((c = readRequired()) != quote) {
			if (c == '<')
				throw error("'<' in attribute value", null);
			else if (c == '&')
				readEntity(sb);
			else if (c == '\t' || c == '\n' || c == '\r')
				sb.append(' ');
			else
				sb.append((char) c);
		}
		return sb.toString();
	}

	/**
	 * Reads an entity reference after the '&' and appends its char. An
	 * unknown named entity is kept as written.
	 */
	private void readEntity(StringBuffer sb) throws IOException {
		final StringBuffer name = new StringBuffer();
		int c;
		// Whitespace, '<', '&' or a quote before ';' ends the reference as an error, so "&amp b"
		// fails at the space.
		while ((c = readRequired()) != ';') {
			if (c <= ' ' || c == '<' || c == '&' || c == '"' || c == '\'')
				throw error("unterminated entity reference", null);
			name.append((char) c);
		}
		final String n = name.toString();
		if (n.startsWith("#")) {
			int code;
			try {
				// Only a lowercase "#x" means hex. "&#;" fails in parseInt, and a negative number
				// fails the range check.
				code = n.startsWith("#x") ? Integer.parseInt(n.substring(2), 16)
						: Integer.parseInt(n.substring(1));
			} catch (NumberFormatException e) {
				throw error("invalid character reference &" + n + ";", e);
			}
			if (code < 0 || code > 0x10FFFF)
				throw error("invalid character reference &" + n + ";", null);
			// Code points above the BMP become a surrogate pair: 0x1F600 minus 0x10000 is 0xF600,
			// which gives 0xD800+0x3D = 0xD83D and 0xDC00+0x200 = 0xDE00.
			if (code > 0xFFFF) {
				code -= 0x10000;
				sb.append((char) (0xD800 + (code >> 10)));
				sb.append((char) (0xDC00 + (code & 0x3FF)));
			} else
				sb.append((char) code);
		} else if (n.equals("amp"))
			sb.append('&');
		else if (n.equals("lt"))
			sb.append('<');
		else if (n.equals("gt"))
			sb.append('>');
		else if (n.equals("quot"))
			sb.append('"');
		else if (n.equals("apos"))
			sb.append('\'');
		else if (n.length() == 0)
			throw error("empty entity reference", null);
		else
			sb.append('&').append(n).append(';');
	}

	/**
	 * Reads a tag or attribute name.
	 */
	private String readName() throws IOException {
		final StringBuffer sb = new StringBuffer();
		int c;
		// End of input (-1) also stops the loop. Colons belong to the name, so the prefix stays
		// attached for readStartTag to split.
		while ((c = peekChar()) > ' ' && c != '/' && c != '>' && c != '='
				&& c != '<' && c != '"' && c != '\'') {
			read();
			sb.append((char) c);
		}
		if (sb.length() == 0)
			throw error("name expected", null);
		return sb.toString();
	}

	/**
	 * Reads up to the given end mark and returns what came before it.
	 */
	private String readUntil(String end) throws IOException {
		final StringBuffer sb = new StringBuffer();
		// The end mark is appended and then cut off; end of input throws from readRequired. For "
		// c -->" with "-->" the result is " c ".
		while (!endsWith(sb, end))
			sb.append((char) readRequired());
		sb.setLength(sb.length() - end.length());
		return sb.toString();
	}

	private static boolean endsWith(StringBuffer sb, String end) {
		final int start = sb.length() - end.length();
		if (start < 0)
			return false;
		for (int i = 0; i < end.length(); i++) {
			if (sb.charAt(start + i) != end.charAt(i))
				return false;
		}
		return true;
	}

	private void expect(String s) throws IOException {
		// Each char is consumed even when it mismatches, so the error position lies past the bad
		// char.
		for (int i = 0; i < s.length(); i++) {
			if (readRequired() != s.charAt(i))
				throw error("'" + s + "' expected", null);
		}
	}

	private void skipSpaces() throws IOException {
		int c;
		// Any char at or below ' ', control chars included, counts as a space.
		while ((c = peekChar()) != -1 && c <= ' ')
			read();
	}

	private int peekChar() throws IOException {
		// -2 means nothing is cached. A -1 from the reader stays cached, so the end is not read
		// again.
		if (ahead == -2)
			ahead = reader.read();
		return ahead;
	}

	private int read() throws IOException {
		final int c = peekChar();
		ahead = -2;
		// A '\r' counts as a column, and only '\n' starts a new line.
		if (c == '\n') {
			line++;
			column = 0;
		} else
			column++;
		return c;
	}

	private int readRequired() throws IOException {
		final int c = read();
		// Used wherever the input must not end yet, so truncated markup becomes an
		// XmlParseException.
		if (c == -1)
			throw error("unexpected end of document", null);
		return c;
	}
}
