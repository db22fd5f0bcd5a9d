/*
 * Hosts the Cocos2d-x game and wires the Android services around it. onCreate builds a frame
 * layout with a bottom banner slot and a centred progress spinner, then starts Firebase and the
 * ads helper, whose ad loads wait for the AppLovin SDK's initialisation callback. It goes on to
 * start billing, Facebook, the tournament helper, notification alarms and a connectivity receiver.
 * The static mainActivity field lets the static methods (revenue logging, notification checks, the
 * picture callback) reach the live instance, and each of them returns early when it is null. The
 * native methods carry results into the C++ game, and spinner and keep-screen-on changes are
 * posted to the UI thread.
 */
package com.galsatix.sudoku;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.applovin.mediation.MaxAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.galsatix.sudoku.ads.AdsHelperBase;
import com.galsatix.sudoku.ads.AdsHolderInterface;
import com.galsatix.sudoku.billing.BillingHelper;
import com.galsatix.tournaments_sfs.MultiplayerHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.games.Player;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onecmobile.sudoku.R;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The game's activity: starts the engine, then the ads, billing, Facebook, Firebase, tournament,
 * notification and network parts, and hosts the banner view for the ads helper.
 */
public class MainActivity extends Cocos2dxActivity implements AdsHolderInterface {
    private static final String TAG = "main";

    /** The game writes the day of its last daily game (yyyyMMdd) here, in the engine's preferences. */
    public static final String PREFS_GAME = "Cocos2dxPrefsFile";
    /**
     * isTodayDailyExist reads this key as an int in yyyyMMdd form; a missing key reads as 0, which
     * never equals a real date.
     */
    public static final String PREF_LAST_DAILY_DAY = "lastDailyDay";
    /**
     * Billing preferences file; its PREF_IS_BUY flag is set by BuyResult, removed by onNonBuys and
     * read by isBuy.
     */
    private static final String PREFS_BILLING = "billing";
    private static final String PREF_IS_BUY = "isBuy";

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at the instance being
     * destroyed, so a newer activity created before the old one's onDestroy keeps its reference.
     */
    public static MainActivity mainActivity;
    /**
     * Becomes true inside the AppLovin initialisation callback, at the moment the first ad loads
     * are requested.
     */
    public static boolean isAdsInited = false;
    public static boolean isRewardedShow = false;

    /** Banner ad units, read three at a time from the current rating (AdsNHelper). */
    public static List<String> BannerList = Arrays.asList(
            "YOUR_BANNER_ID_1", "YOUR_BANNER_ID_2", "YOUR_BANNER_ID_3", "YOUR_BANNER_ID_4",
            "YOUR_BANNER_ID_5", "YOUR_BANNER_ID_6", "YOUR_BANNER_ID_7", "YOUR_BANNER_ID_8",
            "YOUR_BANNER_ID_9", "YOUR_BANNER_ID_10");
    /** Native ad units for the vertical banner in landscape. */
    public static List<String> NativeBannerList = Arrays.asList(
            "YOUR_NATIVE_ID_1", "YOUR_NATIVE_ID_2", "YOUR_NATIVE_ID_3", "YOUR_NATIVE_ID_4",
            "YOUR_NATIVE_ID_5", "YOUR_NATIVE_ID_6", "YOUR_NATIVE_ID_7", "YOUR_NATIVE_ID_8",
            "YOUR_NATIVE_ID_9", "YOUR_NATIVE_ID_10", "YOUR_NATIVE_ID_11", "YOUR_NATIVE_ID_12");

    public FirebaseAnalytics mFirebaseAnalytics;
    public boolean isNativeLoaded = false;
    /**
     * Set by onBuyEnd when the store's purchase screen has sent the app to the background.
     */
    public boolean isSkeepOpenAd = false;
    /**
     * Set as soon as startWaiting is called; cleared only by stopWaiting(true), not by the
     * one-argument-free stopWaiting.
     */
    public boolean isMPNow = false;
    public boolean gamePlayIsAuthenticated = false;
    public Player gamePlayPlayer;

    public AdsHelperBase adsHelper;
    public FacebookHelper facebookHelper;
    public MultiplayerHelper multiplayerHelper;
    private NetworkReceiver networkReceiver;
    private FrameLayout mainLayout;
    private FrameLayout bannerLayout;
    private ProgressBar waitingView;
    /**
     * One-shot flag: set by nativeSelfImageLoadedS, read and cleared by isNeedUpdateImage.
     */
    private boolean needUpdateImage = false;

    public static MainActivity getActivity() {
        return mainActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isNativeLoaded = true;
        mainActivity = this;

        mainLayout = new FrameLayout(this);
        bannerLayout = new FrameLayout(this);
        // The banner slot spans the full width at the bottom with wrap-content height;
        // ReCreateAdView refills it with each new banner view.
        mainLayout.addView(bannerLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        waitingView = new ProgressBar(this);
        // Hidden until startWaiting shows it, and centred above the other children because it is
        // added after the banner slot.
        waitingView.setVisibility(View.GONE);
        mainLayout.addView(waitingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(mainLayout);

        FirebaseHelper.init(this);
        // logRevenue and logEventParam dereference mFirebaseAnalytics through mainActivity, so it
        // is set early in onCreate, before any ad can report revenue.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        FirebaseHelper.initRemoteConfig(this);

        // On a newly created instance the adsHelper field is still null when it is passed here.
        adsHelper = AdsHelperBase.createAdsHelper(this, adsHelper);
        AppLovinSdk.getInstance(this).setMediationProvider("max");
        // All ad loading is deferred to this callback, so interstitials, rewarded ads and the
        // banner request start only once the SDK is initialised.
        AppLovinSdk.getInstance(this).initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                isAdsInited = true;
                adsHelper.onStartInputView(MainActivity.this);
                adsHelper.callRequest(MainActivity.this, createAdRequest());
                adsHelper.loadInterstitial();
                adsHelper.loadAppLovinRewarded();
                // The MREC is added only when the remote setting's "show" is true. "down" defaults
                // to true, which puts it at the bottom, while false puts it at the top; its
                // 300×250 dp size is converted to pixels for the layout params.
                if (FirebaseSettinsItem.ShowMrecBanner.getJsonValueBoolean(MainActivity.this, "show", false)) {
                    boolean down = FirebaseSettinsItem.ShowMrecBanner.getJsonValueBoolean(MainActivity.this, "down", true);
                    mainLayout.addView(adsHelper.createMRecAd(MainActivity.this), new FrameLayout.LayoutParams(
                            AppLovinSdkUtils.dpToPx(MainActivity.this, 300), AppLovinSdkUtils.dpToPx(MainActivity.this, 250),
                            (down ? Gravity.BOTTOM : Gravity.TOP) | Gravity.CENTER_HORIZONTAL));
                }
            }
        });

        new BillingHelper().init(this);
        facebookHelper = new FacebookHelper();
        facebookHelper.onCreate(this);
        multiplayerHelper = new MultiplayerHelper(this);
        // Notification alarms are started on every activity creation; the game can later change
        // them through setNotifyAlarmSequence and the cancel methods.
        NotifyAlarmManager.startNotifyAlarm(this);

        networkReceiver = new NetworkReceiver();
        // Connectivity broadcasts arrive at NetworkReceiver until onDestroy unregisters it.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onResume() {
        super.onResume();
        BillingHelper.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result goes to both Facebook and billing, so either can pick out the request codes
        // it handles.
        facebookHelper.onActivityResult(requestCode, resultCode, data);
        BillingHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            // Nulled after unregistering so a repeated onDestroy does not unregister the same
            // receiver twice.
            networkReceiver = null;
        }
        // The tournament helper is torn down only while its zone is still connected.
        if (multiplayerHelper != null && MultiplayerHelper.tournamentZone.isConnected()) {
            multiplayerHelper.onDestroy();
        }
        if (mainActivity == this) {
            mainActivity = null;
        }
        // super.onDestroy runs last, after the receiver and the static reference have been
        // released.
        super.onDestroy();
    }

    // the game's side (C++)

    public static native void cppRewardedVideoVerified(boolean verified);
    /**
     * These are implemented in the game's native library; calling one before that library is
     * loaded throws UnsatisfiedLinkError.
     */
    public static native void cppInterstitialAdLoaded(boolean loaded);
    public static native void cppNetworkConnected(boolean connected);
    public static native void cppGamePlayIsLoggedIn(String name);
    public static native boolean cppBuyResult(int index, int number, String json, String signature);
    public static native void nativeMultiplayerNeedsUpdate();
    public static native void nativeSetMultiplayerGameState(int state);
    public static native void nativeUserJson(String json);
    public static native void nativeStartMultiplayerGame(String json);
    public static native void nativeLeaderboardJson(String json);
    public static native void nativeOnPreviousTournamentJson(String json);
    public static native void nativeSelfImageLoaded();
    public static native void nativeOnDeleteAccount(boolean deleted);

    // ads

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean showVertBanner() {
        // Only the exact string "1" turns the vertical banner on; any other value, or no activity
        // at all, gives false.
        return mainActivity != null && "1".equals(FirebaseSettinsItem.ShowVertBanner.getValue(mainActivity));
    }

    public static AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    public AdSize getAdaptiveAdSize() {
        DisplayMetrics displayMetrics = getDisplayMetrics(this);
        // Converts the width to dp for the adaptive size, e.g. 1080 px at density 2.625 gives 411
        // dp after the int cast.
        int adWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    public void showRewardedVideo() {
        // Readiness is captured before the show call, so the Adjust event is logged only when an
        // ad was available at the moment it was asked for.
        boolean ready = adsHelper.rewardedAdAppLovin != null && adsHelper.rewardedAdAppLovin.isReady();
        adsHelper.showRewardedVideo();
        if (ready) {
            AdjustHelper.showRewardedVideo(this);
        }
    }

    public void showInterstitial() {
        // Same pattern as showRewardedVideo: the check comes before the show, and Adjust hears
        // only about shows that had an ad ready.
        boolean ready = adsHelper.canShowInterstitial();
        adsHelper.showInterstitial(this);
        if (ready) {
            AdjustHelper.showInterstitial(this);
        }
    }

    public static void logPaidEvent(MaxAd ad) {
        // The AppLovin ad's format label and revenue are logged with the currency fixed to USD.
        logRevenue(ad.getFormat().getLabel(), ad.getRevenue(), "USD");
    }

    public static void logPaidEvent(AdValue adValue, String format) {
        // AdMob reports micros, e.g. 1,250,000 micros becomes 1.25 in the reported currency.
        logRevenue(format, adValue.getValueMicros() / 1000000.0, adValue.getCurrencyCode());
    }

    private static void logRevenue(String format, double value, String currency) {
        if (mainActivity == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("ad_format", format);
        params.putDouble(FirebaseAnalytics.Param.VALUE, value);
        params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        // Logged as Firebase's standard AD_IMPRESSION event with format, value and currency;
        // nothing is logged while no activity exists.
        mainActivity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, params);
    }

    public static void logEventParam(String event, String param, String value) {
        if (mainActivity == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString(param, value);
        mainActivity.mFirebaseAnalytics.logEvent(event, params);
    }

    @Override
    public MainActivity getMainActivity() {
        return this;
    }

    @Override
    public boolean isActive() {
        // True only for the instance held in mainActivity and only while it is not finishing, so
        // an old activity still receiving ad callbacks reports itself inactive.
        return mainActivity == this && !isFinishing();
    }

    @Override
    public void ReCreateAdView(View adView) {
        // The slot is emptied first so it never holds more than one banner; the new view comes
        // from adsHelper, and a null result leaves the slot empty.
        bannerLayout.removeAllViews();
        View view = adsHelper.ReCreateAdView(this);
        if (view != null) {
            bannerLayout.addView(view);
        }
    }

    @Override
    public void onAdFailedToLoad2(View adsView, boolean notNetworkError) {
        // The failure goes to the helper with the activity alone; the view and error kind are not
        // passed on.
        adsHelper.onAdFailedToLoad(this);
    }

    @Override
    public void onAdsLoaded(View adsView) {
        // Each banner view shows itself (the Yandex strip only when a show was asked for), so a
        // hidden strip stays hidden.
    }

    @Override
    public void runOnUIThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    // billing

    public static boolean isBuy(Context context) {
        // Reads false both when nothing was ever bought and after onNonBuys removed the flag.
        return context.getSharedPreferences(PREFS_BILLING, MODE_PRIVATE).getBoolean(PREF_IS_BUY, false);
    }

    /**
     * A verified subscription or non-consumable purchase: handed to the game, and recorded when the
     * game accepts it; the game's answer is returned.
     */
    public boolean BuyResult(int index, String json, String signature, boolean subscription) {
        Log.i(TAG, "BuyResult: " + index + ", subscription=" + subscription);
        // This path always passes 0 as the number argument; the game's boolean answer decides
        // whether the purchase is recorded.
        boolean accepted = cppBuyResult(index, 0, json, signature);
        if (accepted) {
            // apply writes the flag asynchronously, and it is written only for purchases the game
            // accepted.
            getSharedPreferences(PREFS_BILLING, MODE_PRIVATE).edit().putBoolean(PREF_IS_BUY, true).apply();
        }
        return accepted;
    }

    public void onNonBuys() {
        // Removing the key gives the same isBuy result as storing false, because of isBuy's false
        // default.
        getSharedPreferences(PREFS_BILLING, MODE_PRIVATE).edit().remove(PREF_IS_BUY).apply();
    }

    /** The store's purchase screen sent the app to the background: skip the app-open ad once. */
    public static void onBuyEnd() {
        if (mainActivity != null) {
            mainActivity.isSkeepOpenAd = true;
        }
    }

    // notifications

    public static String getNotifString(Context context) {
        return context.getString(R.string.notify_daily);
    }

    public static String getNotifStringMult(Context context) {
        return context.getString(R.string.notify_mult);
    }

    public static boolean isTodayDailyExist(Context context) {
        // Today's local date is formatted as yyyyMMdd with Locale.US, so the digits are ASCII and
        // parseInt works whatever the device locale.
        int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
        return context.getSharedPreferences(PREFS_GAME, MODE_PRIVATE).getInt(PREF_LAST_DAILY_DAY, 0) == today;
    }

    public void setNotifyAlarmSequence(String sequence, int icon, int index, int id, String text) {
        // The notification methods pass this activity as the context to NotifyAlarmManager.
        NotifyAlarmManager.setNotifyAlarmSequence(this, sequence, icon, index, id, text);
    }

    public void cancelNotifyAlarm(int id) {
        NotifyAlarmManager.cancelNotifyAlarm(this, id);
    }

    public void cancelAllNotifications() {
        NotifyAlarmManager.cancelAllNotifications(this);
    }

    // Facebook and tournaments

    public void reInitTournament() {
        // Logs the tournament account out and connects it again.
        multiplayerHelper.logoutAndReconnect();
    }

    public String getOldAccountId() {
        return facebookHelper.getFacebookId();
    }

    public String getOldAccountName() {
        return facebookHelper.getName();
    }

    /** Called off the GL thread once the player's picture is saved. */
    public static void nativeSelfImageLoadedS() {
        // The static field is read once so the null check and the uses below refer to the same
        // instance.
        final MainActivity activity = mainActivity;
        if (activity == null) {
            return;
        }
        // Set before the native call is posted, so the flag is already true when the game,
        // notified on the GL thread, asks isNeedUpdateImage.
        activity.needUpdateImage = true;
        // The game's C++ side runs on the GL thread, so the callback is queued there rather than
        // called directly.
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeSelfImageLoaded();
            }
        });
    }

    /** True once after a new picture was saved, so the tournament account uploads it. */
    public boolean isNeedUpdateImage() {
        // Read-and-clear: a second call returns false until another picture is saved.
        boolean result = needUpdateImage;
        needUpdateImage = false;
        return result;
    }

    public void startWaiting() {
        // isMPNow changes at once on the caller's thread, while the view and window changes wait
        // for the UI thread.
        isMPNow = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waitingView.setVisibility(View.VISIBLE);
                // Keeps the screen awake for the length of the match; only stopKeepingScreenOn
                // clears this flag.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    public void stopWaiting() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only hides the spinner; the screen stays on and isMPNow stays set.
                waitingView.setVisibility(View.GONE);
            }
        });
    }

    public void stopWaiting(boolean endMatch) {
        stopWaiting();
        // Only the end of a match clears isMPNow and lets the screen turn off again.
        if (endMatch) {
            isMPNow = false;
            stopKeepingScreenOn();
        }
    }

    public void stopKeepingScreenOn() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }
}
