/*
 * Stand-in for the phone: starts the stand-in server (StubServer) on a free port, points this
 * JVM's HTTP at it as proxy, and opens MicroEmulator's phone window with the MIDlet jar.
 * Run from the project folder (the server reads stubs/data):
 *   java -cp "target/mstocks-stubs.jar:target/lib/*" stubs.Phone [MicroEmulator options] [target/mstocks.jar]
 */
package stubs;

public final class Phone {

	private Phone() {
	}

	public static void main(final String[] args) throws Exception {
		final StubServer server = StubServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		System.out.println("Stand-in server on 127.0.0.1:" + server.getPort());
		org.microemu.app.Main.main(args.length > 0 ? args : new String[] { "target/mstocks.jar" });
	}
}
