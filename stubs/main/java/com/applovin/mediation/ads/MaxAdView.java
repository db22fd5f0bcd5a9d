/*
 * Stand-in for the AppLovin MAX SDK's com.applovin.mediation.ads.MaxAdView (banner or MREC view).
 * Its ad unit is fixed when it is built. loadAd asks the stand-in SDK whether the unit fails
 * (AppLovinSdk.failAdUnit); on success the view shows the plain ad, and onAdLoaded and the
 * impression's revenue reach the listeners on the main looper; on failure onAdLoadFailed does.
 */
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxAdView extends RelativeLayout {
    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd shownAd;
    private boolean destroyed;

    public MaxAdView(String adUnitId, Context context) {
        this(adUnitId, MaxAdFormat.BANNER, context);
    }

    public MaxAdView(String adUnitId, MaxAdFormat format, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /** Extras (such as an Amazon bid) go to mediated networks; the plain ad has none. */
    public void setLocalExtraParameter(String key, Object value) {
    }

    public void loadAd() {
        if (destroyed) {
            return;
        }
        final Integer errorCode = AppLovinSdk.startLoad(adUnitId);
        MaxPlainAd.post(() -> {
            if (destroyed) {
                return;
            }
            if (errorCode != null) {
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, MaxPlainAd.loadError(errorCode));
                }
                return;
            }
            shownAd = new MaxPlainAd(format, adUnitId);
            setContentDescription(shownAd.toString());
            if (listener != null) {
                listener.onAdLoaded(shownAd);
            }
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(shownAd);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        shownAd = null;
        listener = null;
        revenueListener = null;
    }
}
