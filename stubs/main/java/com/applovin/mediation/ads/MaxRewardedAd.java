/*
 * Stand-in for the AppLovin MAX SDK's com.applovin.mediation.ads.MaxRewardedAd: one shared
 * instance per ad unit and context (getInstance); a shown ad gives its reward to onUserRewarded
 * between displayed and hidden (the rest in MaxFullscreenAd).
 */
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class MaxRewardedAd extends MaxFullscreenAd {
    private static final Map<Context, Map<String, MaxRewardedAd>> instances = new WeakHashMap<>();

    private MaxRewardedAd(String adUnitId, Context context) {
        super(adUnitId, MaxAdFormat.REWARDED, context);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Context context) {
        return instances.computeIfAbsent(context, c -> new HashMap<>())
                .computeIfAbsent(adUnitId, id -> new MaxRewardedAd(id, context));
    }

    @Override
    void onShown(MaxAd ad) {
        if (listener instanceof MaxRewardedAdListener) {
            ((MaxRewardedAdListener) listener).onUserRewarded(ad, MaxPlainAd.REWARD);
        }
    }
}
