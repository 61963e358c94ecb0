/*
 * Holds one feed's channel texts, refresh time and FeedEntry list, and turns them into record
 * bytes and back for RecordStoreHelper. serialize writes link, title, description, the updated
 * time, the entry count, then each entry's title, description and link; deserialize reads them
 * back in that same order, so the two must change together.
 */
package app.main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A news feed with its entries, kept in the news store.
 */
public final class NewsItem implements RecordBean {

	public String title;
	public String description;
	public String link;
	/**
	 * When the feed was last refreshed, in milliseconds; 0 if never.
	 */
	public long updated;
	/**
	 * The FeedEntry items of the feed.
	 */
	public Vector entries = new Vector();
	public int recordId = -1;

	public NewsItem() {
	}

	/**
	 * The entries Vector is new, but its FeedEntry objects are shared with the source, so editing
	 * an entry shows in both.
	 */
	public NewsItem(final NewsItem item) {
		this(item.title, item.description, item.link);
		this.updated = item.updated;
		for (int i = 0; i < item.entries.size(); i++)
			this.entries.addElement(item.entries.elementAt(i));
		this.recordId = item.recordId;
	}

	public NewsItem(final String title, final String description, final String link) {
		this.title = title;
		this.description = description;
		this.link = link;
	}

	/**
	 * Returns a new array in Vector order; changing the array leaves entries untouched.
	 */
	public final FeedEntry[] getItems() {
		final FeedEntry[] items = new FeedEntry[entries.size()];
		entries.copyInto(items);
		return items;
	}

	public final String toString() {
		return title;
	}

	public final int getRecordId() {
		return recordId;
	}

	public final void setRecordId(final int recordId) {
		this.recordId = recordId;
	}

	public final Object deserialize(final byte[] data) {
		final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		try {
			// the link comes first: NewsNameFilter reads it
			this.link = in.readUTF();
			this.title = in.readUTF();
			this.description = in.readUTF();
			this.updated = in.readLong();
			// A fresh Vector, so a reused bean keeps no earlier entries; recordId is not in the
			// bytes and is set by the caller.
			this.entries = new Vector();
			for (int count = in.readInt(); count > 0; count--)
				this.entries.addElement(new FeedEntry(in.readUTF(), in.readUTF(), in.readUTF()));
			return this;
		} catch (final IOException e) {
			// Truncated or malformed bytes surface as this unchecked exception.
			throw new IllegalStateException("Invalid bean values: " + getClass().getName());
		}
	}

	public final byte[] serialize() {
		final ByteArrayOutputStream bout = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bout);
		try {
			// missing texts are kept as ""
			out.writeUTF(text(link));
			out.writeUTF(text(title));
			out.writeUTF(text(description));
			out.writeLong(updated);
			out.writeInt(entries.size());
			for (int i = 0; i < entries.size(); i++) {
				final FeedEntry entry = (FeedEntry) entries.elementAt(i);
				out.writeUTF(text(entry.title));
				out.writeUTF(text(entry.description));
				out.writeUTF(text(entry.link));
			}
			return bout.toByteArray();
		} catch (final IOException e) {
			throw new IllegalStateException("Invalid bean values: " + getClass().getName());
		}
	}

	private static String text(final String value) {
		return value == null ? "" : value;
	}

}
