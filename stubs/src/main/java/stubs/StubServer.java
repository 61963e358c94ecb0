/*
 * Stand-in for every HTTP server the MIDlet calls: the quote CSV service
 * (download.finance.yahoo.com/d/quotes.csv), the RSS headline service and any feed URL
 * (served from files by host and path), the app's config service
 * (www.quoteservice.example/j2me/config.php and config.txt), the ad image the config names,
 * and the analytics endpoint (data.flurry.com/ar.do).
 *
 * It is an HTTP proxy on 127.0.0.1: the emulator's JVM is started with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>, so requests arrive with absolute URLs
 * and the app's URLs stay as written. Answers come from the files in the data folder
 * (system property stubs.data, default "stubs/data"); see stubs/README.md.
 */
package stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class StubServer {

	/** Field letters whose values the quote service sends in double quotes. */
	private static final String QUOTED_FIELDS = " s d1 t1 p2 n ";

	/** Sizes in bytes of the analytics reports received, in arrival order. */
	private static final List<Integer> REPORTS = Collections.synchronizedList(new ArrayList<Integer>());

	/** Config bodies set by tests, by lang (null key: the config.txt fallback). */
	private static final Map<String, String> CONFIG_OVERRIDES = Collections.synchronizedMap(new HashMap<String, String>());

	private final ServerSocket socket;
	private final File data;

	private StubServer(final ServerSocket socket, final File data) {
		this.socket = socket;
		this.data = data;
	}

	/**
	 * Starts a server on 127.0.0.1 at the given port (0: a free port) and returns at once;
	 * requests are answered on background threads.
	 */
	public static StubServer start(final int port) throws IOException {
		final ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		final StubServer server = new StubServer(ss, new File(System.getProperty("stubs.data", "stubs/data")));
		final Thread accept = new Thread(new Runnable() {
			public void run() {
				server.acceptLoop();
			}
		}, "stub-server-" + ss.getLocalPort());
		accept.setDaemon(true);
		accept.start();
		return server;
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void stop() {
		try {
			socket.close();
		} catch (final IOException e) {
			// already closed
		}
	}

	/** Sizes in bytes of the analytics reports received so far (by every server in this JVM). */
	public static int[] reports() {
		synchronized (REPORTS) {
			final int[] sizes = new int[REPORTS.size()];
			for (int i = 0; i < sizes.length; i++)
				sizes[i] = REPORTS.get(i).intValue();
			return sizes;
		}
	}

	/**
	 * Serves the given body instead of the config file for lang (null: for config.txt);
	 * a null body goes back to the file.
	 */
	public static void setConfigOverride(final String lang, final String body) {
		if (body == null)
			CONFIG_OVERRIDES.remove(lang);
		else
			CONFIG_OVERRIDES.put(lang, body);
	}

	public static void main(final String[] args) throws Exception {
		final StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
		System.out.println("Stub server on 127.0.0.1:" + server.getPort() + ", data in "
				+ server.data.getAbsolutePath());
		Thread.sleep(Long.MAX_VALUE);
	}

	private void acceptLoop() {
		while (!socket.isClosed()) {
			try {
				final Socket client = socket.accept();
				final Thread t = new Thread(new Runnable() {
					public void run() {
						serve(client);
					}
				}, "stub-request");
				t.setDaemon(true);
				t.start();
			} catch (final SocketException e) {
				return; // stopped
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** One answer to one request. */
	private static final class Response {
		final int status;
		final String type;
		final byte[] body;

		Response(final int status, final String type, final byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Response text(final int status, final String type, final String body) {
			return new Response(status, type, body.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Reads one request, answers it and closes the connection. */
	private void serve(final Socket client) {
		try {
			final InputStream in = new BufferedInputStream(client.getInputStream());
			final String requestLine = readLine(in);
			if (requestLine == null || requestLine.length() == 0)
				return;
			final Map<String, String> headers = new HashMap<String, String>();
			String line;
			while ((line = readLine(in)) != null && line.length() > 0) {
				final int colon = line.indexOf(':');
				if (colon > 0)
					headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
			}
			final String[] parts = requestLine.split(" ");
			final String method = parts[0];
			final String target = parts.length > 1 ? parts[1] : "/";
			byte[] body = new byte[0];
			if (headers.containsKey("content-length")) {
				body = new byte[Integer.parseInt(headers.get("content-length"))];
				int off = 0;
				while (off < body.length) {
					final int n = in.read(body, off, body.length - off);
					if (n < 0)
						break;
					off += n;
				}
			}

			// absolute URL (proxy request) or a path with a Host header (direct request)
			String host;
			String rest;
			if (target.toLowerCase(Locale.ROOT).startsWith("http://")) {
				final String afterScheme = target.substring(7);
				int end = afterScheme.length();
				for (int i = 0; i < afterScheme.length(); i++) {
					final char c = afterScheme.charAt(i);
					if (c == '/' || c == '?') {
						end = i;
						break;
					}
				}
				host = afterScheme.substring(0, end);
				rest = afterScheme.substring(end);
			} else {
				host = headers.containsKey("host") ? headers.get("host") : "";
				rest = target;
			}
			if (host.indexOf(':') >= 0)
				host = host.substring(0, host.indexOf(':'));
			host = host.toLowerCase(Locale.ROOT);
			if (rest.indexOf('#') >= 0)
				rest = rest.substring(0, rest.indexOf('#'));
			String path = rest;
			String query = null;
			if (rest.indexOf('?') >= 0) {
				path = rest.substring(0, rest.indexOf('?'));
				query = rest.substring(rest.indexOf('?') + 1);
			}
			if (path.length() == 0)
				path = "/";

			final Response r = route(host, path, query, body);
			final OutputStream out = client.getOutputStream();
			final String head = "HTTP/1.1 " + r.status + " " + reason(r.status) + "\r\n"
					+ "Content-Type: " + r.type + "\r\n"
					+ "Content-Length: " + r.body.length + "\r\n"
					+ "Connection: close\r\n\r\n";
			out.write(head.getBytes(StandardCharsets.ISO_8859_1));
			if (!"HEAD".equals(method))
				out.write(r.body);
			out.flush();
			System.out.println("STUB " + method + " http://" + host + rest + " -> " + r.status + " ("
					+ r.body.length + " bytes)");
		} catch (final Exception e) {
			System.out.println("STUB request failed: " + e);
		} finally {
			try {
				client.close();
			} catch (final IOException e) {
				// nothing to do
			}
		}
	}

	private Response route(final String host, final String path, final String query, final byte[] body)
			throws IOException {
		final Map<String, String> params = parseQuery(query);
		if (host.equals("download.finance.yahoo.com") && path.equals("/d/quotes.csv"))
			return quotes(params.get("s"), params.get("f"));
		if (host.equals("www.quoteservice.example") && path.equals("/j2me/config.php"))
			return config(params.containsKey("lang") ? params.get("lang") : "");
		if (host.equals("www.quoteservice.example") && path.equals("/j2me/config.txt"))
			return config(null);
		if (host.equals("data.flurry.com") && path.equals("/ar.do")) {
			REPORTS.add(Integer.valueOf(body.length));
			System.out.println("STUB analytics report: " + body.length + " bytes");
			return Response.text(200, "text/plain", "");
		}
		return file(host, path, query);
	}

	/**
	 * The quote CSV: one line per requested symbol (several joined by '+' or ','), the fields
	 * in the order of the f= letters, from data/quotes.csv. A symbol not in the file gets
	 * N/A in every field but the symbol.
	 */
	private Response quotes(final String symbols, final String fields) throws IOException {
		final File file = new File(data, "quotes.csv");
		final List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		String[] header = null;
		final Map<String, String[]> rows = new HashMap<String, String[]>();
		for (final String l : lines) {
			if (l.trim().length() == 0 || l.startsWith("#"))
				continue;
			final String[] cells = l.split(",", -1);
			if (header == null)
				header = cells;
			else
				rows.put(cells[0].trim().toUpperCase(Locale.ROOT), cells);
		}
		final List<String> letters = parseFieldLetters(fields == null ? "" : fields);
		final StringBuilder csv = new StringBuilder();
		for (final String symbol : (symbols == null ? "" : symbols).trim().split("[\\s,]+")) {
			if (symbol.length() == 0)
				continue;
			final String[] row = rows.get(symbol.toUpperCase(Locale.ROOT));
			for (int i = 0; i < letters.size(); i++) {
				final String letter = letters.get(i);
				String value = "N/A";
				if (row == null) {
					if (letter.equals("s"))
						value = symbol.toUpperCase(Locale.ROOT);
				} else {
					for (int c = 0; c < header.length; c++)
						if (header[c].trim().equals(letter) && c < row.length)
							value = row[c].trim();
				}
				if (i > 0)
					csv.append(',');
				if (QUOTED_FIELDS.indexOf(" " + letter + " ") >= 0)
					csv.append('"').append(value).append('"');
				else
					csv.append(value);
			}
			csv.append("\r\n");
		}
		return Response.text(200, "application/octet-stream", csv.toString());
	}

	/** Splits "sl1d1t1c1ohg" into s, l1, d1, t1, c1, o, h, g (a letter and its digits). */
	private static List<String> parseFieldLetters(final String f) {
		final List<String> letters = new ArrayList<String>();
		int i = 0;
		while (i < f.length()) {
			int j = i + 1;
			while (j < f.length() && Character.isDigit(f.charAt(j)))
				j++;
			letters.add(f.substring(i, j));
			i = j;
		}
		return letters;
	}

	/** The config for lang from data/config-<lang>.properties; lang null: data/config.txt. */
	private Response config(final String lang) throws IOException {
		final String override = CONFIG_OVERRIDES.get(lang);
		if (override != null)
			return Response.text(200, "text/plain", override);
		final File file = new File(data, lang == null ? "config.txt" : "config-" + safeName(lang) + ".properties");
		if (!file.isFile())
			return Response.text(404, "text/plain", "no config for " + lang + "\n");
		return new Response(200, "text/plain", Files.readAllBytes(file.toPath()));
	}

	/**
	 * Any other URL: the file data/feeds/<host>/<path>, with "@<query>" appended to the
	 * last path segment when there is a query, and "index" for a path ending in '/'.
	 * Characters other than letters, digits and . _ - = , + @ become '_' in each name.
	 */
	private Response file(final String host, final String path, final String query) throws IOException {
		File file = new File(new File(data, "feeds"), safeName(host));
		final String[] segments = (path.endsWith("/") ? path + "index" : path).split("/");
		for (int i = 0; i < segments.length; i++) {
			String name = segments[i];
			if (name.length() == 0)
				continue;
			if (i == segments.length - 1 && query != null)
				name = name + "@" + query;
			file = new File(file, safeName(name));
		}
		if (!file.isFile())
			return Response.text(404, "text/plain", "not found\n");
		final String name = file.getName().toLowerCase(Locale.ROOT);
		final String type = name.endsWith(".png") ? "image/png"
				: name.endsWith(".txt") ? "text/plain" : "text/xml";
		return new Response(200, type, Files.readAllBytes(file.toPath()));
	}

	private static String safeName(final String s) {
		final StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			final char c = s.charAt(i);
			b.append((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| "._-=,+@".indexOf(c) >= 0 ? c : '_');
		}
		final String name = b.toString();
		return name.equals(".") || name.equals("..") ? "_" : name;
	}

	private static Map<String, String> parseQuery(final String query) throws UnsupportedEncodingException {
		final Map<String, String> params = new LinkedHashMap<String, String>();
		if (query == null)
			return params;
		for (final String pair : query.split("&")) {
			final int eq = pair.indexOf('=');
			final String key = eq < 0 ? pair : pair.substring(0, eq);
			final String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return params;
	}

	private static String readLine(final InputStream in) throws IOException {
		final ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n')
			line.write(b);
		if (b == -1 && line.size() == 0)
			return null;
		return new String(line.toByteArray(), StandardCharsets.ISO_8859_1).trim();
	}

	private static String reason(final int status) {
		return status == 200 ? "OK" : status == 404 ? "Not Found" : "Error";
	}
}
