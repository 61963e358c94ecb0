/*
 * Wraps the portfolio record store with list, save, delete and find-by-code operations on Position
 * beans. Each method opens the store through RecordStoreHelper, does one action and closes it in
 * finally, turning record-store failures into a DownloadException carrying a resource key.
 * savePosition validates the fields before it touches the store and refuses to add a second
 * position with the same code. findPosition and that duplicate check both rely on PositionFilter
 * matching the code.
 */
package app.main;

import javax.microedition.rms.RecordStoreException;

public class PortfolioStore {
	
	/**
	 * Gets all the stored positions.
	 * @return all known stored positions
	 * @throws DownloadException  if the store can't be read
	 */
	public Position[] getAllPositions() throws DownloadException {
		RecordStoreHelper helper = null;
		try {
			// A blank Position is built only so its class can be passed to open.
			final Object[] records = (helper = RecordStoreHelper.open("velnotor-db-portfolio-v10", true, new Position(null, null, null).getClass())).getRecords(null, null);
			final Position[] result = new Position[records.length];
			// This copies the records into a typed array, so an empty store yields an empty array.
			System.arraycopy(records, 0, result, 0, result.length);
			return result;
		} catch (Exception e) {
			throw new DownloadException("app.service.portfolio.reading.problems");
		} finally {
			if(helper!=null) {
				try {
					helper.close();
				} catch (RecordStoreException e) {
				}
			}
		}
	}

	/**
	 * Adds the given position to the store, or updates it if it
	 * is already stored.
	 * @param position  the position
	 * @throws DownloadException  if a value is missing or invalid, or the store can't be written
	 */
	public void savePosition(final Position position) throws DownloadException {
		if (position == null)
			throw new DownloadException();
		final String code = position.getCode();
		if (code == null || code.trim().length() == 0)
			throw new DownloadException("app.service.quote.code.required");
		final String strAmount = position.amount;
		if (strAmount == null || strAmount.trim().length() == 0)
			throw new DownloadException("app.service.portfolio.amount.required");
		// A non-numeric amount makes parseInt throw NumberFormatException, which is not a
		// DownloadException and reaches the caller unchanged.
		final int amount = Integer.parseInt(strAmount.trim());
		if (amount <= 0)
			throw new DownloadException("app.service.portfolio.amount.negativeZero");
		final String strPrice = position.purchasePrice;
		if (strPrice == null || strPrice.trim().length() == 0)
			throw new DownloadException("app.service.portfolio.price.required");
		if (!Money.isDecimal(strPrice.trim(), '.'))
			throw new DownloadException("app.service.portfolio.price.invalid");
		// The sign is checked after isDecimal, so a value such as "-3.5" is reported as negative
		// only if isDecimal accepted it.
		if (strPrice.trim().startsWith("-"))
			throw new DownloadException("app.service.portfolio.price.negative");				
		RecordStoreHelper helper = null;
		try {			
			helper = RecordStoreHelper.open("velnotor-db-portfolio-v10", true, position.getClass());
			// A recordId of -1 marks an unsaved position, and only this path checks for an
			// existing code, so updates skip the duplicate-code check.
			if (position.recordId == -1) {
				final Object[] records = helper.getRecords(new PositionFilter(this, position.code), null);
				if (records.length > 0) {
					// This is thrown inside the try but not caught there, because the catch takes
					// only RecordStoreException; the helper still closes in finally.
					throw new DownloadException("app.service.portfolio.position.alreadyExist");
				}
				helper.addRecord(position);
			} else {
				helper.updateRecord(position);
			}			
		} catch (RecordStoreException e) {				
			throw new DownloadException("app.service.portfolio.adding.problems");
		} finally {
			if(helper!=null) {
				try {
					helper.close();
				} catch (RecordStoreException e) {
				}
			}
		}	
	}

	public void deletePosition(final Position position) throws DownloadException {
		RecordStoreHelper helper = null;	
		try {			
			helper = RecordStoreHelper.open("velnotor-db-portfolio-v10", true, position.getClass());
			helper.deleteRecord(position);			
		} catch (RecordStoreException e) {
			throw new DownloadException("app.service.portfolio.deleting.problems");
		} finally {
			if(helper!=null) {
				try {
					helper.close();
				} catch (RecordStoreException e) {
				}
			}
		}
	}
	
	/**
	 * Returns the first stored position whose code equals the given one, or null when none
	 * matches.
	 */
	public Position findPosition(String code) throws DownloadException {
		RecordStoreHelper helper = null;
		try {
			final Object[] records = (helper = RecordStoreHelper.open("velnotor-db-portfolio-v10", true, new Position(null, null, null).getClass())).getRecords(new PositionFilter(this, code), null);			
			if (records.length > 0) {				
				return (Position) records[0];				
			}
			return null;
		} catch (RecordStoreException e) {
			throw new DownloadException("app.service.portfolio.reading.problems");
		} finally {
			if(helper!=null) {
				try {
					helper.close();
				} catch (RecordStoreException e) {
				}
			}
		}		
	}

}
