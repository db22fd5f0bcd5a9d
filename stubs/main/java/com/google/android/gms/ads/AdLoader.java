/*
 * Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.AdLoader (native ads). A load
 * asks MobileAds whether the unit fails; isLoading stays true until the result, which reaches the
 * listeners on the main looper: on success onNativeAdLoaded with a plain native ad (its texts name
 * the unit) and AdListener.onAdLoaded; on failure onAdFailedToLoad.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;
    private final AdListener adListener;
    private boolean loading;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        nativeAdLoadedListener = builder.nativeAdLoadedListener;
        adListener = builder.adListener;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * The request is ignored in this stub; the SDK's AdLoader sends its targeting and extras with
     * the load.
     */
    public void loadAd(AdRequest adRequest) {
        loading = true;
        final LoadAdError error = MobileAds.startLoad(adUnitId);
        MobileAds.post(() -> {
            loading = false;
            if (error != null) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(error);
                }
                return;
            }
            if (nativeAdLoadedListener != null) {
                nativeAdLoadedListener.onNativeAdLoaded(new NativeAd("Ad " + adUnitId,
                        "A plain native ad of " + adUnitId, "Open", "Advertiser"));
            }
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeAdLoadedListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
