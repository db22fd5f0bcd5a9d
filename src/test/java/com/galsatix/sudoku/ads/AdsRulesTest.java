/*
 * Tests the ad rules. Interstitials fall through the numbered AppLovin units, except on error
 * -1000. Banners fail over to the next id in a new view after CALL_TIMEOUT. Ads6Helper's stored
 * banner rating moves after a load. Rewarded loads retry with backoff, and the ad listener flags
 * network errors. Failures are set per unit in the AppLovinSdk and MobileAds test classes before
 * start(), and results are read from their load counts, the stored preferences and
 * ShadowNativeGame calls.
 */
package com.galsatix.sudoku.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.applovin.sdk.AppLovinSdk;
import com.galsatix.sudoku.AdsTestBase;
import com.galsatix.sudoku.GameBridge;
import com.galsatix.sudoku.MainActivity;
import com.galsatix.sudoku.ShadowNativeGame;
import com.google.android.gms.ads.*;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.*;

/** The ads' rules: interstitial units, the banner chain and rating, rewarded retries, error flags. */
public class AdsRulesTest extends AdsTestBase {
    /**
     * Interstitial unit ids are this prefix followed by 1, 2, 3 and so on.
     */
    private static final String INTER = "YOUR_INTERSTITIAL_AD_UNIT_ID_";
    private static final int NO_FILL = AdRequest.ERROR_CODE_NO_FILL;
    /**
     * Captured at construction so the restore after each test can undo ratingAfter's replacement
     * of the static list.
     */
    private final List<String> banners = MainActivity.BannerList;

    @After
    public void restoreBannerList() {
        MainActivity.BannerList = banners;
    }

    @Test
    public void interstitialFallsToTheNextUnitNotOnMinus1000AndRestartsAfterAShow() {
        AppLovinSdk.failAdUnit(INTER + 1, 204);
        // Unit 1 fails with 204, so loading moves to unit 2; unit 2's -1000 failure stops the
        // chain, and unit 3 is never tried.
        AppLovinSdk.failAdUnit(INTER + 2, -1000);
        start();
        AdsHelperBase helper = activity.adsHelper;
        assertEquals(INTER + 2, helper.interstitialAdAppLovin.getAdUnitId());
        assertEquals(0, AppLovinSdk.loadCount(INTER + 3));
        AppLovinSdk.failAdUnit(INTER + 2, 204);
        // With unit 2 now failing with 204, a new load can reach an ad that shows.
        helper.loadInterstitial();
        idle();
        assertTrue(helper.canShowInterstitial());
        helper.showInterstitial(activity);
        idle();
        helper.resetInterstitial();
        assertFalse(helper.canShowInterstitial());
        idle();
        // After a show and reset, loading restarts from unit 1, its second load.
        assertEquals(2, AppLovinSdk.loadCount(INTER + 1));
    }

    @Test
    public void failedBannerGivesWayToTheNextIdInANewViewAfterCallTimeout() throws Exception {
        // The banner at list index 2 fails with no fill.
        MobileAds.failAdUnit(banners.get(2), NO_FILL);
        long began = System.currentTimeMillis(); // the retry timer counts from the load, which start() begins
        start();
        AdView first = (AdView) activity.adsHelper.getAdsView();
        // Sleeps until 500 ms before the timeout; the next id must not have been tried yet.
        Thread.sleep(Math.max(0, began + AdsNHelper.CALL_TIMEOUT - 500 - System.currentTimeMillis()));
        idle();
        assertEquals(0, MobileAds.loadCount(banners.get(3)));
        until(() -> MobileAds.loadCount(banners.get(3)) == 1);
        AdView next = (AdView) activity.adsHelper.getAdsView();
        assertNotSame(first, next);
        // The next id is loaded into a new AdView, not the first one.
        assertEquals(banners.get(3), next.getAdUnitId());
    }

    /**
     * Uses `size` ids YOUR_BANNER_ID_1 and onward; `failing` holds zero-based list indices. It
     * stores the starting rating, starts, and returns the rating once it changes.
     */
    private int ratingAfter(int stored, int size, int... failing) throws InterruptedException {
        List<String> ids = new ArrayList<>();
        for (int i = 1; i <= size; i++) {
            ids.add("YOUR_BANNER_ID_" + i);
        }
        MainActivity.BannerList = ids;
        for (int i : failing) {
            MobileAds.failAdUnit(ids.get(i), NO_FILL);
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt(Ads6Helper.Ads6CurrentRating, stored).commit();
        start();
        until(() -> rating() != stored);
        return rating();
    }

    private int rating() {
        return PreferenceManager.getDefaultSharedPreferences(activity)
                .getInt(Ads6Helper.Ads6CurrentRating, -1);
    }

    @Test
    public void successOnTheFirstOf12IdsMovesTheRatingDownTwo() throws Exception {
        // Starting from 5, success on the first id gives 3.
        assertEquals(3, ratingAfter(5, 12));
    }

    @Test
    public void successAfterTwoAdmobFallbacksMovesTheRatingUpOne() throws Exception {
        // Starting from 2, indices 2 and 3 fail and the next succeeds, giving 3.
        assertEquals(3, ratingAfter(2, 12, 2, 3));
    }

    @Test
    public void wholeFailedChainMovesTheRatingUpToSizeMinusThreeAtMost() throws Exception {
        // Starting from 7, the chain fails and the rating stops at 12 − 3 = 9.
        assertEquals(9, ratingAfter(7, 12, 7, 8, 9));
    }

    @Test
    public void rewardedRetriesWithBackoffAndWithNoAdTheGameHearsNo() {
        AppLovinSdk.failAdUnit("YOUR_REWARDED_AD_UNIT_ID", 204);
        start();
        long failedAt = SystemClock.uptimeMillis();
        // Each step jumps to the next retry; delays double from 2 s and stay at 64 s, checked
        // within 100 ms.
        for (int seconds : new int[]{2, 4, 8, 16, 32, 64, 64}) {
            shadowOf(Looper.getMainLooper()).runToNextTask();
            long waited = SystemClock.uptimeMillis() - failedAt;
            assertTrue(waited + " ms", waited <= seconds * 1000 && waited > seconds * 1000 - 100);
            failedAt = SystemClock.uptimeMillis();
        }
        ShadowNativeGame.CALLS.clear();
        GameBridge.showVideoAds();
        idle();
        // With no ad loaded, showing the video reports false to the game at once.
        assertEquals(Arrays.asList("cppRewardedVideoVerified(false)"), ShadowNativeGame.CALLS);
        // Nine loads: the first, the seven retries above, and one more.
        assertEquals(9, AppLovinSdk.loadCount("YOUR_REWARDED_AD_UNIT_ID"));
        ShadowNativeGame.CALLS.clear();
        // A load that succeeds but fails to display also reports false.
        activity.adsHelper.rewardedAdAppLovin.showAd(); // the SDK fails to display it
        idle();
        assertEquals(Arrays.asList("cppRewardedVideoVerified(false)"), ShadowNativeGame.CALLS);
    }

    @Test
    public void adListenerFlagsNetworkErrorsOnly() {
        start();
        List<Object> flags = new ArrayList<>();
        AdsHelperBase helper = activity.adsHelper;
        // A proxy holder records the second argument of each onAdFailedToLoad2 call; isActive
        // answers true and every other method returns null.
        helper.adsHolder = (AdsHolderInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AdsHolderInterface.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onAdFailedToLoad2")) flags.add(args[1]);
                    return method.getName().equals("isActive") ? Boolean.TRUE : null;
                });
        helper.adListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NETWORK_ERROR, ""));
        helper.adListener.onAdFailedToLoad(new LoadAdError(NO_FILL, ""));
        // A network error records false, and no fill records true.
        assertEquals(Arrays.asList(false, true), flags);
    }
}
