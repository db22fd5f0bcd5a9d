package com.galsatix.sudoku;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;

import com.adjust.sdk.Adjust;
import com.amazon.device.ads.DTBAdRequest;
import com.applovin.sdk.AppLovinSdk;
import com.galsatix.sudoku.ads.AdsHelperBase;
import com.galsatix.sudoku.ads.AdsNHelper;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.yandex.mobile.ads.nativeads.NativeAdLoader;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Ad tests start from a fresh state: the stand-ins, the remote settings and the statics the ads
 * code keeps between runs (same sandbox) are reset before each test.
 */
public abstract class AdsTestBase extends AppTestBase {
    @Before
    public void resetAds() throws Exception {
        AppLovinSdk.resetStandIn();
        MobileAds.resetStandIn();
        DTBAdRequest.resetStandIn();
        NativeAdLoader.resetStandIn();
        Adjust.reset();
        FirebaseAnalytics.reset();
        FirebaseRemoteConfig.reset();
        for (FirebaseSettinsItem item : FirebaseSettinsItem.allItems) {
            for (String cache : new String[]{"curValue", "curValueLong", "curValueBoolean"}) {
                set(item, cache, null);
            }
        }
        set(AdsNHelper.class, "lastCall", 0L);
        set(AdsHelperBase.class, "currentInterstitialLevel", 0);
        set(AdjustHelper.class, "RewardedVideoCount", -1);
        MainActivity.isAdsInited = false;
        MainActivity.isRewardedShow = false;
    }

    /** Sets a field of an object, or a static field when the target is a class. */
    protected static void set(Object target, String name, Object value) throws ReflectiveOperationException {
        boolean isStatic = target instanceof Class;
        Field field = (isStatic ? (Class<?>) target : target.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        field.set(isStatic ? null : target, value);
    }

    /**
     * As in a new process: the startup provider runs again in start(), the process lifecycle has
     * seen no activity and has no observers, and the application is created again (so this test's
     * AppOpenManager is the only observer).
     */
    protected static void newProcess() throws Exception {
        set(AppInitializer.class, "sInstance", null);
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        set(owner, "registry", new LifecycleRegistry(owner));
        set(owner, "startedCounter", 0);
        set(owner, "resumedCounter", 0);
        set(owner, "pauseSent", true);
        set(owner, "stopSent", true);
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** The app goes to the background (long enough for the process to stop) and comes back. */
    protected void leaveAndReturn() {
        controller.pause().stop();
        idleFor(1000);
        controller.start().resume();
        idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The ad format of each ad_impression (revenue) event logged so far. */
    protected static List<String> impressions() {
        List<String> formats = new ArrayList<>();
        for (FirebaseAnalytics.Logged event : FirebaseAnalytics.EVENTS) {
            if (event.name.equals(FirebaseAnalytics.Event.AD_IMPRESSION)) {
                formats.add(event.params.getString("ad_format"));
            }
        }
        return formats;
    }
}
