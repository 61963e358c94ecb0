/*
 * Passes CSV answers to parseQuotes of the two fetchers and checks every parsed field as text,
 * plus the DownloadException key for each answer that is refused. It also checks one Money
 * product.
 */
package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * How the fetchers read the quote service's CSV answers (as the stand-in sends
 * them): a good answer, a short one and an unknown code's N/A fields.
 */
public class QuoteParsingTest {

    @Test
    public void quoteFetcherReadsEveryFieldAndRefusesShortAndUnknownAnswers() throws Exception {
        YahooQuoteFetcher f = new YahooQuoteFetcher("VALE5.SA", null);
        Quote q = f.parseQuotes("\"VALE5.SA\",45.96,\"3/12/2010\",\"5:07pm\",+0.34,45.70,46.18,45.41,12845300,45.95,45.97\r\n")[0];
        // getCode drops the part after the dot, and every field keeps its text as sent, sign and
        // trailing zero included.
        assertEquals("VALE5.SA|VALE5|45.96|3/12/2010|5:07pm|+0.34|45.70|46.18|45.41|12845300|45.95|45.97",
                q.getSymbol() + "|" + q.getCode() + "|" + q.lastPrice + "|" + q.date + "|" + q.time + "|" + q.change
                + "|" + q.open + "|" + q.high + "|" + q.low + "|" + q.volume + "|" + q.bid + "|" + q.ask);
        // An answer with only three fields is refused with the noData key.
        assertFails(f, "\"VALE5.SA\",45.96,\"3/12/2010\"\r\n", "app.service.quote.exception.noData");
        // A known-length line whose fields are all N/A means the code is unknown.
        assertFails(f, "\"XX.SA\",N/A,\"N/A\",\"N/A\",N/A,N/A,N/A,N/A,N/A,N/A,N/A\r\n", "app.service.quote.invalid.code");
    }

    @Test
    public void indexFetcherReadsEachLineUpToAShortOneAndRefusesUnknownAnswers() throws Exception {
        QuoteRequestThread f = new QuoteRequestThread(new String[] { "^BVSP" }, null);
        Quote[] q = f.parseQuotes("\"^BVSP\",68791.35,\"+0.79%\",+541.23,2893100000\r\n"
                + "\"^FTSE\",5501.07,\"-0.39%\",-21.40,812560000\r\n\"^DJI\",10751.26\r\n\"^N225\",9689.39,\"+0.49%\",+47.27,1\r\n");
        // Four lines give two quotes: the "^DJI" line has only two fields, so reading stops there
        // and the "^N225" line after it is dropped as well.
        assertEquals(2, q.length);
        assertEquals("^BVSP|68791.35|+0.79%|+541.23|2893100000",
                q[0].getSymbol() + "|" + q[0].lastPrice + "|" + q[0].percentChange + "|" + q[0].change + "|" + q[0].volume);
        // "^FTSE" has no dot, so its code is the whole symbol.
        assertEquals("^FTSE|-21.40|812560000", q[1].getCode() + "|" + q[1].change + "|" + q[1].volume);
        assertFails(f, "\"^XX\",N/A,\"N/A\",N/A,N/A\r\n", "app.service.quote.invalid.code");
    }

    @Test
    public void moneyMultipliesByTheGivenWholeNumber() {
        // 2.50 × 3 = 7.50, keeping two decimals.
        assertEquals("7.50", new Money("2.50").multiplyByLong(3).toString());
    }

    /**
     * Passes only when parseQuotes throws DownloadException with exactly that message; a
     * successful parse fails the test.
     */
    private static void assertFails(QuoteFetcher f, String answer, String key) {
        try {
            f.parseQuotes(answer);
            fail("parsed " + answer);
        } catch (DownloadException e) {
            assertEquals(key, e.getMessage());
        }
    }
}
