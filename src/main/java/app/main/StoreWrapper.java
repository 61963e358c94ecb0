package app.main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A table of String, Boolean and String[] values by key, kept in the single record of a record
 * store. Changes reach the store on commit.
 */
public final class StoreWrapper {

	private static final int TYPE_STRING = 0;
	private static final int TYPE_BOOLEAN = 1;
	private static final int TYPE_ARRAY = 2;

	/**
	 * The values by key: String, Boolean or String[].
	 */
	public Hashtable values = new Hashtable();

	private RecordStore store;
	private int recordId = -1;

	/** A null store keeps the values in memory only: commit then throws. */
	StoreWrapper(final RecordStore store) {
		this.store = store;
	}

	/**
	 * Opens the named record store and reads its values.
	 * @param name  the record store name
	 * @param create  whether a missing store is created
	 * @throws RecordStoreException  if the store can't be opened or read
	 */
	public static StoreWrapper open(final String name, final boolean create) throws RecordStoreException {
		final StoreWrapper wrapper = new StoreWrapper(RecordStore.openRecordStore(name, create));
		final RecordEnumeration en = wrapper.store.enumerateRecords(null, null, false);
		try {
			if (en.hasNextElement()) {
				wrapper.recordId = en.nextRecordId();
				wrapper.read(wrapper.store.getRecord(wrapper.recordId));
			}
		} finally {
			en.destroy();
		}
		return wrapper;
	}

	public String getString(final String key) {
		return (String) values.get(key);
	}

	public void putString(final String key, final String value) {
		values.put(key, value);
	}

	public void put(final String key, final Object value) {
		values.put(key, value);
	}

	/**
	 * @return the array kept under the key, or null if there is none
	 */
	public String[] readArray(final String key) {
		return (String[]) values.get(key);
	}

	public void writeArray(final String key, final String[] array) {
		values.put(key, array);
	}

	/**
	 * Writes every value to the store's record.
	 * @throws RecordStoreException  if the store can't be written
	 */
	public void commit() throws RecordStoreException {
		if (store == null)
			throw new RecordStoreException("in memory only");
		final byte[] data = write();
		if (recordId == -1)
			recordId = store.addRecord(data, 0, data.length);
		else
			store.setRecord(recordId, data, 0, data.length);
	}

	/**
	 * Closes the store; a failure to close is ignored.
	 */
	public void close() {
		try {
			store.closeRecordStore();
		} catch (final RecordStoreException e) {
		}
	}

	private void read(final byte[] data) throws RecordStoreException {
		final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		try {
			for (int count = in.readInt(); count > 0; count--) {
				final String key = in.readUTF();
				final int type = in.readByte();
				if (type == TYPE_STRING) {
					values.put(key, in.readUTF());
				} else if (type == TYPE_BOOLEAN) {
					values.put(key, new Boolean(in.readBoolean()));
				} else {
					final String[] array = new String[in.readInt()];
					for (int i = 0; i < array.length; i++)
						array[i] = in.readUTF();
					values.put(key, array);
				}
			}
		} catch (final IOException e) {
			throw new RecordStoreException(e.toString());
		}
	}

	private byte[] write() throws RecordStoreException {
		final ByteArrayOutputStream bout = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bout);
		try {
			out.writeInt(values.size());
			for (final Enumeration keys = values.keys(); keys.hasMoreElements();) {
				final String key = (String) keys.nextElement();
				final Object value = values.get(key);
				out.writeUTF(key);
				if (value instanceof String) {
					out.writeByte(TYPE_STRING);
					out.writeUTF((String) value);
				} else if (value instanceof Boolean) {
					out.writeByte(TYPE_BOOLEAN);
					out.writeBoolean(((Boolean) value).booleanValue());
				} else {
					final String[] array = (String[]) value;
					out.writeByte(TYPE_ARRAY);
					out.writeInt(array.length);
					for (int i = 0; i < array.length; i++)
						out.writeUTF(array[i]);
				}
			}
			return bout.toByteArray();
		} catch (final IOException e) {
			throw new RecordStoreException(e.toString());
		}
	}
}
