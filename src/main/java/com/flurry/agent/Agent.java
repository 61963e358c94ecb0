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
	static int kAgentVersion = 100013;
	static long kBuildId = 2485L;
	static String kReportUrl = "http://data.flurry.com/ar.do";
	static int kReportDelay = 0;
	static boolean kUseBluetooth = true;

	private static int[] a = { 0, 30, 100, 300, 1000, 3000, 10000, 30000 };

	private static Agent b = new Agent();
	private boolean c = false;
	private volatile boolean d = false;
	private volatile boolean e = false;
	private long f;
	private String g;
	private boolean h;
	private long i;
	private Vector j;
	private Vector k;
	private long l;

	private long m;

	private long n;

	private int o;
	private int p;
	private int q;
	private long r;
	private long s;
	private short[] t = new short[a.length];
	private Hashtable u = new Hashtable();

	private Hashtable v = new Hashtable();

	private Hashtable w = new Hashtable();

	private Vector x = new Vector();
	private Hashtable y = new Hashtable();

	private Vector z = new Vector();
	private boolean A = true;
	private byte[] B;

	public static void doStartApp() {
		try {
			b.a();
		} catch (Throwable ex) {
		}
	}

	public static void doPauseApp() {
		try {
			b.a(true);
		} catch (Throwable ex) {
		}
	}

	public static void doEndApp() {
		try {
			b.a(false);
		} catch (Throwable ex) {
		}
	}

	public static void doCountMethod(long methodId) {
		try {
			b.a(methodId);
		} catch (Throwable ex) {
		}
	}

	public static void doMethodTimed(long methodId, long startTime) {
		try {
			b.a(methodId, System.currentTimeMillis() - startTime);
		} catch (Throwable ex) {
		}
	}

	public static void doAPIUsage(long apiId) {
		try {
			b.b(apiId);
		} catch (Throwable ex) {
		}
	}

	public static void doLogException(Throwable e, long exId) {
		try {
			b.a(exId, e);
		} catch (Throwable ex) {
		}
	}

	public static void doScreenChanged() {
		try {
			b.a((Displayable) null);
		} catch (Throwable ex) {
		}
	}

	public static Displayable doScreenChanged(Displayable d) {
		try {
			b.a(d);
		} catch (Throwable ex) {
		}
		return d;
	}

	static void a(long delay, long processing, long bytesIn) {
		try {
			b.b(delay, processing, bytesIn);
		} catch (Throwable ex) {
		}
	}

	private synchronized void a() {
		if (!this.c) {
			this.c = true;
			long t = System.currentTimeMillis();
			if (t - this.f > 300000L) {
				this.m = t;
				this.o = 0;
				this.p = 0;
				this.q = 0;
				this.r = 0L;
				this.s = 0L;
				this.t = new short[this.a.length];
				this.u.clear();

				this.v.clear();

				this.w.clear();

				this.x.removeAllElements();

				this.y.clear();

				this.z.removeAllElements();

				this.A = true;

				new Thread(this).start();
			} else {
				this.j.removeElement(this.B);
			}
		}
	}

	private synchronized void a(long methodId) {
		Long key = a(this.u, methodId, -1L);
		if (this.z.size() < 100)
			this.z.addElement(key);
		else
			this.A = false;
	}

	private synchronized void a(long methodId, long processingTime) {
		a(this.v, methodId, processingTime);
	}

	private synchronized void b(long apiId) {
		a(this.y, apiId, -1L);
	}

	private synchronized void a(long exId, Throwable e) {
		a(this.w, exId, -1L);
		if (this.x.size() < 10) {
			String name = e.getClass().getName();
			String message = "";
			int len;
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
			this.x.addElement(entry);
		}
	}

	private synchronized void a(Displayable displayable) {
		if ((displayable instanceof Canvas))
			this.p += 1;
		this.o += 1;
	}

	private synchronized void b(long delay, long processing, long bytesIn) {
		this.q += 1;
		this.r += delay;
		this.s += processing;
		int i = 0;
		while ((i < a.length) && (a[i] <= bytesIn))
			++i;
		this.t[(i - 1)] = (short) (this.t[(i - 1)] + 1);
	}

	private static Long a(Hashtable table, long id,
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

	private static String b() {
		Enumeration e = c("IMEI,phone.imei,com.nokia.IMEI,com.nokia.mid.imei,com.sonyericsson.imei,com.motorola.IMEI,com.samsung.imei,com.siemens.imei,")
				.elements();
		while (e.hasMoreElements()) {
			String str;
			if (((str = System.getProperty((String) e.nextElement())) != null)
					&& (str.length() >= 8))
				return "IMEI".concat(str);
		}
		if (kUseBluetooth)
			if (a("javax.bluetooth.LocalDevice")) {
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

	private static boolean a(String className) {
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

	private synchronized byte[] c() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(
				bytes);
		out.writeShort(kAgentVersion - 100000);
		out.writeLong(System.currentTimeMillis());
		out.writeLong(kBuildId);
		out.writeUTF(this.g);
		out.writeLong(this.i);
		out.writeLong(this.m);
		out.writeUTF(b("device.model"));
		out.writeUTF(b("microedition.platform"));
		if (!this.h) {
			out.writeShort(2);
			out.writeLong(Runtime.getRuntime().totalMemory());
			out.writeLong(f());
			Vector properties = c("audio.encodings,bluetooth.api.version,CellID,CHAPI-Version,com.nokia.mid.cellid,com.nokia.mid.countrycode,com.nokia.mid.networkid,com.nokia.network.access,com.sonyericsson.net.cellid,com.sonyericsson.net.lac,com.sonyericsson.net.mcc,commports.maxbaudrate,default.timezone,device.model,device.software.version,fileconn.dir.memorycard,fileconn.dir.memorycard.name,fileconn.dir.photos,fileconn.dir.photos.name,fileconn.dir.private,fileconn.dir.tones,fileconn.dir.tones.name,fileconn.dir.videos,fileconn.dir.videos.name,IMEI,IMSI,microedition.chapi.version,microedition.commports,microedition.configuration,microedition.encoding,microedition.global.version,microedition.hostname,microedition.io.file.FileConnection.version,microedition.jtwi.version,microedition.locale,microedition.location.version,microedition.m3g.version,microedition.media.version,microedition.pim.version,microedition.platform,microedition.profiles,microedition.sip.version,microedition.smartcardslots,microedition.timezone,MSISDN,phone.cid,streamable.contents,supports.audio.capture,supports.mixing,supports.recording,supports.video.capture,video.encodings,video.snapshot.encodings,wireless.messaging.sms.smsc,wireless.messaging.mms.mmsc,");
			out.writeShort(properties.size());
			Enumeration propertyNames = properties.elements();
			while (propertyNames.hasMoreElements())
				out.writeUTF(b((String) propertyNames
						.nextElement()));
			Vector classes = c("javax.bluetooth.LocalDevice,javax.microedition.content.ContentHandler,javax.microedition.global.ResourceManager,javax.microedition.io.SocketConnection,javax.microedition.io.file.FileConnection,javax.microedition.location.Location,javax.microedition.media.control.VideoControl,javax.microedition.media.control.RecordControl,javax.microedition.payment.TransactionModule,javax.microedition.pim.PIM,javax.microedition.sip.SipConnection,javax.microedition.sip.SipServerConnection,javax.obex.Operation,javax.wireless.messaging.MessageConnection,javax.wireless.messaging.TextMessage,javax.wireless.messaging.MultipartMessage,");
			out.writeShort(classes.size());
			for (Enumeration classNames = classes.elements(); classNames
					.hasMoreElements(); out.writeBoolean(a((String) classNames
					.nextElement())))
				;
		}
		this.k = new Vector(this.j.size());
		for (Enumeration sessions = this.j.elements(); sessions
				.hasMoreElements();) {
			byte[] session = (byte[]) sessions.nextElement();
			out.write(session);
			this.k.addElement(session);
		}
		out.writeShort(1);
		return bytes.toByteArray();
	}

	private boolean a(byte[] data) throws IOException {
		boolean sent = false;
		HttpConnection connection = null;
		OutputStream out = null;
		try {
			connection = (HttpConnection) Connector.open(kReportUrl, 2,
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
			out.close();
			out = null;
			int responseCode = connection.getResponseCode();
			synchronized (this) {
				if (responseCode == 200) {
					this.h = true;
					for (Enumeration reported = this.k.elements(); reported
							.hasMoreElements(); this.j.removeElement(reported
							.nextElement()))
						;
					sent = true;
				}
				this.k = null;
			}
		} finally {
			if (out != null)
				out.close();
			if (connection != null)
				connection.close();
		}
		return sent;
	}

	private synchronized void a(DataInputStream in)
			throws IOException {
		int i = in.readUnsignedShort();
		this.g = in.readUTF();
		this.h = in.readBoolean();
		this.i = in.readLong();
		this.l = in.readLong();
		this.j = new Vector();
		if (i >= 5)
			while ((i = in.readUnsignedShort()) != 0) {
				byte[] session = new byte[i];
				in.readFully(session);
				this.j.insertElementAt(session, 0);
			}
		this.d = true;
	}

	private synchronized byte[] d() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(
				8192);
		DataOutputStream out = new DataOutputStream(
				bytes);
		out.writeShort(46586);
		out.writeShort(5);
		out.writeUTF(this.g);
		out.writeBoolean(this.h);
		out.writeLong(this.i);
		out.writeLong(this.m);
		for (int i = this.j.size() - 1; i >= 0; --i) {
			byte[] session = (byte[]) (byte[]) this.j.elementAt(i);
			if (session.length + bytes.size() + 4 > 8192)
				break;
			out.writeShort(session.length);
			out.write(session);
		}
		out.writeShort(0);

		return bytes.toByteArray();
	}

	private void e() throws IOException, RecordStoreException {
		byte[] data = d();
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

	private static int f() {
		int i = 0;
		try {
			RecordStore rs = RecordStore.openRecordStore("flurry.agent", true);
			i = rs.getSizeAvailable();

			rs.closeRecordStore();

		} catch (RecordStoreException e) {
		}
		return i;
	}

	private synchronized void g() throws IOException {
		this.n = System.currentTimeMillis();
		RecordStore.listRecordStores();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(
				bytes);
		out.writeShort(3);
		out.writeLong(this.m);
		out.writeLong(this.n);
		out.writeLong(this.l);
		out.writeInt(this.o);
		out.writeInt(this.p);
		out.writeInt(0);
		out.writeLong(0L);
		out.writeInt(this.q);
		if (this.q > 0) {
			out.writeLong(this.r);
			out.writeLong(this.s);
			for (int i = 0; i < a.length; ++i)
				out.writeShort(this.t[i]);
		}

		a(out, this.u, false);
		a(out, this.v, true);
		a(out, this.y, false);
		a(out, this.w, false);
		out.writeShort(this.x.size());
		Enumeration entries = this.x.elements();
		while (entries.hasMoreElements()) {
			Object[] entry = (Object[]) (Object[]) entries
					.nextElement();
			out.writeLong(((Long) entry[0])
					.longValue());
			out.writeUTF((String) entry[1]);
			out.writeUTF((String) entry[2]);
		}
		out.writeShort(this.z.size());
		for (entries = this.z.elements(); entries
				.hasMoreElements(); out
				.writeLong(((Long) entries.nextElement())
						.longValue()))
			;
		out.writeBoolean(this.A);

		this.B = bytes.toByteArray();
		this.j.addElement(this.B);
	}

	private static void a(DataOutputStream out,
			Hashtable table, boolean withValues) throws IOException {
		out.writeShort(table.size());
		Enumeration keys = table.keys();
		while (keys.hasMoreElements()) {
			Long key = (Long) keys.nextElement();
			out.writeLong(key.longValue());
			int[] counts = (int[]) (int[]) table.get(key);
			out.writeInt(counts[0]);
			if (withValues)
				out.writeInt(counts[1]);
		}
	}

	public void run() {
		boolean reporting = false;
		try {
			if (!this.d) {
				Agent agent = this;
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
						if (in.readUnsignedShort() == 46586)
							agent.a(in);
						else
							RecordStore.deleteRecordStore("flurry.agent");
					}
				} catch (Throwable ex) {
				}
				if (!agent.d)
					synchronized (agent) {
						agent.h = false;
						agent.i = agent.m;
						agent.g = b();
						agent.j = new Vector();
						agent.d = true;
					}
			}
			synchronized (this) {
				if (!this.e) {
					this.e = true;
					reporting = true;
				}
			}
			if (reporting) {
				Thread.sleep(kReportDelay);
				if (a(c()))
					e();
			}
		} catch (Throwable ex) {
		}

		if (reporting)
			this.e = false;
	}

	private void a(boolean pausing) throws IOException, RecordStoreException {
		boolean stopped = false;
		synchronized (this) {
			if (this.c) {
				stopped = true;
				this.c = false;
				this.f = (pausing ? System.currentTimeMillis() : 0L);
			}
		}
		if ((stopped) && (this.d)) {
			g();
			e();
		}
	}

	Agent() {
	}

	private static String b(String key) {
		String value = System.getProperty(key);
		if (value == null)
			value = "";
		return value;
	}

	private static Vector c(String list) {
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
