/*
 * Holds two fixed strings, each decoded from a byte array with the platform's default charset when
 * the class loads.
 */
package app.main;

public final class Constants {
	public final static String textOne = new String(new byte[]{
			77,45,83,116,111,99,107,115,32,65,112,112
		});
	public final static String textTwo = new String(new byte[]{
			119,119,119,46,109,115,116,111,99,107,115,97,112,
			112,46,99,111,109
		});

	/**
	 * Constants are never instantiated
	 */
    private Constants() {
    }
}
