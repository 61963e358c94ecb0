/*
 * Fetches quotes for one symbol. The constructor appends the symbol to a CSV quote URL, and
 * parseQuotes maps the first eleven comma-separated fields, in order, onto a single Quote.
 */
package app.main;

public final class YahooQuoteFetcher extends QuoteFetcher {

    public YahooQuoteFetcher(String symbol, QuoteListener callback) {
        super("http://download.finance.yahoo.com/d/quotes.csv?f=sl1d1t1c1ohgvb2b3&e=.csv&s=" + symbol, callback);
    }

    protected final Quote[] parseQuotes(String data) throws DownloadException {
    	// checkCode rejects data in which N/A appears after index 0.
    	checkCode(data);
        Quote quote = new Quote();
            try {
                // Replaces quote characters.
                data = data.replace('"', ' ');
                final String[] fields = CommandEntry.split(data, ',');
                quote.symbol = fields[0];
                quote.lastPrice = fields[1].trim();
                quote.date = fields[2].trim();
                quote.time = fields[3].trim();
                quote.change = fields[4].trim();
                quote.open = fields[5].trim();
                quote.high = fields[6].trim();
                quote.low = fields[7].trim();
                quote.volume = fields[8].trim();
                quote.bid = fields[9].trim();
                quote.ask = fields[10].trim();
            } catch (final Exception e) {
                throw new DownloadException("app.service.quote.exception.noData");
            }
        return new Quote[] { quote };
    }

}
