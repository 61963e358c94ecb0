/*
 * Stand-in for the phone: starts the stand-in server (StubServer) on a free port, points this
 * JVM's HTTP at it as proxy, opens MicroEmulator's phone window with the MIDlet jar and starts
 * the MIDlet at once (as the Start key on the emulator's MIDlet list would).
 * Run from the project folder (the server reads stubs/data):
 *   java -cp "target/mstocks-stubs.jar:target/lib/*" stubs.Phone [MicroEmulator options] [target/mstocks.jar]
 */
package stubs;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

public final class Phone {

	private Phone() {
	}

	public static void main(final String[] args) throws Exception {
		final StubServer server = StubServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		System.out.println("Stand-in server on 127.0.0.1:" + server.getPort());
		org.microemu.app.Main.main(args.length > 0 ? args : new String[] { "target/mstocks.jar" });
		// The window opens on the emulator's MIDlet list, with the suite's MIDlet selected.
		final MIDlet launcher = MIDletBridge.getCurrentMIDlet();
		final Display display = Display.getDisplay(launcher);
		while (display.getCurrent() == null)
			Thread.sleep(50);
		display.callSerially(new Runnable() {
			public void run() {
				((CommandListener) launcher).commandAction(List.SELECT_COMMAND, display.getCurrent());
			}
		});
	}
}
