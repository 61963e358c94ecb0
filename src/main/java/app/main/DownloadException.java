package app.main;

/**
 * Class DownloadException represents the errors raised by the
 * application services.
 */
public final class DownloadException extends Exception {

	/**
	 * Creates a new exception.
	 */
	public DownloadException() {
	}

	/**
	 * Creates a new exception.
	 * @param detailMessage  the detailed message
	 */
	public DownloadException(String detailMessage) {
		super(detailMessage);
	}

}
