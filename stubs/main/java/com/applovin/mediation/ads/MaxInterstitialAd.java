/* Stand-in for the AppLovin MAX SDK's com.applovin.mediation.ads.MaxInterstitialAd (behaviour in
 * MaxFullscreenAd). */
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAdFormat;

public class MaxInterstitialAd extends MaxFullscreenAd {
    public MaxInterstitialAd(String adUnitId, Context context) {
        super(adUnitId, MaxAdFormat.INTERSTITIAL, context);
    }
}
