package app.main;

/**
 * Receives the text and the errors produced while parsing.
 */
public interface ParseListener {
	/**
	 * Handle an error
	 * 
	 * @param ex the error
	 */

	void onError(Exception ex);

	/**
	 * on arrival of text
	 * 
	 * @param string the text
	 */
	void onText(String string);	
}
