package com.galsatix.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.amazon.device.ads.DTBAdRequest;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.galsatix.sudoku.ads.Ads6Helper;
import com.galsatix.sudoku.ads.AdsNativeView2;
import com.galsatix.sudoku.ads.NativeBannerYandex;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.onecmobile.sudoku.R;
import com.yandex.mobile.ads.nativeads.NativeAdLoader;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/** The ad jobs, each from the program's own start. */
public class AdsTest extends AdsTestBase {
    private static final String REWARDED = "YOUR_REWARDED_AD_UNIT_ID";

    @Test
    public void rewardedVideoRewardsTheGameAndCountsTheView() {
        start();
        ShadowNativeGame.CALLS.clear();
        GameBridge.showVideoAds();
        idle();
        assertEquals(Arrays.asList("cppRewardedVideoVerified(true)"), ShadowNativeGame.CALLS);
        assertEquals(Arrays.asList("ADJUST_TOKEN_RW1", "ADJUST_TOKEN_REW"), Adjust.TRACKED);
        assertTrue(FirebaseAnalytics.eventNames().containsAll(Arrays.asList("rw1", "rew")));
    }

    @Test
    public void withNoRewardedAdReadyTheGameHearsNoAndALoadStarts() {
        AppLovinSdk.failAdUnit(REWARDED, 204);
        start();
        ShadowNativeGame.CALLS.clear();
        GameBridge.showVideoAds();
        idle();
        assertEquals(Arrays.asList("cppRewardedVideoVerified(false)"), ShadowNativeGame.CALLS);
        assertEquals(2, AppLovinSdk.loadCount(REWARDED));
        assertTrue(Adjust.TRACKED.isEmpty());
    }

    @Test
    public void interstitialShowsCountsAndTellsTheGameWhenItCloses() {
        start();
        assertEquals(Arrays.asList("YOUR_AMAZON_INTERSTITIAL_SLOT_UUID"), DTBAdRequest.requestedSlots());
        ShadowNativeGame.CALLS.clear();
        activity.showInterstitial();
        idle();
        assertEquals(Arrays.asList("cppInterstitialAdLoaded(true)"), ShadowNativeGame.CALLS);
        assertEquals(Arrays.asList("ADJUST_TOKEN_INT"), Adjust.TRACKED);
        assertTrue(FirebaseAnalytics.eventNames().contains("int"));
        assertFalse(MainActivity.isRewardedShow);
    }

    @Test
    public void bannerOfTheRatedIdIsShownAndTheRatingMovesDown() {
        start();
        AdView banner = (AdView) activity.adsHelper.getAdsView();
        assertEquals(MainActivity.BannerList.get(2), banner.getAdUnitId());
        assertTrue(banner.isShown());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt(Ads6Helper.Ads6CurrentRating, -1));
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheVerticalBannerShowsANativeAdsText() {
        start();
        AdsNativeView2 banner = (AdsNativeView2) activity.adsHelper.getAdsView();
        assertTrue(banner.isShown());
        assertEquals("Ad " + MainActivity.NativeBannerList.get(2), ((TextView) banner.getChildAt(0)).getText().toString());
    }

    @Test
    public void withoutAdmobBannersAnAppLovinBannerIsShownAfterAnAmazonBid() {
        FirebaseRemoteConfig.setRemoteValue("UseAdmobBanner", "false");
        start();
        MaxAdView banner = (MaxAdView) activity.adsHelper.getAdsView();
        assertEquals("APPLOVIN_BANNER_ID_1", banner.getAdUnitId());
        assertTrue(banner.isShown());
        assertTrue(DTBAdRequest.requestedSlots().contains("AMAZON_BANNER_SLOT_ID"));
    }

    @Test
    public void mrecIsShownWhereTheSettingSaysAndItsLoadResultIsKept() {
        FirebaseRemoteConfig.setRemoteValue("MrecBanner", "{\"show\": true, \"down\": false}");
        start();
        MaxAdView mrec = activity.adsHelper.adViewMrec;
        assertTrue(mrec.isShown());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mrec.getLayoutParams();
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertEquals(AppLovinSdkUtils.dpToPx(activity, 250), params.height);
        assertTrue(activity.adsHelper.isMrecLoaded);

        AppLovinSdk.failAdUnit("YOUR_MREC_AD_UNIT_ID", 204);
        activity.adsHelper.createMRecAd(activity);
        idle();
        assertFalse(activity.adsHelper.isMrecLoaded);
    }

    @Test
    public void appOpenAdShowsWhenTheAppReturnsToTheForeground() throws Exception {
        FirebaseRemoteConfig.setRemoteValue("ShowAppOpen", "1");
        newProcess();
        start();
        assertFalse(impressions().contains("APPOPEN"));
        leaveAndReturn();
        assertEquals(1, Collections.frequency(impressions(), "APPOPEN"));
        assertEquals(2, AppLovinSdk.loadCount("YOUR_APPLOVIN_AD_UNIT_ID"));
    }

    @Test
    public void yandexStripBindsItsAdAndShowsAndHides() {
        start();
        NativeBannerYandex strip = new NativeBannerYandex(activity.adsHelper);
        strip.nativeBannerInit();
        strip.setVisible(true);
        assertTrue(strip.nativeBannerNeedShow);
        strip.nativeBannerLoad();
        idle();
        TextView title = strip.nativeBannerView.findViewById(R.id.title);
        assertEquals("Ad YOUR_YANDEX_AD_UNIT_ID", title.getText().toString());
        assertEquals(View.VISIBLE, strip.nativeBannerView.getVisibility());
        strip.setVisible(false);
        idle();
        assertEquals(View.INVISIBLE, strip.nativeBannerView.getVisibility());
        assertEquals(View.INVISIBLE, strip.backView.getVisibility());
        strip.setVisible(true);
        idle();
        assertEquals(View.VISIBLE, strip.backView.getVisibility());
        assertEquals(2, NativeAdLoader.loadCount("YOUR_YANDEX_AD_UNIT_ID"));
    }

    @Test
    public void revenueOfBannersAndFullScreenAdsReachesAnalytics() {
        start();
        activity.showInterstitial();
        idle();
        assertEquals(Arrays.asList("banner", "INTER"), impressions());
        for (FirebaseAnalytics.Logged event : FirebaseAnalytics.EVENTS) {
            if (event.name.equals(FirebaseAnalytics.Event.AD_IMPRESSION)) {
                assertEquals(0.001, event.params.getDouble(FirebaseAnalytics.Param.VALUE), 1e-9);
                assertEquals("USD", event.params.getString(FirebaseAnalytics.Param.CURRENCY));
            }
        }
    }
}
