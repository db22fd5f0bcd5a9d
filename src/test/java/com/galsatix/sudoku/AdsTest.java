/*
 * Runs MainActivity through its normal start and checks each ad kind end to end: what the native
 * game is told, which Adjust and Firebase events are counted, which banner type and ad unit get
 * shown, and how remote-config values switch formats. Each test begins from the fresh install that
 * AppTestBase prepares. Remote values are set before start so that startup reads them.
 */
package com.galsatix.sudoku;

import static org.junit.Assert.*;

import android.preference.PreferenceManager;
import android.view.*;
import android.widget.*;

import com.adjust.sdk.Adjust;
import com.amazon.device.ads.DTBAdRequest;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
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

import java.util.*;

/** Each kind of ad as the game gets it, from MainActivity's start. */
public class AdsTest extends AdsTestBase {
    @Test
    public void rewardedVideoRewardsTheGameAndIsCounted() {
        start();
        // Startup already calls into the game, so the record is emptied to leave only the reward
        // call.
        ShadowNativeGame.CALLS.clear();
        GameBridge.showVideoAds();
        idle();
        assertEquals(Arrays.asList("cppRewardedVideoVerified(true)"), ShadowNativeGame.CALLS);
        assertEquals(Arrays.asList("ADJUST_TOKEN_RW1", "ADJUST_TOKEN_REW"), Adjust.TRACKED);
        assertTrue(FirebaseAnalytics.eventNames().containsAll(Arrays.asList("rw1", "rew")));
    }

    @Test
    public void interstitialShowsCountsAndTellsTheGameWhenItCloses() {
        start();
        // The interstitial slot is already requested during start, before any interstitial is
        // asked to show.
        assertEquals("[YOUR_AMAZON_INTERSTITIAL_SLOT_UUID]", "" + DTBAdRequest.requestedSlots());
        ShadowNativeGame.CALLS.clear();
        activity.showInterstitial();
        idle();
        assertEquals(Arrays.asList("cppInterstitialAdLoaded(true)"), ShadowNativeGame.CALLS);
        assertEquals(Arrays.asList("ADJUST_TOKEN_INT"), Adjust.TRACKED);
        assertTrue(FirebaseAnalytics.eventNames().contains("int"));
    }

    @Test
    public void bannerOfTheRatedIdIsShownAndRatingMovesDown() {
        start();
        AdView banner = (AdView) activity.adsHelper.getAdsView();
        // The shown banner uses the unit at index 2 of BannerList, and the saved Ads6CurrentRating
        // is 1 afterwards.
        assertEquals(MainActivity.BannerList.get(2), banner.getAdUnitId());
        assertTrue(banner.isShown());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity)
                .getInt(Ads6Helper.Ads6CurrentRating, -1));
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheVerticalBannerShowsANativeAdsText() {
        start();
        AdsNativeView2 banner = (AdsNativeView2) activity.adsHelper.getAdsView();
        assertTrue(banner.isShown());
        TextView headline = (TextView) banner.getChildAt(0);
        assertEquals("Ad " + MainActivity.NativeBannerList.get(2), headline.getText().toString());
    }

    @Test
    public void withoutAdmobAnAppLovinBannerIsShownAfterAnAmazonBid() {
        // With UseAdmobBanner false, an AppLovin MAX banner is used instead of AdMob, and an
        // Amazon bid for the banner slot is requested as well.
        FirebaseRemoteConfig.setRemoteValue("UseAdmobBanner", "false");
        start();
        MaxAdView banner = (MaxAdView) activity.adsHelper.getAdsView();
        assertEquals("APPLOVIN_BANNER_ID_1", banner.getAdUnitId());
        assertTrue(banner.isShown());
        assertTrue(DTBAdRequest.requestedSlots().contains("AMAZON_BANNER_SLOT_ID"));
    }

    @Test
    public void mrecIsShownWhereTheSettingSaysAndItsLoadResultKept() {
        FirebaseRemoteConfig.setRemoteValue("MrecBanner", "{\"show\": true, \"down\": false}");
        start();
        MaxAdView mrec = activity.adsHelper.adViewMrec;
        assertTrue(mrec.isShown());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mrec.getLayoutParams();
        // down set to false places the MREC at the top, centred horizontally.
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertTrue(activity.adsHelper.isMrecLoaded);
        // Makes the next load of this unit fail with code 204, so recreating the MREC has to clear
        // isMrecLoaded.
        AppLovinSdk.failAdUnit("YOUR_MREC_AD_UNIT_ID", 204);
        activity.adsHelper.createMRecAd(activity);
        idle();
        assertFalse(activity.adsHelper.isMrecLoaded);
    }

    @Test
    public void appOpenAdShowsWhenTheAppReturnsToTheForeground() throws Exception {
        FirebaseRemoteConfig.setRemoteValue("ShowAppOpen", "1");
        // newProcess reruns the application's onCreate and the startup provider, so the app-open
        // logic starts as it would on a cold launch.
        newProcess();
        start();
        leaveAndReturn();
        // One app-open impression follows the banner, and the app-open unit is loaded twice in
        // all.
        assertEquals(Arrays.asList("banner", "APPOPEN"), impressions());
        assertEquals(2, AppLovinSdk.loadCount("YOUR_APPLOVIN_AD_UNIT_ID"));
    }

    @Test
    public void yandexStripBindsItsAdAndShowsAndHidesAsLastAsked() {
        start();
        NativeBannerYandex strip = new NativeBannerYandex(activity.adsHelper);
        strip.nativeBannerInit();
        strip.setVisible(true); // before any ad: only recorded
        strip.nativeBannerLoad();
        idle();
        TextView title = strip.nativeBannerView.findViewById(R.id.title);
        assertEquals("Ad YOUR_YANDEX_AD_UNIT_ID", title.getText().toString());
        // Visibility was asked for before any ad existed, so binding the loaded ad shows both the
        // ad view and its backing view.
        assertTrue(strip.nativeBannerView.isShown() && strip.backView.isShown());
        strip.setVisible(false);
        idle();
        assertFalse(strip.nativeBannerView.isShown() || strip.backView.isShown());
        strip.setVisible(true);
        idle();
        assertTrue(strip.nativeBannerView.isShown() && strip.backView.isShown());
        strip.setVisible(true);
        strip.setVisible(false); // hidden while the new ad is loading
        idle();
        assertFalse(strip.nativeBannerView.isShown() || strip.backView.isShown());
        strip.nativeBannerLoad();
        strip.free(); // released while an ad is loading
        idle();
        assertEquals(4, NativeAdLoader.loadCount("YOUR_YANDEX_AD_UNIT_ID"));
    }

    @Test
    public void revenueOfBannersAndFullScreenAdsIsLogged() {
        start();
        activity.showInterstitial();
        idle();
        assertEquals(Arrays.asList("banner", "INTER"), impressions());
        for (FirebaseAnalytics.Logged e : FirebaseAnalytics.EVENTS) {
            if (e.name.equals("ad_impression")) {
                // Each ad_impression event must carry a value and a currency that read 0.001USD
                // when joined, so both the banner and the interstitial report 0.001 in USD.
                assertEquals("0.001USD", "" + e.params.get("value") + e.params.get("currency"));
            }
        }
    }
}
