/* Stand-in for the AppLovin MAX SDK's com.applovin.mediation.ads.MaxAppOpenAd (behaviour in
 * MaxFullscreenAd). */
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAdFormat;

public class MaxAppOpenAd extends MaxFullscreenAd {
    public MaxAppOpenAd(String adUnitId, Context context) {
        super(adUnitId, MaxAdFormat.APP_OPEN, context);
    }
}
