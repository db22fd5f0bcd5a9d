/*
 * Stand-in for the AppLovin MAX SDK's entry point (com.applovin.sdk.AppLovinSdk). No network:
 * initializeSdk reports the SDK initialised on the main looper, and every ad load of the stand-in
 * (MaxAdView, MaxInterstitialAd, MaxRewardedAd, MaxAppOpenAd) succeeds with a plain ad unless a
 * test's own failAdUnit call makes that ad unit fail with a given error code.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;
    private static final Map<String, Integer> failingUnits = new HashMap<>();
    private static final Map<String, Integer> loadCounts = new HashMap<>();

    private boolean initialized;

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    /** Mediation through MAX is the only kind the stand-in has. */
    public void setMediationProvider(String mediationProvider) {
    }

    /** Initialises at once (nothing to fetch) and calls the listener on the main looper. */
    public void initializeSdk(final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            if (listener != null) {
                listener.onSdkInitialized(new AppLovinSdkConfiguration());
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    // Control hooks for tests.

    /** From now on every load of this ad unit fails with the given MAX error code. */
    public static synchronized void failAdUnit(String adUnitId, int errorCode) {
        failingUnits.put(adUnitId, errorCode);
    }

    /** How many loads of this ad unit were started. */
    public static synchronized int loadCount(String adUnitId) {
        Integer count = loadCounts.get(adUnitId);
        return count == null ? 0 : count;
    }

    /** Back to the start state: no SDK instance (not initialised), all loads succeed, no counts. */
    public static synchronized void resetStandIn() {
        instance = null;
        failingUnits.clear();
        loadCounts.clear();
    }

    /** Used by the stand-in's ad classes: counts a load and returns its error code, null for success. */
    public static synchronized Integer startLoad(String adUnitId) {
        loadCounts.put(adUnitId, loadCount(adUnitId) + 1);
        return failingUnits.get(adUnitId);
    }
}
