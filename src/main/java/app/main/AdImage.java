/*
 * Holds an ad image as a name plus raw bytes and converts it to and from its record-store form.
 * serialize writes the name as a UTF string, then the byte count as a 4-byte int, then the bytes,
 * and deserialize reads them back in the same order. The name must stay first because the name
 * filters match on the leading UTF string. icon is never written.
 */
package app.main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class AdImage implements RecordBean {

	public String name;
	public Image icon;
	public byte[] data;

	
	private int recordId = -1;
	
	public AdImage(final String name, final byte[] data) {
		this.name = name;		
		this.data = data;		
	}
	
	public AdImage() {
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
			this.name = in.readUTF();
			// The length prefix sizes the array, and a truncated record makes readFully throw,
			// which is rethrown as IllegalStateException.
			this.data = new byte[in.readInt()];						
			in.readFully(this.data, 0, this.data.length);		
			return this;
		} catch (final IOException e) {
			throw new IllegalStateException("Invalid bean values: " + getClass().getName());
		}
	}

	
	public final byte[] serialize() {
		final ByteArrayOutputStream bout = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bout);
		try {									
			out.writeUTF(name);
			out.writeInt(data.length);
			out.write(data, 0, data.length);			
			return bout.toByteArray();
		} catch (final IOException e) {
			throw new IllegalStateException("Invalid bean values: " + getClass().getName());
		}
	}
	
}
