package com.galsatix.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Needs the local NTP server (.ci/ntp-server) that the hosts file names time.google.com. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTimeTest {
    private static Field field(String name) throws Exception {
        Field f = NetworkTime.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void awaitScan() throws Exception {
        ((Thread) field("NTP_FIRST_RUN_THREAD").get(null)).join(20000);
    }

    @Before
    public void resetNetworkTime() throws Exception {
        Thread scan = (Thread) field("NTP_FIRST_RUN_THREAD").get(null);
        if (scan != null) scan.join(20000);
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
        assertEquals(0, NetworkTime.getNetworkTime());
        awaitScan();
        long first = NetworkTime.getNetworkTime();
        assertEquals(System.currentTimeMillis() / 1000, first, 2);
        long start = System.nanoTime();
        Thread.sleep(2500);
        long later = NetworkTime.getNetworkTime();
        long elapsedMs = (System.nanoTime() - start) / 1000000;
        assertTrue(later + " vs " + first, later - first >= 2 && later - first <= (elapsedMs + 999) / 1000);
    }

    @Test
    public void noServerAnsweringLeavesZero() throws Exception {
        String[] servers = (String[]) field("NTP_TIME_SERVER").get(null);
        String mapped = servers[0];
        servers[0] = servers[1]; // time.google.com was the one name the hosts file maps
        try {
            assertEquals(0, NetworkTime.getNetworkTime());
            awaitScan();
            assertEquals(0, NetworkTime.getNetworkTime());
            assertEquals(0, NetworkTime.getNetworkTime());
        } finally {
            servers[0] = mapped;
        }
    }
}
