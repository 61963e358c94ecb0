package app.main;

/**
 * One quote as the quote service delivers it. Every value is kept as the
 * text the service sent.
 */
public final class Quote {

	/**
	 * The ticker with its market suffix, e.g. "VALE5.SA". The fetchers keep
	 * the spaces around it that the CSV quotes leave.
	 */
	public String symbol;

	public String lastPrice;
	public String date;
	public String time;
	public String change;
	public String percentChange;
	public String open;
	public String high;
	public String low;
	public String volume;
	public String bid;
	public String ask;

	/**
	 * Returns the ticker with its market suffix and without the spaces
	 * around it, e.g. "VALE5.SA".
	 */
	public String getSymbol() {
		return symbol.trim();
	}

	/**
	 * Returns the ticker without its market suffix, e.g. "VALE5" for
	 * "VALE5.SA". A ticker without a suffix, e.g. "^BVSP", is returned whole.
	 */
	public String getCode() {
		final String code = getSymbol();
		final int pos = code.lastIndexOf('.');
		return pos > 0 ? code.substring(0, pos) : code;
	}
}
