/*
 * Tests NetworkTime against a real NTP exchange, using reflection to reset its private static
 * state before each test. The first getNetworkTime() call starts a background scan thread and
 * returns 0. Later calls return server seconds advanced by elapsed time. A hand-built local server
 * shows that a reply with a zero transmit time gives 0. Pointing the server list at an unreachable
 * name shows that every call then stays at 0.
 */
package com.galsatix.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.concurrent.locks.ReentrantLock;

/** Needs the local NTP server (.ci/ntp-server) that the hosts file names time.google.com. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTimeTest {
    /**
     * Opens a private static field of NetworkTime; all reads and writes below pass null as the
     * instance.
     */
    private static Field field(String name) throws Exception {
        Field f = NetworkTime.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Waits up to 20 s for a running first scan so it cannot write its result after a reset.
     */
    private static void awaitScan() throws Exception {
        Thread scan = (Thread) field("NTP_FIRST_RUN_THREAD").get(null);
        if (scan != null) scan.join(20000);
    }

    @Before
    public void resetNetworkTime() throws Exception {
        // The scan must finish before resetting, or it could overwrite the cleared state.
        awaitScan();
        // Restores the first-run flag, the status, the server counters and the timestamps to zero,
        // so each test starts as a first call.
        field("NTP_FIRST_RUN").set(null, true);
        Object status = field("NTP_FIRST_RUN_STATUS").get(null);
        Method set = status.getClass().getDeclaredMethod("Set", int.class, long.class);
        set.setAccessible(true);
        set.invoke(status, 0, 0L);
        for (String name : new String[] {"NTP_NEXT_SERVER", "NTP_NEXT_SERVER_MAX"}) field(name).set(null, 0);
        for (String name : new String[] {"NTP_LAST_TIME_REQUEST", "NTP_LAST_TIME_CALC", "NTP_LAST_RESULT"})
            field(name).set(null, 0L);
    }

    @Test
    public void firstCallIsZeroThenServerTimeThenMovingWithElapsedSeconds() throws Exception {
        // Holding the status lock keeps a fast local scan from storing its result before the first read.
        Object status = field("NTP_FIRST_RUN_STATUS").get(null);
        Field mutex = status.getClass().getDeclaredField("mutex");
        mutex.setAccessible(true);
        ReentrantLock lock = (ReentrantLock) mutex.get(status);
        lock.lock();
        try {
            // With the lock held the scan cannot store its time, so the first call must return 0.
            assertEquals(0, NetworkTime.getNetworkTime());
        } finally {
            lock.unlock();
        }
        awaitScan();
        long first = NetworkTime.getNetworkTime();
        // The local server serves system time, so the result is in seconds within 2 of the clock.
        assertEquals(System.currentTimeMillis() / 1000, first, 2);
        long start = System.nanoTime();
        Thread.sleep(2500);
        long later = NetworkTime.getNetworkTime();
        long elapsedMs = (System.nanoTime() - start) / 1000000;
        // After at least 2.5 s the value must have moved by at least 2 s and by no more than the
        // elapsed time rounded up to whole seconds; for example, 2503 ms allows 3.
        assertTrue(later + " vs " + first, later - first >= 2 && later - first <= (elapsedMs + 999) / 1000);
    }

    @Test
    public void noServerAnsweringOrAnUnsetTransmitTimeLeavesZero() throws Exception {
        // A server on 127.0.0.2:123 (chrony holds 127.0.0.1) answers 48 bytes with transmit time 0.
        try (DatagramSocket server = new DatagramSocket(new InetSocketAddress("127.0.0.2", 123))) {
            Thread answer = new Thread(() -> {
                try {
                    DatagramPacket request = new DatagramPacket(new byte[48], 48);
                    server.receive(request);
                    // Bytes 40 to 47 of the reply, the transmit timestamp, stay zero; this is the
                    // case under test.
                    byte[] reply = new byte[48];
                    reply[0] = 0x1c; // version 3, mode 4 (server)
                    reply[1] = 8;
                    System.arraycopy(request.getData(), 40, reply, 24, 8); // originate = request's transmit
                    server.send(new DatagramPacket(reply, 48, request.getSocketAddress()));
                } catch (Exception ignored) {
                }
            });
            answer.start();
            Method proc = NetworkTime.class.getDeclaredMethod("getNetworkTimeProcNTP", String.class, int.class);
            proc.setAccessible(true);
            // A reply whose transmit time is zero makes the request return 0.
            assertEquals(0L, proc.invoke(null, "127.0.0.2", 2000));
            // The socket is closed by try-with-resources only after the answering thread has had
            // time to finish.
            answer.join(2000);
        }

        String[] servers = (String[]) field("NTP_TIME_SERVER").get(null);
        String mapped = servers[0];
        // The array is shared static state and is changed in place, so the finally block must put
        // the mapped name back for the other tests.
        servers[0] = servers[1]; // time.google.com was the one name the hosts file maps
        try {
            assertEquals(0, NetworkTime.getNetworkTime());
            // Even after the scan has finished with no answer, later calls still return 0.
            awaitScan();
            assertEquals(0, NetworkTime.getNetworkTime());
            assertEquals(0, NetworkTime.getNetworkTime());
        } finally {
            servers[0] = mapped;
        }
    }
}
