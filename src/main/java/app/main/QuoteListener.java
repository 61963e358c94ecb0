/*
 * Callback for quote requests: onQuotes receives results, onError receives the failure.
 */
package app.main;

public interface QuoteListener {
    public void onQuotes(Quote[] quotes);
    public void onError(Exception e);
}
