/*
 * A record filter that accepts a record when its leading UTF string, which is the name AdImage
 * writes first, equals the key; unreadable records are rejected instead of failing the scan.
 */
package app.main;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordFilter;

public final class NameRecordFilter implements RecordFilter {

	private String key;

	public NameRecordFilter(final String key) {
		this.key = key;
	}

	public final boolean matches(final byte[] data) {
		final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		try {
			return (in.readUTF().equals(key));
		} catch (final IOException e) {
			return false;
		}
	}

}
