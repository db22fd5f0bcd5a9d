package com.galsatix.sudoku;

import static org.junit.Assert.*;

import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;
import com.galsatix.sudoku.ads.AdsHelperBase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Collections;

/** When the app-open ad is skipped on a return to the foreground. */
public class AppOpenManagerTest extends AdsTestBase {
    private static final String APP_OPEN = "YOUR_APPLOVIN_AD_UNIT_ID";

    private static int appOpens() {
        return Collections.frequency(impressions(), "APPOPEN");
    }

    @Test
    public void skippedOnceAfterTheStoreAndInAMatchOnAnAdOrBought() throws Exception {
        FirebaseRemoteConfig.setRemoteValue("ShowAppOpen", "1");
        newProcess();
        idle();
        start();
        // No app-open ad on the first start, only on a return.
        assertEquals(0, appOpens());
        // After the store flow ends, the next return is skipped once and the one after shows an
        // ad.
        GameBridge.onBuyEnd();
        leaveAndReturn();
        assertEquals(0, appOpens());
        leaveAndReturn();
        assertEquals(1, appOpens());
        // During a match a return shows no app-open ad.
        activity.isMPNow = true;
        leaveAndReturn();
        activity.isMPNow = false;
        Field listener = AdsHelperBase.class.getDeclaredField("maxRewardedAdListener");
        listener.setAccessible(true);
        MaxRewardedAdListener rewarded = (MaxRewardedAdListener) listener.get(activity.adsHelper);
        // A return while a rewarded ad is displayed shows nothing, and hiding it clears
        // isRewardedShow.
        rewarded.onAdDisplayed(null);
        leaveAndReturn();
        rewarded.onAdHidden(null);
        assertFalse(MainActivity.isRewardedShow);
        // A purchase result also skips the next return, so the count stays at 1 through all these
        // returns.
        activity.BuyResult(0, "{}", "signature", false);
        leaveAndReturn();
        assertEquals(1, appOpens());
    }

    @Test
    public void offUnlessShowAppOpenIsOneAndNoAdReadyStartsALoad() throws Exception {
        AppLovinSdk.failAdUnit(APP_OPEN, 204);
        newProcess();
        start();
        leaveAndReturn();
        assertEquals(1, AppLovinSdk.loadCount(APP_OPEN));
        set(FirebaseSettinsItem.ShowAppOpen, "curValue", "1");
        leaveAndReturn();
        assertEquals(2, AppLovinSdk.loadCount(APP_OPEN));
    }
}
