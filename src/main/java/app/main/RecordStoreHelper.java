package app.main;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps beans of one class in a record store, one bean per record.
 */
public final class RecordStoreHelper {

	private final RecordStore store;
	private final Class beanClass;

	private RecordStoreHelper(final RecordStore store, final Class beanClass) {
		this.store = store;
		this.beanClass = beanClass;
	}

	/**
	 * Opens the named record store for beans of the given class.
	 * @param name  the record store name
	 * @param create  whether a missing store is created; otherwise a missing store throws
	 * @param beanClass  a RecordBean class with a public no-argument constructor
	 * @throws RecordStoreException  if the store can't be opened
	 */
	public static RecordStoreHelper open(final String name, final boolean create, final Class beanClass) throws RecordStoreException {
		return new RecordStoreHelper(RecordStore.openRecordStore(name, create), beanClass);
	}

	/**
	 * Reads the records that pass the filter as beans, each with its record id set. With no
	 * comparator the beans come in the order the records were added (ascending record id).
	 * @param filter  the filter, or null for every record
	 * @param comparator  the order, or null
	 * @return the beans
	 * @throws RecordStoreException  if the store can't be read
	 */
	public Object[] getRecords(final RecordFilter filter, final RecordComparator comparator) throws RecordStoreException {
		final RecordEnumeration en = store.enumerateRecords(filter, comparator, false);
		try {
			final int[] ids = new int[en.numRecords()];
			for (int i = 0; i < ids.length; i++)
				ids[i] = en.nextRecordId();
			// The enumeration order is unspecified without a comparator, so the ids are sorted.
			if (comparator == null) {
				for (int i = 1; i < ids.length; i++) {
					final int id = ids[i];
					int j = i - 1;
					for (; j >= 0 && ids[j] > id; j--)
						ids[j + 1] = ids[j];
					ids[j + 1] = id;
				}
			}
			final Object[] result = new Object[ids.length];
			for (int i = 0; i < ids.length; i++) {
				final RecordBean bean = newBean();
				bean.setRecordId(ids[i]);
				result[i] = bean.deserialize(store.getRecord(ids[i]));
			}
			return result;
		} finally {
			en.destroy();
		}
	}

	/**
	 * Adds the bean as a new record and sets its record id.
	 */
	public void addRecord(final RecordBean bean) throws RecordStoreException {
		final byte[] data = bean.serialize();
		bean.setRecordId(store.addRecord(data, 0, data.length));
	}

	/**
	 * Writes the bean over its record.
	 */
	public void updateRecord(final RecordBean bean) throws RecordStoreException {
		final byte[] data = bean.serialize();
		store.setRecord(bean.getRecordId(), data, 0, data.length);
	}

	public void deleteRecord(final RecordBean bean) throws RecordStoreException {
		store.deleteRecord(bean.getRecordId());
	}

	public void close() throws RecordStoreException {
		store.closeRecordStore();
	}

	private RecordBean newBean() throws RecordStoreException {
		try {
			return (RecordBean) beanClass.newInstance();
		} catch (final InstantiationException e) {
			throw new RecordStoreException(e.toString());
		} catch (final IllegalAccessException e) {
			throw new RecordStoreException(e.toString());
		}
	}
}
