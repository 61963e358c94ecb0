/*
 * Collects usage statistics in one shared instance and uploads them over HTTP. The static do*
 * entry points forward to synchronized instance methods and swallow every Throwable. startSession
 * resets the counters and starts a background thread. That thread loads persisted state from the
 * record store, or creates it if none can be read, and then posts a report built from the stored
 * sessions. stopSession encodes the current counters into a session block with endSession, appends
 * the block to storedSessions and persists state with saveState. Stored blocks are removed only
 * after a successful upload.
 */
package com.flurry.agent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Agent implements Runnable {
	/**
	 * Written into reports as the difference from 100000, so 100013 is sent as 13.
	 */
	static int kAgentVersion = 100013;
	static long kBuildId = 2485L;
	static String kReportUrl = "http://data.flurry.com/ar.do";
	/**
	 * Milliseconds the background thread sleeps before uploading; 0 sends at once.
	 */
	static int kReportDelay = 0;
	/**
	 * When true, findDeviceId may fall back to the Bluetooth address.
	 */
	static boolean kUseBluetooth = true;

	/**
	 * Lower bounds of the response-size buckets. Bucket k counts sizes from bounds[k] up to, but
	 * not including, bounds[k+1], and the last bucket is open-ended.
	 */
	private static int[] bytesInBounds = { 0, 30, 100, 300, 1000, 3000, 10000, 30000 };

	/**
	 * Single shared instance reached by all static entry points. The constructor is
	 * package-private.
	 */
	private static Agent instance = new Agent();
	private boolean started = false;
	/**
	 * Volatile because stopSession reads it outside the lock while the background thread sets it.
	 */
	private volatile boolean loaded = false;
	/**
	 * Stops two threads from uploading at once. It is set under the lock and cleared only by the
	 * thread that set it.
	 */
	private volatile boolean reportInProgress = false;
	/**
	 * Time of the last pause, or 0 after an end. startSession compares the current time against it
	 * to decide whether a restart resumes the old session.
	 */
	private long pauseTime;
	private String deviceId;
	private boolean hasReported;
	private long firstRunTime;
	/**
	 * Encoded session blocks waiting for upload, oldest first. Null until state is loaded or
	 * created.
	 */
	private Vector storedSessions;
	/**
	 * Snapshot of the blocks placed in the report being sent, so that only those blocks are
	 * removed on success.
	 */
	private Vector reportedSessions;
	/**
	 * Start of the session saved by the previous run, read from stored state.
	 */
	private long previousSessionStart;

	private long sessionStart;

	private long sessionEnd;

	private int screenChanges;
	private int canvasScreenChanges;
	private int requestCount;
	private long totalDelay;
	private long totalProcessing;
	/**
	 * Per-bucket counts of response sizes, indexed like bytesInBounds.
	 */
	private short[] bytesInHistogram = new short[bytesInBounds.length];
	/**
	 * The four count tables map a Long id to an int array: [count], or [count, total] for
	 * methodTimes.
	 */
	private Hashtable methodCounts = new Hashtable();

	private Hashtable methodTimes = new Hashtable();

	private Hashtable exceptionCounts = new Hashtable();

	private Vector exceptions = new Vector();
	private Hashtable apiUsage = new Hashtable();

	/**
	 * Holds the first 100 method ids counted, in call order. traceComplete becomes false once
	 * later ids are dropped.
	 */
	private Vector methodTrace = new Vector();
	private boolean traceComplete = true;
	/**
	 * Block made by the last endSession, kept so that a quick resume can take it back out of
	 * storedSessions.
	 */
	private byte[] currentSession;

	/**
	 * Each static entry point forwards to the shared instance and swallows any Throwable, so the
	 * agent never throws into app code.
	 */
	public static void doStartApp() {
		try {
			instance.startSession();
		} catch (Throwable ex) {
		}
	}

	public static void doPauseApp() {
		try {
			instance.stopSession(true);
		} catch (Throwable ex) {
		}
	}

	public static void doEndApp() {
		try {
			instance.stopSession(false);
		} catch (Throwable ex) {
		}
	}

	public static void doCountMethod(long methodId) {
		try {
			instance.countMethod(methodId);
		} catch (Throwable ex) {
		}
	}

	/**
	 * Elapsed time is computed here, from the caller's start timestamp to now.
	 */
	public static void doMethodTimed(long methodId, long startTime) {
		try {
			instance.timeMethod(methodId, System.currentTimeMillis() - startTime);
		} catch (Throwable ex) {
		}
	}

	public static void doAPIUsage(long apiId) {
		try {
			instance.countApiUsage(apiId);
		} catch (Throwable ex) {
		}
	}

	public static void doLogException(Throwable e, long exId) {
		try {
			instance.logException(exId, e);
		} catch (Throwable ex) {
		}
	}

	public static void doScreenChanged() {
		try {
			instance.screenChanged(null);
		} catch (Throwable ex) {
		}
	}

	/**
	 * Returns its argument so the call can be wrapped around the Displayable being shown.
	 */
	public static Displayable doScreenChanged(Displayable d) {
		try {
			instance.screenChanged(d);
		} catch (Throwable ex) {
		}
		return d;
	}

	static void doHttpRequest(long delay, long processing, long bytesIn) {
		try {
			instance.countHttpRequest(delay, processing, bytesIn);
		} catch (Throwable ex) {
		}
	}

	/**
	 * Calls made while a session is already started are ignored.
	 */
	private synchronized void startSession() {
		if (!this.started) {
			this.started = true;
			long now = System.currentTimeMillis();
			// A restart more than 300000 ms (five minutes) after the last pause begins a new
			// session: the counters reset and a thread loads state and uploads. After an end,
			// pauseTime is 0, so this branch is always taken.
			if (now - this.pauseTime > 300000L) {
				this.sessionStart = now;
				this.screenChanges = 0;
				this.canvasScreenChanges = 0;
				this.requestCount = 0;
				this.totalDelay = 0L;
				this.totalProcessing = 0L;
				this.bytesInHistogram = new short[bytesInBounds.length];
				this.methodCounts.clear();

				this.methodTimes.clear();

				this.exceptionCounts.clear();

				this.exceptions.removeAllElements();

				this.apiUsage.clear();

				this.methodTrace.removeAllElements();

				this.traceComplete = true;

				// Only a new session starts the background thread; a resume does not trigger an
				// upload.
				new Thread(this).start();
			} else {
				// A resume within five minutes takes the block written at pause back out of
				// storedSessions. The session keeps its counters and is encoded again at the next
				// stop.
				this.storedSessions.removeElement(this.currentSession);
			}
		}
	}

	private synchronized void countMethod(long methodId) {
		// Passing -1 tells addCount to keep only a hit count.
		Long key = addCount(this.methodCounts, methodId, -1L);
		if (this.methodTrace.size() < 100)
			this.methodTrace.addElement(key);
		else
			this.traceComplete = false;
	}

	private synchronized void timeMethod(long methodId, long processingTime) {
		addCount(this.methodTimes, methodId, processingTime);
	}

	private synchronized void countApiUsage(long apiId) {
		addCount(this.apiUsage, apiId, -1L);
	}

	private synchronized void logException(long exId, Throwable e) {
		addCount(this.exceptionCounts, exId, -1L);
		// Only the first 10 exceptions of a session keep details; later ones are only counted.
		if (this.exceptions.size() < 10) {
			String name = e.getClass().getName();
			String message = "";
			int len;
			// Long class names keep their last 200 characters, so the simple name survives.
			// Messages keep their first 200 characters.
			if ((len = name.length()) > 200)
				name = name.substring(len - 200, len);
			if ((message = e.getMessage()) == null)
				message = "";
			else if (message.length() > 200)
				message = message.substring(0, 200);
			Object[] entry = new Object[3];
			entry[0] = new Long(exId);
			entry[1] = name;
			entry[2] = message;
			this.exceptions.addElement(entry);
		}
	}

	private synchronized void screenChanged(Displayable displayable) {
		if ((displayable instanceof Canvas))
			this.canvasScreenChanges += 1;
		this.screenChanges += 1;
	}

	private synchronized void countHttpRequest(long delay, long processing, long bytesIn) {
		this.requestCount += 1;
		this.totalDelay += delay;
		this.totalProcessing += processing;
		int i = 0;
		// Finds the first bound above bytesIn; the bucket before it is incremented. For 250 bytes,
		// bounds 0, 30 and 100 are at most 250 while 300 is not, so i is 3 and bucket 2 grows.
		// Sizes of 30000 or more land in bucket 7.
		while ((i < bytesInBounds.length) && (bytesInBounds[i] <= bytesIn))
			++i;
		this.bytesInHistogram[(i - 1)] = (short) (this.bytesInHistogram[(i - 1)] + 1);
	}

	/**
	 * Increments the hit count for id, creating the array on first use. A value of -1 means count
	 * only, giving a one-slot array. Otherwise a second slot sums the values, cast to int. Returns
	 * the boxed key so callers can reuse it.
	 */
	private static Long addCount(Hashtable table, long id,
			long value) {
		Long key = new Long(id);
		int[] counts = (int[]) table.get(key);
		if (counts == null) {
			counts = new int[value == -1L ? 1 : 2];
			table.put(key, counts);
		}
		counts[0] += 1;
		if (value != -1L)
			counts[1] += (int) value;
		return key;
	}

	/**
	 * Picks an id from the first source that yields at least 8 characters. The order is: the
	 * listed IMEI-style properties, then the Bluetooth address if that API exists and the address
	 * differs from the literal rejected below, then the IMSI property. Last comes the current time
	 * in hexadecimal. The prefix records which source won.
	 */
	private static String findDeviceId() {
		Enumeration e = split("IMEI,phone.imei,com.nokia.IMEI,com.nokia.mid.imei,com.sonyericsson.imei,com.motorola.IMEI,com.samsung.imei,com.siemens.imei,")
				.elements();
		while (e.hasMoreElements()) {
			String str;
			if (((str = System.getProperty((String) e.nextElement())) != null)
					&& (str.length() >= 8))
				return "IMEI".concat(str);
		}
		if (kUseBluetooth)
			if (classExists("javax.bluetooth.LocalDevice")) {
				// Failures while reading the address are swallowed, so the lookup falls through to
				// the next source.
				try {
					String str;
					if (((str = BluetoothHelper.getBluetoothAddress()) != null)
							&& (str.length() >= 8)
							&& (!str.equals("012345678900")))
						return "BT".concat(str);
				} catch (Exception ex) {
				} catch (Throwable ex) {
				}
			}
		String str;
		if (((str = System.getProperty("IMSI")) != null) && (str.length() >= 8))
			return "IMSI".concat(str);
		return "ID".concat(Long.toString(System.currentTimeMillis(), 16));
	}

	/**
	 * Any Throwable from Class.forName, including Error subclasses, counts as absent.
	 */
	private static boolean classExists(String className) {
		boolean found = false;
		try {
			Class.forName(className);
			found = true;
		} catch (ClassNotFoundException ex) {
		} catch (Exception ex) {
		} catch (Error ex) {
		} catch (Throwable ex) {
		}
		return found;
	}

	/**
	 * Report layout: a header with version, send time, build id, device id, first run time,
	 * session start and two platform properties. On unreported installs a device profile follows.
	 * Then every stored session block is copied raw, and the report ends with the short value 1.
	 */
	private synchronized byte[] buildReport() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(
				bytes);
		out.writeShort(kAgentVersion - 100000);
		out.writeLong(System.currentTimeMillis());
		out.writeLong(kBuildId);
		out.writeUTF(this.deviceId);
		out.writeLong(this.firstRunTime);
		out.writeLong(this.sessionStart);
		out.writeUTF(property("device.model"));
		out.writeUTF(property("microedition.platform"));
		// The device profile is sent until one report succeeds. It holds total memory, free
		// record-store space, each listed property (empty when absent) and a presence flag per
		// listed class, with each list preceded by its size.
		if (!this.hasReported) {
			out.writeShort(2);
			out.writeLong(Runtime.getRuntime().totalMemory());
			out.writeLong(storeSizeAvailable());
			Vector properties = split("audio.encodings,bluetooth.api.version,CellID,CHAPI-Version,com.nokia.mid.cellid,com.nokia.mid.countrycode,com.nokia.mid.networkid,com.nokia.network.access,com.sonyericsson.net.cellid,com.sonyericsson.net.lac,com.sonyericsson.net.mcc,commports.maxbaudrate,default.timezone,device.model,device.software.version,fileconn.dir.memorycard,fileconn.dir.memorycard.name,fileconn.dir.photos,fileconn.dir.photos.name,fileconn.dir.private,fileconn.dir.tones,fileconn.dir.tones.name,fileconn.dir.videos,fileconn.dir.videos.name,IMEI,IMSI,microedition.chapi.version,microedition.commports,microedition.configuration,microedition.encoding,microedition.global.version,microedition.hostname,microedition.io.file.FileConnection.version,microedition.jtwi.version,microedition.locale,microedition.location.version,microedition.m3g.version,microedition.media.version,microedition.pim.version,microedition.platform,microedition.profiles,microedition.sip.version,microedition.smartcardslots,microedition.timezone,MSISDN,phone.cid,streamable.contents,supports.audio.capture,supports.mixing,supports.recording,supports.video.capture,video.encodings,video.snapshot.encodings,wireless.messaging.sms.smsc,wireless.messaging.mms.mmsc,");
			out.writeShort(properties.size());
			Enumeration propertyNames = properties.elements();
			while (propertyNames.hasMoreElements())
				out.writeUTF(property((String) propertyNames
						.nextElement()));
			Vector classes = split("javax.bluetooth.LocalDevice,javax.microedition.content.ContentHandler,javax.microedition.global.ResourceManager,javax.microedition.io.SocketConnection,javax.microedition.io.file.FileConnection,javax.microedition.location.Location,javax.microedition.media.control.VideoControl,javax.microedition.media.control.RecordControl,javax.microedition.payment.TransactionModule,javax.microedition.pim.PIM,javax.microedition.sip.SipConnection,javax.microedition.sip.SipServerConnection,javax.obex.Operation,javax.wireless.messaging.MessageConnection,javax.wireless.messaging.TextMessage,javax.wireless.messaging.MultipartMessage,");
			out.writeShort(classes.size());
			for (Enumeration classNames = classes.elements(); classNames
					.hasMoreElements(); out.writeBoolean(classExists((String) classNames
					.nextElement())))
				;
		}
		// Records exactly which blocks went into this report. Blocks added by a later endSession
		// are not included and survive a successful send.
		this.reportedSessions = new Vector(this.storedSessions.size());
		for (Enumeration sessions = this.storedSessions.elements(); sessions
				.hasMoreElements();) {
			byte[] session = (byte[]) sessions.nextElement();
			out.write(session);
			this.reportedSessions.addElement(session);
		}
		out.writeShort(1);
		return bytes.toByteArray();
	}

	private boolean sendReport(byte[] data) throws IOException {
		boolean sent = false;
		HttpConnection connection = null;
		OutputStream out = null;
		try {
			// Opened write-only with timeouts requested; the body length is declared up front.
			connection = (HttpConnection) Connector.open(kReportUrl, Connector.WRITE,
					true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type",
					"application/octet-stream");
			connection.setRequestProperty("Content-Length",
					Integer.toString(data.length));
			connection.setRequestProperty("Connection", "close");
			out = connection.openOutputStream();
			out.write(data);
			out.flush();
			// The stream is closed and set to null before the status is read, so the finally block
			// does not close it twice.
			out.close();
			out = null;
			int responseCode = connection.getResponseCode();
			// Locked because endSession and buildReport change storedSessions and reportedSessions
			// from other threads.
			synchronized (this) {
				// Only HTTP 200 removes the reported blocks and stops the device profile; any
				// other status keeps the blocks for the next attempt. reportedSessions is cleared
				// either way.
				if (responseCode == HttpConnection.HTTP_OK) {
					this.hasReported = true;
					for (Enumeration reported = this.reportedSessions.elements(); reported
							.hasMoreElements(); this.storedSessions.removeElement(reported
							.nextElement()))
						;
					sent = true;
				}
				this.reportedSessions = null;
			}
		} finally {
			if (out != null)
				out.close();
			if (connection != null)
				connection.close();
		}
		return sent;
	}

	/**
	 * Reads what stateBytes wrote, after run has already consumed the magic short. The saved
	 * session start becomes previousSessionStart. Session blocks are read only for format version
	 * 5 or later, each as a length followed by bytes, until a zero length.
	 */
	private synchronized void loadState(DataInputStream in)
			throws IOException {
		int i = in.readUnsignedShort();
		this.deviceId = in.readUTF();
		this.hasReported = in.readBoolean();
		this.firstRunTime = in.readLong();
		this.previousSessionStart = in.readLong();
		this.storedSessions = new Vector();
		if (i >= 5)
			while ((i = in.readUnsignedShort()) != 0) {
				byte[] session = new byte[i];
				in.readFully(session);
				// Blocks were saved newest first, so inserting each one at the front restores
				// oldest-first order.
				this.storedSessions.insertElementAt(session, 0);
			}
		this.loaded = true;
	}

	/**
	 * Keeps the encoded state within 8192 bytes so it fits the fixed record that saveState writes.
	 * Sessions are written newest first, and the oldest blocks are the ones dropped.
	 */
	private synchronized byte[] stateBytes() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(
				8192);
		DataOutputStream out = new DataOutputStream(
				bytes);
		out.writeShort(46586);
		out.writeShort(5);
		out.writeUTF(this.deviceId);
		out.writeBoolean(this.hasReported);
		out.writeLong(this.firstRunTime);
		out.writeLong(this.sessionStart);
		for (int i = this.storedSessions.size() - 1; i >= 0; --i) {
			byte[] session = (byte[]) this.storedSessions.elementAt(i);
			// Counts the block's 2-byte length and the 2-byte terminator. With 8000 bytes already
			// written, a 200-byte block needs 8204, so it and every older block are dropped.
			if (session.length + bytes.size() + 4 > 8192)
				break;
			out.writeShort(session.length);
			out.write(session);
		}
		out.writeShort(0);

		return bytes.toByteArray();
	}

	/**
	 * Pads the state to a fixed 8192-byte record. The record is added when the store is empty;
	 * otherwise record 1 is overwritten, which is the record run reads.
	 */
	private void saveState() throws IOException, RecordStoreException {
		byte[] data = stateBytes();
		byte[] record = new byte[8192];
		System.arraycopy(data, 0, record, 0, data.length);
		RecordStore rs = RecordStore.openRecordStore("flurry.agent", true);
		try {
			if (rs.getNumRecords() == 0) {
				rs.addRecord(record, 0, record.length);
			} else {
				rs.setRecord(1, record, 0, record.length);
			}
		} finally {
			rs.closeRecordStore();
		}
	}

	/**
	 * Returns 0 if the store cannot be opened or queried.
	 */
	private static int storeSizeAvailable() {
		int available = 0;
		try {
			RecordStore rs = RecordStore.openRecordStore("flurry.agent", true);
			available = rs.getSizeAvailable();

			rs.closeRecordStore();

		} catch (RecordStoreException e) {
		}
		return available;
	}

	/**
	 * Encodes the current session's counters into one block and appends it to storedSessions;
	 * nothing is written to storage here. The int and long after canvasScreenChanges are always
	 * zero. Delay and processing totals and the histogram follow the request count only when that
	 * count is above zero, so a reader must check it first.
	 */
	private synchronized void endSession() throws IOException {
		this.sessionEnd = System.currentTimeMillis();
		RecordStore.listRecordStores();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(
				bytes);
		out.writeShort(3);
		out.writeLong(this.sessionStart);
		out.writeLong(this.sessionEnd);
		out.writeLong(this.previousSessionStart);
		out.writeInt(this.screenChanges);
		out.writeInt(this.canvasScreenChanges);
		out.writeInt(0);
		out.writeLong(0L);
		out.writeInt(this.requestCount);
		if (this.requestCount > 0) {
			out.writeLong(this.totalDelay);
			out.writeLong(this.totalProcessing);
			for (int i = 0; i < bytesInBounds.length; ++i)
				out.writeShort(this.bytesInHistogram[i]);
		}

		writeCounts(out, this.methodCounts, false);
		writeCounts(out, this.methodTimes, true);
		writeCounts(out, this.apiUsage, false);
		writeCounts(out, this.exceptionCounts, false);
		out.writeShort(this.exceptions.size());
		Enumeration entries = this.exceptions.elements();
		while (entries.hasMoreElements()) {
			Object[] entry = (Object[]) entries
					.nextElement();
			out.writeLong(((Long) entry[0])
					.longValue());
			out.writeUTF((String) entry[1]);
			out.writeUTF((String) entry[2]);
		}
		out.writeShort(this.methodTrace.size());
		for (entries = this.methodTrace.elements(); entries
				.hasMoreElements(); out
				.writeLong(((Long) entries.nextElement())
						.longValue()))
			;
		out.writeBoolean(this.traceComplete);

		// Kept so that startSession can withdraw this block on a quick resume.
		this.currentSession = bytes.toByteArray();
		this.storedSessions.addElement(this.currentSession);
	}

	/**
	 * Writes the entry count, then for each entry the id, the hit count and, when withValues is
	 * set, the summed value. Entry order follows the Hashtable's enumeration.
	 */
	private static void writeCounts(DataOutputStream out,
			Hashtable table, boolean withValues) throws IOException {
		out.writeShort(table.size());
		Enumeration keys = table.keys();
		while (keys.hasMoreElements()) {
			Long key = (Long) keys.nextElement();
			out.writeLong(key.longValue());
			int[] counts = (int[]) table.get(key);
			out.writeInt(counts[0]);
			if (withValues)
				out.writeInt(counts[1]);
		}
	}

	/**
	 * Background thread body: loads state once, creating fresh state if none could be read, then
	 * uploads if no other upload is running. State is saved after a successful send. All errors
	 * are swallowed.
	 */
	public void run() {
		boolean reporting = false;
		try {
			if (!this.loaded) {
				try {
					byte[] data = null;
					RecordStore r = RecordStore.openRecordStore("flurry.agent",
							true);
					if (r.getNumRecords() > 0) {
						data = r.getRecord(1);
					}
					r.closeRecordStore();
					if (data != null) {
						DataInputStream in = new DataInputStream(
								new ByteArrayInputStream(data));
						// A record without the expected magic value causes the whole store to be
						// deleted, so fresh state is created below.
						if (in.readUnsignedShort() == 46586)
							loadState(in);
						else
							RecordStore.deleteRecordStore("flurry.agent");
					}
				} catch (Throwable ex) {
				}
				// Reached on first run or after unreadable state: the session start doubles as the
				// first run time, and a new device id is chosen.
				if (!this.loaded)
					synchronized (this) {
						this.hasReported = false;
						this.firstRunTime = this.sessionStart;
						this.deviceId = findDeviceId();
						this.storedSessions = new Vector();
						this.loaded = true;
					}
			}
			synchronized (this) {
				if (!this.reportInProgress) {
					this.reportInProgress = true;
					reporting = true;
				}
			}
			if (reporting) {
				Thread.sleep(kReportDelay);
				// State is saved only after a successful send, so the removed blocks and the
				// hasReported flag persist. After a failure, the blocks stay in memory and in the
				// last saved state.
				if (sendReport(buildReport()))
					saveState();
			}
		} catch (Throwable ex) {
		}

		// Only the thread that claimed the upload clears the flag, and it does so even after an
		// error.
		if (reporting)
			this.reportInProgress = false;
	}

	/**
	 * Clears started under the lock, so only the first of several concurrent stops proceeds.
	 * Pausing records the time for the five-minute resume window, while ending stores 0. The
	 * session is encoded and saved only when state has loaded; otherwise none of it is kept.
	 */
	private void stopSession(boolean pausing) throws IOException, RecordStoreException {
		boolean stopped = false;
		synchronized (this) {
			if (this.started) {
				stopped = true;
				this.started = false;
				this.pauseTime = (pausing ? System.currentTimeMillis() : 0L);
			}
		}
		if ((stopped) && (this.loaded)) {
			endSession();
			saveState();
		}
	}

	Agent() {
	}

	/**
	 * Missing properties become empty strings because writeUTF cannot write null.
	 */
	private static String property(String key) {
		String value = System.getProperty(key);
		if (value == null)
			value = "";
		return value;
	}

	/**
	 * Splits on commas (char code 44). Each item must end with a comma, because text after the
	 * last comma is dropped, so an empty string yields no items.
	 */
	private static Vector split(String list) {
		Vector items = new Vector();
		int i = 0;
		int j =0;
		while ((j = list.indexOf(44, i)) >= 0) {
			items.addElement(list.substring(i, j));
			i = j + 1;
		}
		return items;
	}

}
