/*
 * Part of the AppLovin MAX SDK stand-in: what MaxInterstitialAd, MaxRewardedAd and MaxAppOpenAd
 * share. loadAd asks the stand-in SDK whether the unit fails (AppLovinSdk.failAdUnit) and reports
 * loaded or failed on the main looper; showAd of a ready ad reports displayed, revenue paid (and
 * the reward, for rewarded ads) and hidden on the main looper, after which a new load is needed.
 */
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.sdk.AppLovinSdk;

public abstract class MaxFullscreenAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    protected MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd readyAd;
    private boolean loading;
    private boolean destroyed;

    MaxFullscreenAd(String adUnitId, MaxAdFormat format, Context context) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /** Extras (such as an Amazon bid) go to mediated networks; the plain ad has none. */
    public void setLocalExtraParameter(String key, Object value) {
    }

    public boolean isReady() {
        return readyAd != null && !destroyed;
    }

    /** A load while another one is in flight is ignored, as MAX does. */
    public void loadAd() {
        if (loading || destroyed) {
            return;
        }
        loading = true;
        final Integer errorCode = AppLovinSdk.startLoad(adUnitId);
        MaxPlainAd.post(() -> {
            loading = false;
            if (destroyed) {
                return;
            }
            if (errorCode == null) {
                readyAd = new MaxPlainAd(format, adUnitId);
                if (listener != null) {
                    listener.onAdLoaded(readyAd);
                }
            } else if (listener != null) {
                listener.onAdLoadFailed(adUnitId, MaxPlainAd.loadError(errorCode));
            }
        });
    }

    public void showAd() {
        if (!isReady()) {
            final MaxAd ad = new MaxPlainAd(format, adUnitId);
            MaxPlainAd.post(() -> {
                if (listener != null) {
                    listener.onAdDisplayFailed(ad, MaxPlainAd.error(MaxPlainAd.ERROR_NOT_READY, "ad not ready"));
                }
            });
            return;
        }
        final MaxAd ad = readyAd;
        readyAd = null;
        // Displayed, revenue paid and hidden all arrive in one main-looper turn with no time on
        // screen. The real ad is hidden only when the user closes it.
        MaxPlainAd.post(() -> {
            if (listener != null) {
                listener.onAdDisplayed(ad);
            }
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            onShown(ad);
            if (listener != null) {
                listener.onAdHidden(ad);
            }
        });
    }

    /** Called between displayed and hidden; rewarded ads give their reward here. */
    void onShown(MaxAd ad) {
    }

    public void destroy() {
        destroyed = true;
        readyAd = null;
        listener = null;
        revenueListener = null;
    }
}
