package app.main;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordFilter;

/**
 * Class PositionFilter finds the first position that
 * was opened for the given stock.
 */
public final class PositionFilter implements RecordFilter {

	private boolean matched;
	private String code;

	public PositionFilter(PortfolioStore store, String code) {
		this.code = code;
	}

	public final boolean matches(byte[] data) {
		if (matched)
			return false;
		final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		try {
			// reads only the first UTF string in the data stream,
			// the position's code
			matched = code.equals(in.readUTF());
			return matched;
		} catch (IOException e) {
			throw new IllegalArgumentException("Invalid record data.");
		}
	}

}
