/*
 * Accepts a news record when its leading UTF string equals the given link. The store argument is
 * ignored, and a record too short to read is rejected.
 */
package app.main;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordFilter;

public final class NewsNameFilter implements RecordFilter {

	private String link;

	public NewsNameFilter(final NewsStore store, final String link) {
		this.link = link;
	}

	public final boolean matches(final byte[] data) {
		final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		try {
			return (in.readUTF().equals(link));
		} catch (final IOException e) {
			return false;
		}
	}

}
