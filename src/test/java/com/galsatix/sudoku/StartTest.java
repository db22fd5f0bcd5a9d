/*
 * Tests MainActivity's start-up and the GameBridge entry points. After start(), each helper, the
 * Firebase app, ads and billing are checked to be set up. Exactly two alarms must be scheduled and
 * the network receiver registered. Bridge calls are checked by the intents they start, and
 * nativeCrashed by what it prints to System.err.
 */
package com.galsatix.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.galsatix.sudoku.billing.BillingHelper;
import com.galsatix.tournaments_sfs.MultiplayerHelper;
import com.google.firebase.FirebaseApp;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class StartTest extends AppTestBase {
    @Test
    public void startCreatesAndStartsEveryPart() {
        start();
        assertTrue(activity.isResumed());
        assertSame(activity, MainActivity.getActivity());
        assertSame(activity, Cocos2dxActivity.getContext());
        assertTrue(activity.isNativeLoaded);
        assertNotNull(activity.mFirebaseAnalytics);
        assertTrue(!FirebaseApp.getApps(activity).isEmpty());
        assertTrue(MainActivity.isAdsInited);
        assertNotNull(activity.adsHelper);
        assertTrue(BillingHelper.isInit());
        assertNotNull(activity.facebookHelper);
        assertNotNull(activity.multiplayerHelper);
        assertNotNull(MultiplayerHelper.tournamentZone);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Only the daily and monthly reminder alarms exist right after start.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        boolean receiverRegistered = false;
        // Looks for a NetworkReceiver registered for CONNECTIVITY_ACTION.
        for (ShadowApplication.Wrapper wrapper : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
            receiverRegistered |= wrapper.broadcastReceiver instanceof NetworkReceiver
                    && wrapper.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        assertTrue(receiverRegistered);
    }

    @Test
    public void shareUrlTakesTheEncodedTextAndNullStartsNothing() {
        start();
        GameBridge.openShareUrl("https://example.org/share?t=*", "a b");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The "*" is replaced by the percent-encoded text, with a space becoming %20, not "+".
        assertEquals("https://example.org/share?t=a%20b", intent.getDataString());

        GameBridge.openShareUrl(null, "a b");
        // A null URL starts no activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rateGameOpensTheStorePage() {
        start();
        GameBridge.callRateGame();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Without a URL the store page is built from the package name; with one, that URL is
        // opened as given.
        assertEquals("market://details?id=" + activity.getPackageName(), intent.getDataString());

        GameBridge.callRateGame("https://example.org/app");
        assertEquals("https://example.org/app", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void nativeCrashedPrintsTheTraceAndReturns() {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures System.err in memory; the finally block restores it even if the call throws.
        System.setErr(new PrintStream(printed, true));
        try {
            GameBridge.nativeCrashed();
        } finally {
            System.setErr(err);
        }
        // The trace is printed and the call returns normally, so the test continues.
        assertTrue(printed.toString().contains("java.lang.RuntimeException: crashed here"));
        assertTrue(printed.toString().contains("GameBridge.nativeCrashed"));
    }
}
