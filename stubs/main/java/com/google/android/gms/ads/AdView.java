/*
 * Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.AdView (a banner). As in the
 * SDK, the ad unit id can be set once and the size and unit must be set before loadAd. A load asks
 * MobileAds whether the unit fails; on success the view shows the plain ad and onAdLoaded, the
 * impression and its paid event (1000 micros USD) reach the listeners on the main looper; on
 * failure onAdFailedToLoad does.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    /** Value of one impression of the plain banner, in micros of USD. */
    public static final long PLAIN_VALUE_MICROS = 1000;

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        if (this.adUnitId != null) {
            throw new IllegalStateException("The ad unit ID can only be set once on AdView.");
        }
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        this.onPaidEventListener = onPaidEventListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        if (destroyed) {
            return;
        }
        final LoadAdError error = MobileAds.startLoad(adUnitId);
        MobileAds.post(() -> {
            if (destroyed || adListener == null) {
                return;
            }
            if (error != null) {
                adListener.onAdFailedToLoad(error);
                return;
            }
            setContentDescription("banner " + adUnitId);
            adListener.onAdLoaded();
            // Fires even if the view is never shown; the SDK reports an impression only once the
            // ad is on screen.
            adListener.onAdImpression();
            if (onPaidEventListener != null) {
                onPaidEventListener.onPaidEvent(new AdValue("USD", PLAIN_VALUE_MICROS));
            }
        });
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
        onPaidEventListener = null;
    }
}
