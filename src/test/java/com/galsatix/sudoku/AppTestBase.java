package com.galsatix.sudoku;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import com.adjust.sdk.Adjust;
import com.amazon.device.ads.DTBAdRequest;
import com.android.billingclient.api.BillingClient;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.FacebookSdk;
import com.galsatix.sudoku.ads.AdsHelperBase;
import com.galsatix.sudoku.ads.AdsNHelper;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.yandex.mobile.ads.nativeads.NativeAdLoader;
import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import sfs2x.client.TournamentServer;

/**
 * Starts the program as Android does (the manifest's startup provider, then MainActivity through
 * create, start and resume) and clears what the game received before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /** Each test is a fresh install in a new process: stand-ins and the statics the app keeps reset. */
    @Before
    public void freshInstall() throws Exception {
        ShadowNativeGame.CALLS.clear();
        // The game accepts purchases unless a test sets this to false.
        ShadowNativeGame.BUY_ACCEPTED = true;
        AppLovinSdk.resetStandIn();
        MobileAds.resetStandIn();
        DTBAdRequest.resetStandIn();
        NativeAdLoader.resetStandIn();
        BillingClient.reset();
        FacebookSdk.reset();
        TournamentServer.reset();
        Adjust.reset();
        FirebaseAnalytics.reset();
        FirebaseCrashlytics.reset();
        FirebaseRemoteConfig.reset();
        newProcessStatics();
    }

    /** What a new process starts without: the values the app keeps in statics. */
    protected static void newProcessStatics() throws Exception {
        for (FirebaseSettinsItem item : FirebaseSettinsItem.allItems) {
            // Clearing all three cached forms makes each setting read its remote value again.
            for (String cache : new String[]{"curValue", "curValueLong", "curValueBoolean"}) {
                set(item, cache, null);
            }
        }
        set(AdjustHelper.class, "RewardedVideoCount", -1);
        set(AdjustHelper.class, "LevelCompletionCount", -1);
        set(AdsNHelper.class, "lastCall", 0L);
        set(AdsHelperBase.class, "currentInterstitialLevel", 0);
        MainActivity.isRewardedShow = false;
    }

    protected static void set(Object target, String name, Object value) throws Exception {
        boolean isStatic = target instanceof Class;
        // A Class target means a static field. Otherwise it is a field declared in the object's
        // own class, since getDeclaredField does not search superclasses.
        Field field = (isStatic ? (Class<?>) target : target.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        field.set(isStatic ? null : target, value);
    }

    protected MainActivity start() {
        // An installed app is signed; Robolectric's package has no signature until the host gives one.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082")};
        // The startup provider runs before the activity, as in a real launch, so the initializers
        // are done before onCreate.
        Robolectric.setupContentProvider(InitializationProvider.class);
        // setup drives create, start, postCreate, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (real time, up to 10 s) until done holds, letting the main looper run. */
    protected static void until(BooleanSupplier done) throws InterruptedException {
        // This allows 1000 rounds of a 10 ms sleep. The final assert checks once more, so a
        // condition met in the last round still passes.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("timed out; game got " + ShadowNativeGame.CALLS, done.getAsBoolean());
    }

    @After
    public void stopActivity() {
        // Null when the test never started. It is set to null so a second call, such as the one
        // from AdjustHelperTest mid-test, does nothing.
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }
}
