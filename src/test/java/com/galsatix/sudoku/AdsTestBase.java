package com.galsatix.sudoku;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.*;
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
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** Resets the ad stand-ins, remote settings and the statics the ads code keeps (same sandbox). */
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
        MainActivity.isRewardedShow = false;
    }

    protected static void set(Object target, String name, Object value) throws Exception {
        boolean isStatic = target instanceof Class;
        Field field = (isStatic ? (Class<?>) target : target.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        field.set(isStatic ? null : target, value);
    }

    /** A new process: empty process lifecycle, app created again, startup provider rerun. */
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.restart().resume();
        idle();
    }

    /** Waits (real time, up to 10 s) for what timers hand to the main looper. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** The ad format of each revenue event so far. */
    protected static List<String> impressions() {
        return FirebaseAnalytics.EVENTS.stream().filter(e -> e.name.equals("ad_impression"))
                .map(e -> e.params.getString("ad_format")).collect(Collectors.toList());
    }
}
