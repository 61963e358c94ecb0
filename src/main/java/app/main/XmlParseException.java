/*
 * Parse error with its position appended to the message; printStackTrace also prints the wrapped
 * cause.
 */
package app.main;

import java.io.IOException;

public class XmlParseException extends IOException {
	private Exception cause;

    public XmlParseException(final String string,
                             final Exception newCause,
                             final int line,
                             final int column) {
        super((string == null ? "ParseException" : string) + " @" + line + ":"
				+ column);
		cause = newCause;
	}

    public void printStackTrace() {
		super.printStackTrace();
		if (cause != null)
			cause.printStackTrace();
	}
}
