/*
 * Checks that connectivity broadcasts reach the game as cppNetworkConnected(true/false) calls, and
 * only while the game is loaded. change() sets the active network on the shadow
 * ConnectivityManager and broadcasts CONNECTIVITY_ACTION. awaitCalls() polls the recorded calls
 * because the receiver sends from another thread.
 */
package com.galsatix.sudoku;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NetworkReceiverTest extends AppTestBase {
    /**
     * Broadcasts the change and runs the main looper so the receiver handles it before the test
     * polls.
     */
    private void change(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /** The receiver sends from its own thread: waits up to 5 s for the game to have these calls. */
    private static void awaitCalls(String... calls) throws InterruptedException {
        List<String> sent = new ArrayList<>();
        // Polls at most 100 times, 50 ms apart, stopping once as many network calls as expected
        // have arrived.
        for (int i = 0; i < 100 && sent.size() < calls.length; i++) {
            Thread.sleep(50);
            sent.clear();
            for (String call : ShadowNativeGame.CALLS.toArray(new String[0]))
                if (call.startsWith("cppNetworkConnected")) sent.add(call);
        }
        // The extra 300 ms lets any unexpected late call arrive, so the exact-list check catches
        // it; clearing afterwards keeps each wait independent.
        Thread.sleep(300);
        assertEquals(Arrays.asList(calls), sent);
        ShadowNativeGame.CALLS.clear();
    }

    @Test
    public void connectivityChangesReachTheLoadedGame() throws Exception {
        start();
        ShadowNativeGame.CALLS.clear();
        change(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        awaitCalls("cppNetworkConnected(true)");
        // A null active network is reported as disconnected.
        change(null);
        awaitCalls("cppNetworkConnected(false)");

        activity.isNativeLoaded = false;
        change(null);
        // With no expected calls the loop never runs; the 300 ms wait alone must pass with nothing
        // sent, since the game is marked unloaded.
        awaitCalls();
    }
}
