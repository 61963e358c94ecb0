package app.main;

import java.io.IOException;

public abstract class EventReader {
    protected boolean started = true;

    public abstract ParseEvent next() throws IOException;

    /**
     * Consumes events while the next one is of type 1, 2, 32 or 256.
     */

    public final void skipWhitespace() throws IOException {
		int type;
		// Peeks before consuming, so the first event of any other type stays unread.
		while ((type = peek().type) == XmlEventReader.COMMENT
				|| type == XmlEventReader.DOCTYPE
				|| type == XmlEventReader.PROCESSING_INSTRUCTION
				|| type == XmlEventReader.WHITESPACE)
			next();
	}

	/**
	 * Returns the next event without actually consuming it.
	 */

    public abstract ParseEvent peek() throws IOException;
}
