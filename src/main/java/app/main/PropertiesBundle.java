package app.main;

import br.framework.jme.midlet.MIDlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 * This class represents a set of locale-specific objects.
 */
public final class PropertiesBundle {

	/**
	 * The java.io.InputStream object containing the key-
	 * value pairs to build this resource bundle.
	 */
	private InputStream stream;

	/**
	 * A reference to the character encoding used on the resource file.
	 */
	private String encoding;

	/**
	 * A Hashtable instance containing the pairs <key, value>
	 * corresponding to this PropertiesBundle.
	 */
	public Hashtable entries;

	/**
	 * Creates a new PropertiesBundle from the given resource
	 * file. This instance then maps the key-value pairs and
	 * returns the required values according to the defined
	 * keys.
	 *
	 * @param resource is the resource path for this bundle.
	 */
	public PropertiesBundle(String resource) {
		// A missing resource yields a null stream, and the bundle then stays empty.
		this(MIDlet.getInstance().getClass().getResourceAsStream(resource));
	}

	/**
	 * Creates a new PropertiesBundle from the given
	 * java.io.InputStream. This instance then maps the key-value pairs and
	 * returns the required values according to the defined
	 * keys.
	 *
	 * @param stream is the input stream for this bundle.
	 */
	public PropertiesBundle(InputStream stream) {
		this.stream = stream;
		// Resource files are decoded as ISO-8859-1.
		this.encoding = "ISO-8859-1";
		this.entries = new Hashtable(20);
		load();
	}

	/**
	 * This method is used to obtain the localized resource for the
	 * keyname provided. If the resource is not found, this method will
	 * return <code>null</code>.
	 *
	 * @param keyname the key of the localized resource.
	 * @return the localized resource related to the provided key or
	 * null if the resource is not found in the properties file.
	 */
	public final String get(String keyname) {
		return format(keyname, null);
	}
	
	/**
	 * This method is used to obtain the localized resource for the
	 * keyname provided. Placeholders of the form {n} are replaced by the
	 * value at index n of the array.
	 * <p>
	 * If this keyname is not found, this method will return
	 * <code>null</code>.
	 *
	 * @param keyname the key of the localized resource.
	 * @param values the parameters to be substituted on the format String.
	 * @return the localized resource related to the provided key or
	 * null if the resource is not found in the properties file.
	 */
	public final String format(String keyname, Object values[]) {
		String value;
		// Keys are upper-cased both when stored and when looked up, so lookups ignore case.
		if ((value = (String) this.entries.get(keyname.toUpperCase())) == null) {
			return null;
		}
		if (values == null || values.length == 0) {
			return value;
		}
		StringBuffer sb = new StringBuffer();
		char[] characters = value.toCharArray();
		int beginIndex = 0;
		int endIndex;
		// Only the single digit after '{' is read. For example, "Total {0} items" with ["5"] gives
		// "Total 5 items". An index beyond the array throws.
		while ((endIndex = value.indexOf('{', beginIndex)) != -1) {
			sb.append(characters, beginIndex, endIndex - beginIndex);
			sb.append(values[Character.digit(characters[endIndex + 1], 10)]);
			beginIndex = value.indexOf('}', beginIndex) + 1;
		}
		if (beginIndex < characters.length) {
			sb.append(characters, beginIndex, characters.length - beginIndex);
		}
		return sb.toString();
	}

	/**
	 * Loads the key-value pairs from the input stream, skipping comment
	 * lines and lines without '='.
	 */
	private void load() {
		if (this.stream == null) {
			return;
		}
		String line;
		while ((line = readLine()) != null) {
			line = line.trim();
			int index;
			// Lines without '=' and lines starting with '#' are skipped. Splitting at the first
			// '=' lets values contain '='.
			if ((index = line.indexOf('=')) == -1 || line.startsWith("#")) {
				continue;
			}
			String keyname = line.substring(0, index);
			String value = line.substring(index + 1, line.length());
			this.entries.put(keyname.trim().toUpperCase(), value.trim());
		}
		// release the file
		try {
			// Errors on close are ignored, and the stream is released either way.
			this.stream.close();
		} catch (IOException ioe) {
			// do nothing
		}
		this.stream = null;
	}

	/**
	 * Reads a line from the resource file. The buffer starts at 100 bytes
	 * and doubles whenever a line is longer.
	 * 
	 * @return a single line from the resource file.
	 */
	private String readLine() {
		int size = 100;
		int index = 0;
		int byteRead;
		byte bytes[] = new byte[size];
		try {
			// Bytes are read one at a time up to '\n'. A trailing '\r' is kept here and removed
			// later by trim in load.
			while ((byteRead = this.stream.read()) != '\n' && byteRead != -1) {
				if (index == size) {
					// The buffer doubles as needed, from 100 to 200 to 400 bytes.
					byte newBytes[] = new byte[size = (size << 1)];
					System.arraycopy(bytes, 0, newBytes, 0, index);
					bytes = newBytes;
				}
				bytes[index++] = (byte)byteRead;
			}
		} catch (IOException ioe) {
			// A read error ends loading as if the end of the file had been reached.
			return null;
		}
		// An empty line returns "", not null. Only end of stream with no bytes read returns null.
		if (byteRead == -1 && index == 0) {
			return null;
		}
		try {
			return new String(bytes, 0, index, this.encoding);
		} catch (UnsupportedEncodingException use) {
			return null;
		}
	}

}
