/*
 * Stand-in for Yandex Mobile Ads' com.yandex.mobile.ads.nativeads.NativeAdLoader. No network: a
 * load succeeds with a plain NativeAd, or fails with the code a test's own failAdUnit call gave
 * its ad unit; the result reaches the load listener on the main looper.
 */
package com.yandex.mobile.ads.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdRequestError;

import java.util.HashMap;
import java.util.Map;

public class NativeAdLoader {
    private static final Map<String, Integer> failingUnits = new HashMap<>();
    private static final Map<String, Integer> loadCounts = new HashMap<>();

    private NativeAdLoadListener listener;

    /**
     * The context goes unused here; the real loader needs it to make the request.
     */
    public NativeAdLoader(Context context) {
    }

    public void setNativeAdLoadListener(NativeAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd(NativeAdRequestConfiguration configuration) {
        final String adUnitId = configuration.getAdUnitId();
        final Integer errorCode;
        synchronized (NativeAdLoader.class) {
            loadCounts.put(adUnitId, loadCount(adUnitId) + 1);
            errorCode = failingUnits.get(adUnitId);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (errorCode == null) {
                listener.onAdLoaded(new NativeAd(adUnitId));
            } else {
                listener.onAdFailedToLoad(new AdRequestError(errorCode, "load failed with code " + errorCode));
            }
        });
    }

    // Control hooks for tests.

    /** From now on every load of this ad unit fails with the given code (AdRequestError.Code). */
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
}
