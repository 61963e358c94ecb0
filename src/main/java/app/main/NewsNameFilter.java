package app.main;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordFilter;

public final class NewsNameFilter implements RecordFilter {

	private String title;

	public NewsNameFilter(final NewsStore store, final String title) {
		this.title = title;
	}

	public final boolean matches(final byte[] data) {
		final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		try {
			return (in.readUTF().equals(title));
		} catch (final IOException e) {
			return false;
		}
	}

}
