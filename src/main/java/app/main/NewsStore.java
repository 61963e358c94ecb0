package app.main;

import javax.microedition.rms.RecordStoreException;

/**
 * Stores the application news entries.
 */
public class NewsStore {
	
	public NewsItem findNews(final String link) throws DownloadException {
		RecordStoreHelper helper = null;
		try {
			final Object[] records = (helper = RecordStoreHelper.open("velnotor-db-newsfeed-v10", true, new NewsItem().getClass()))
					.getRecords(new NewsNameFilter(this, link), null);
			if (records.length > 0)
				return (NewsItem) records[0];
			return null;
		} catch (Exception e) {
			throw new DownloadException(
					"app.service.news.reading.problems");
		} finally {
			if (helper != null) {
				try {
					helper.close();
				} catch (final RecordStoreException e) {
				}
			}
		}
	}

	/**
	 * Gets all the news entries.
	 * 
	 * @return an array with the news entries
	 * @throws DownloadException  if the store can't be read
	 */
	public NewsItem[] getAllNews() throws DownloadException {
		RecordStoreHelper helper = null;
		try {
			final Object[] records = (helper = RecordStoreHelper.open("velnotor-db-newsfeed-v10", true, new NewsItem().getClass())).getRecords(null, null);
			final NewsItem[] result = new NewsItem[records.length];
			System.arraycopy(records, 0, result, 0, result.length);
			return result;
		} catch (Exception e) {
			throw new DownloadException("app.service.news.reading.problems");
		} finally {
			if (helper != null) {
				try {
					helper.close();
				} catch (final RecordStoreException e) {
				}
			}
		}
	}

	/**
	 * Adds the given news entry to the store, or updates it if it
	 * was already stored.
	 * 
	 * @param item
	 *            the news entry
	 * @return the saved entry
	 * @throws DownloadException  if the title or link is missing or the store can't be written
	 */
	public NewsItem saveNews(final NewsItem item) throws DownloadException {
		if (CommandEntry.isBlank(item.title))
			throw new DownloadException("app.ui.news.title.required");
		if (CommandEntry.isBlank(item.link))
			throw new DownloadException("app.ui.news.link.required");
		
		RecordStoreHelper helper = null;
		try {
			helper = RecordStoreHelper.open("velnotor-db-newsfeed-v10", true,
					new NewsItem().getClass());
			if (item.recordId == -1) {
				helper.addRecord(item);
			} else {
				helper.updateRecord(item);
			}
			return item;
		} catch (Exception e) {			
			throw new DownloadException("app.service.news.adding.problems");
		} finally {
			if (helper != null) {
				try {
					helper.close();
				} catch (final RecordStoreException e) {
				}
			}
		}
	}

	/**
	 * Deletes the given news entry.
	 * @param item  the entry to be deleted
	 * @return the deleted entry
	 * @throws DownloadException  if the store can't be written
	 */
	public NewsItem deleteNews(final NewsItem item) throws DownloadException {
		RecordStoreHelper helper = null;
		try {
			helper = RecordStoreHelper.open("velnotor-db-newsfeed-v10", true, new NewsItem().getClass());
			helper.deleteRecord(item);				
			return item;
		} catch (Exception e) {
			throw new DownloadException("app.service.news.deleting.problems");
		} finally {
			if (helper != null) {
				try {
					helper.close();
				} catch (final RecordStoreException e) {
				}
			}
		}
	}

}
