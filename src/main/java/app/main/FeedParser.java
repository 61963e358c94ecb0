package app.main;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Parses an RSS 2.0 document: the channel's title, description and link, and
 * the title, description and link of each of its items.
 */
public final class FeedParser {

	/**
	 * Parses the given stream, read in the platform's default encoding.
	 * 
	 * @param in the feed document
	 * @return the channel with its items as entries, in document order
	 * @throws IOException if the stream can't be read, or XmlParseException
	 *             if it is not well formed or has no channel
	 */
	public NewsItem parse(InputStream in) throws IOException {
		final XmlEventReader reader = new XmlEventReader(new InputStreamReader(in));
		NewsItem feed = null;
		reader.skipWhitespace();
		if (reader.next().type != XmlEventReader.START_TAG)
			throw reader.error("not a feed", null);
		// The channel is a child of the root element (rss).
		ParseEvent event;
		while ((event = reader.next()).type != XmlEventReader.END_TAG) {
			if (event.type != XmlEventReader.START_TAG)
				continue;
			if (feed == null && isPlain(event, "channel"))
				feed = readChannel(reader);
			else
				skipElement(reader);
		}
		// Reads to the end, so broken markup after the root is found too.
		while (reader.next().type != XmlEventReader.END_DOCUMENT)
			;
		if (feed == null)
			throw reader.error("no channel", null);
		return feed;
	}

	private static NewsItem readChannel(XmlEventReader reader) throws IOException {
		final NewsItem feed = new NewsItem();
		// The feed is refreshed now.
		feed.updated = System.currentTimeMillis();
		ParseEvent event;
		while ((event = reader.next()).type != XmlEventReader.END_TAG) {
			if (event.type != XmlEventReader.START_TAG)
				continue;
			if (isPlain(event, "title"))
				feed.title = readText(reader);
			else if (isPlain(event, "description"))
				feed.description = readText(reader);
			else if (isPlain(event, "link"))
				feed.link = readText(reader);
			else if (isPlain(event, "item"))
				feed.entries.addElement(readItem(reader));
			else
				skipElement(reader);
		}
		return feed;
	}

	private static FeedEntry readItem(XmlEventReader reader) throws IOException {
		final FeedEntry entry = new FeedEntry();
		ParseEvent event;
		while ((event = reader.next()).type != XmlEventReader.END_TAG) {
			if (event.type != XmlEventReader.START_TAG)
				continue;
			if (isPlain(event, "title"))
				entry.title = readText(reader);
			else if (isPlain(event, "description"))
				entry.description = readText(reader);
			else if (isPlain(event, "link"))
				entry.link = readText(reader);
			else
				skipElement(reader);
		}
		return entry;
	}

	/**
	 * Tells whether the start tag has the given name and no namespace, so
	 * e.g. atom:link is not taken for the RSS link.
	 */
	private static boolean isPlain(ParseEvent tag, String name) {
		return name.equals(tag.getName())
				&& ((StartTagEvent) tag).namespace.uri.length() == 0;
	}

	/**
	 * Reads the text of the current element, up to and including its end
	 * tag; the text of nested elements is included.
	 */
	private static String readText(XmlEventReader reader) throws IOException {
		final StringBuffer sb = new StringBuffer();
		int depth = 0;
		while (true) {
			final ParseEvent event = reader.next();
			if (event.type == XmlEventReader.START_TAG)
				depth++;
			else if (event.type == XmlEventReader.END_TAG) {
				if (depth-- == 0)
					break;
			} else if (event.type == XmlEventReader.TEXT
					|| event.type == XmlEventReader.WHITESPACE)
				sb.append(event.text);
		}
		return sb.toString().trim();
	}

	/**
	 * Skips the current element, up to and including its end tag.
	 */
	private static void skipElement(XmlEventReader reader) throws IOException {
		int depth = 0;
		while (true) {
			final int type = reader.next().type;
			if (type == XmlEventReader.START_TAG)
				depth++;
			else if (type == XmlEventReader.END_TAG && depth-- == 0)
				break;
		}
	}
}
