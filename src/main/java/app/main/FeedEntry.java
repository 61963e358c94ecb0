package app.main;

/**
 * One item of a news feed. It is stored inside its NewsItem.
 */
public final class FeedEntry {

	public String title;
	public String description;
	public String link;

	public FeedEntry() {
	}

	public FeedEntry(final String title, final String description, final String link) {
		this.title = title;
		this.description = description;
		this.link = link;
	}

	public final String toString() {
		return title;
	}

}
