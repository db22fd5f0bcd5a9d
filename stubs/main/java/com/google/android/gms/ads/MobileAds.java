/*
 * Stand-in for the Google Mobile Ads SDK's entry point (com.google.android.gms.ads.MobileAds).
 * No network: every load of the stand-in (AdView, AdLoader) succeeds with a plain ad unless a
 * test's own failAdUnit call makes that ad unit fail with a given error code (AdRequest.ERROR_CODE_*).
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class MobileAds {
    private static final Map<String, Integer> failingUnits = new HashMap<>();
    private static final Map<String, Integer> loadCounts = new HashMap<>();

    /** From now on every load of this ad unit fails with the given error code. */
    public static synchronized void failAdUnit(String adUnitId, int errorCode) {
        failingUnits.put(adUnitId, errorCode);
    }

    /** How many loads of this ad unit were started. */
    public static synchronized int loadCount(String adUnitId) {
        Integer count = loadCounts.get(adUnitId);
        return count == null ? 0 : count;
    }

    /** Back to the start state: all loads succeed, no counts. */
    public static synchronized void resetStandIn() {
        failingUnits.clear();
        loadCounts.clear();
    }

    /** Used by the stand-in's AdView and AdLoader: counts a load and returns its error, null for success. */
    static synchronized LoadAdError startLoad(String adUnitId) {
        loadCounts.put(adUnitId, loadCount(adUnitId) + 1);
        Integer code = failingUnits.get(adUnitId);
        return code == null ? null : new LoadAdError(code, "load failed with code " + code);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
