package app.main;

/**
 * A bean kept as one record of a record store. RecordStoreHelper creates it through its public
 * no-argument constructor, sets its record id and fills it from the record's bytes.
 */
public interface RecordBean {

	/**
	 * @return the id of the record holding this bean, or -1 when it is not stored yet
	 */
	int getRecordId();

	void setRecordId(int recordId);

	/**
	 * Fills this bean from the bytes of its record.
	 * @return this bean
	 */
	Object deserialize(byte[] data);

	/**
	 * @return the bytes of the record for this bean
	 */
	byte[] serialize();
}
