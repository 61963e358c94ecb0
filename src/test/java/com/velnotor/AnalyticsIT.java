package com.velnotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.ServerSocket;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

import stubs.StubServer;

/**
 * A run leaves its session in the record store "flurry.agent"; a start whose report
 * fails keeps the sessions, the next one posts them to the stand-in and empties the store.
 */
public class AnalyticsIT {

    private EmulatorHarness phone;

    private String proxyPort;

    @After
    public void tearDown() throws Exception {
        if (proxyPort != null) {
            System.setProperty("http.proxyPort", proxyPort);
        }
        if (phone != null) {
            phone.stop();
        }
    }

    @Test
    public void storedSessionsReachTheStandInAndLeaveTheStore() throws Exception {
        phone = EmulatorHarness.startOnEmptyStore(false);
        phone.stop();
        assertEquals(1, sessions().length);

        // no server: the report fails and the session stays, joined by this run's
        proxyPort = System.getProperty("http.proxyPort");
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        int before = StubServer.reports().length;
        phone = new EmulatorHarness(false);
        phone.waitFor("MainMenu", 10000);
        Thread.sleep(1000);
        phone.stop();
        int[] kept = sessions();
        assertEquals(2, kept.length);
        assertEquals(before, StubServer.reports().length);

        // the stand-in answers OK: one report carrying both sessions, then the store is empty
        System.setProperty("http.proxyPort", proxyPort);
        phone = new EmulatorHarness(false);
        long end = System.currentTimeMillis() + 10000;
        while (StubServer.reports().length == before && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        Thread.sleep(500); // the agent rewrites its record after the answer
        int[] reports = StubServer.reports();
        assertEquals(before + 1, reports.length);
        assertTrue(reports[before] > kept[0] + kept[1]);
        assertEquals(0, sessions().length);
    }

    /** The lengths of the sessions kept in the agent's record. */
    private static int[] sessions() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("flurry.agent", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        rs.closeRecordStore();
        assertEquals(46586, in.readUnsignedShort());
        in.readUnsignedShort();
        in.readUTF();
        in.readBoolean();
        in.readLong();
        in.readLong();
        int[] lengths = new int[0];
        for (int n; (n = in.readUnsignedShort()) != 0; in.skipBytes(n)) {
            int[] more = new int[lengths.length + 1];
            System.arraycopy(lengths, 0, more, 0, lengths.length);
            more[lengths.length] = n;
            lengths = more;
        }
        return lengths;
    }
}
