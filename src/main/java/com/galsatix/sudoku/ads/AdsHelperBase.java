/*
 * Base ad helper that owns the AppLovin MAX interstitial, rewarded and MREC ads, together with the
 * listeners that report their outcomes to the game through MainActivity's static callbacks and to
 * the AdsHolderInterface. Interstitials walk an ordered list of ad unit ids, moving to the next id
 * after a load failure and returning to the first after a display. The first load of each new
 * interstitial object may fetch an Amazon bid first when a remote setting is "1". Rewarded loads
 * retry with exponential backoff. adsHolder must be set, through createAdsHelper or createAdsView,
 * before any load, because each loader reads its activity. Banner-view hooks are mostly empty here
 * for subclasses to override.
 */
package com.galsatix.sudoku.ads;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.amazon.aps.ads.model.ApsAdNetwork;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.galsatix.sudoku.AppOpenManager;
import com.galsatix.sudoku.FirebaseSettinsItem;
import com.galsatix.sudoku.MainActivity;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class AdsHelperBase implements AdsInterface {
    public static String APPLOVIN_AMAZON_APP_KEY = "YOUR_AMAZON_APP_KEY";


    public static final String APPLOVIN_APP_OPEN = "YOUR_APP_OPEN_AD_UNIT_ID";


    protected static final String TAG = "main_";

    public MaxInterstitialAd interstitialAdAppLovin;
    public MaxRewardedAd rewardedAdAppLovin;
    public MaxAd maxAd;

    private final String APPLOVIN_REV = "YOUR_REWARDED_AD_UNIT_ID";

    protected final String APPLOVIN_BANNER_S1 = "YOUR_BANNER_AD_UNIT_ID_1";
    protected final String APPLOVIN_BANNER_S2 = "YOUR_BANNER_AD_UNIT_ID_2";
    protected final String APPLOVIN_BANNER_S3 = "YOUR_BANNER_AD_UNIT_ID_3";

    protected final String APPLOVIN_BANNER_AMAZON_UUID = "YOUR_AMAZON_BANNER_SLOT_UUID";
    protected final String APPLOVIN_INTER_AMAZON_UUID = "YOUR_AMAZON_INTERSTITIAL_SLOT_UUID";


    /**
     * Boxed so that null can mean onStartInputView has not run yet. The first call sets it to
     * true, and nothing in this class changes it afterwards.
     */
    private Boolean IsAdsLoaded = null;

    public AdsHolderInterface adsHolder;

    /**
     * Static fields, so they are shared by every helper instance; nothing in this class assigns
     * them.
     */
    public static AppOpenManager appOpenManager;
    public static AppOpenAdmob appOpenAdmob;

    public MaxAdView adViewMrec;
    /**
     * Written only by adViewAdListener callbacks and reset to false by createMRecAd, so it tracks
     * the most recently created MREC view.
     */
    public boolean isMrecLoaded = false;

    public AdsType getAdsType() {
        return AdsType.Support6;
    }

    @Override
    public void onFinishInputView(Context ctx) {
    }

    public void callRequest(AdsHolderInterface holder, AdRequest adRequest) {
    }

    @Override
    public void onStartInputView(Context context) {
        if (IsAdsLoaded == null) {
            IsAdsLoaded = true;
        }
    }

    public void onAdsLoaded(Context ctx) {
    }

    public boolean onAdFailedToLoad(AdsHolderInterface holder) {
        return false;
    }

    public View createAdsView(AdsHolderInterface holder) {
        // Records the holder so that listeners and loaders can reach the activity. The base class
        // builds no view and returns null.
        adsHolder = holder;
        return null;
    }

    /**
     * Delegates to createAdsView after setting the holder, so any subclass override of
     * createAdsView also runs on re-creation.
     */
    public View ReCreateAdView(AdsHolderInterface holder) {
        adsHolder = holder;
        return createAdsView(holder);
    }

    public View getAdsView() {
        return null;
    }

    public void freeView() {
    }


    public static AdsHelperBase createAdsHelper(MainActivity adsHolder, AdsHelperBase prev) {
        // prev is ignored; every call builds a fresh Ads6Helper from the activity's current
        // orientation.
        AdsHelperBase adsHelper = new Ads6Helper(adsHolder, adsHolder.isLandscape());
        adsHelper.adsHolder = adsHolder;
        return adsHelper;
    }

    /**
     * The list order is the fallback order. currentInterstitialLevel indexes into it, stays
     * between 0 and size-1, and is static, so all helper instances share one position.
     */
    private static List<String> InterstitialIds = Arrays.asList("YOUR_INTERSTITIAL_AD_UNIT_ID_1", "YOUR_INTERSTITIAL_AD_UNIT_ID_2", "YOUR_INTERSTITIAL_AD_UNIT_ID_3");
    private static int currentInterstitialLevel = 0;
    /**
     * retryAttemptRewarded counts consecutive rewarded load failures and sets the backoff delay.
     */
    private int retryAttemptInterstitial, retryAttemptRewarded;
    /**
     * True while the current interstitial object may still make its one Amazon bid request.
     */
    private boolean isFirstLoadInter = true;


    public void showInterstitial(MainActivity activity) {
        // When no ad is ready, a load is started instead, so a later call can show it.
        if (interstitialAdAppLovin != null && interstitialAdAppLovin.isReady()) {
            interstitialAdAppLovin.showAd();
            return;
        }

        loadInterstitial();
    }

    public boolean canShowInterstitial() {
        return interstitialAdAppLovin != null && interstitialAdAppLovin.isReady();
    }

    public void resetInterstitial() {
        // Destroying first forces loadInterstitial to build a new object for the current level's
        // id, which also re-enables the Amazon bid.
        if (interstitialAdAppLovin != null) {
            interstitialAdAppLovin.destroy();
            interstitialAdAppLovin = null;
        }

        loadInterstitial();
    }

    public void resetVideo() {
        if (rewardedAdAppLovin != null) {
            // Does nothing if no rewarded ad was created yet. Otherwise the reference is cleared
            // so that loadAppLovinRewarded fetches it again and reattaches both listeners.
            rewardedAdAppLovin = null;

            loadAppLovinRewarded();
        }

    }

    public void loadInterstitial() {
        String adId = InterstitialIds.get(currentInterstitialLevel);
        // After a fallback changes the level, the existing object still belongs to the old unit,
        // so it is destroyed and replaced. For example, a failure at level 0 moves to level 1, and
        // the object for the first id gives way to one for "..._2".
        if (interstitialAdAppLovin != null && !adId.equals(interstitialAdAppLovin.getAdUnitId())) {
            interstitialAdAppLovin.destroy();
            interstitialAdAppLovin = null;
        }
        if (interstitialAdAppLovin == null) {
            // A new object gets a new chance at the Amazon bid.
            isFirstLoadInter = true;
            interstitialAdAppLovin = new MaxInterstitialAd(adId, adsHolder.getMainActivity());
            interstitialAdAppLovin.setListener(maxInterstitialListener);
            interstitialAdAppLovin.setRevenueListener(maxAdRevenueListener);
        }
        // An ad that is already ready is left alone, so repeated calls do not request again.
        if (!interstitialAdAppLovin.isReady()) {
            // On the first load, request an Amazon bid and pass it to MAX before loading
            if (isFirstLoadInter && FirebaseSettinsItem.UseAmazonAds.getValue(adsHolder.getMainActivity()).equals("1")) {
                // Cleared before the request so that only one bid is made per object. Both
                // outcomes still load MAX, passing either the error or the response as a local
                // extra parameter.
                isFirstLoadInter = false;
                DTBAdRequest loader = new DTBAdRequest(adsHolder.getMainActivity(), new DTBAdNetworkInfo(ApsAdNetwork.MAX));
                loader.setSizes(new DTBAdSize.DTBInterstitialAdSize(APPLOVIN_INTER_AMAZON_UUID));
                loader.loadAd(new DTBAdCallback() {
                    public void onFailure(AdError adError) {
                        Log.e(TAG + "AdError", "Oops interstitial ad load has failed: " + adError.getMessage());
                        interstitialAdAppLovin.setLocalExtraParameter("amazon_ad_error", adError);
                        interstitialAdAppLovin.loadAd();
                    }

                    public void onSuccess(DTBAdResponse dtbAdResponse) {
                        interstitialAdAppLovin.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                        interstitialAdAppLovin.loadAd();
                    }
                });
            } else {
                interstitialAdAppLovin.loadAd();
            }
        }
    }

    public void loadAppLovinRewarded() {
        if (rewardedAdAppLovin == null) {
            rewardedAdAppLovin = MaxRewardedAd.getInstance(APPLOVIN_REV, adsHolder.getMainActivity());
            rewardedAdAppLovin.setListener(maxRewardedAdListener);
            rewardedAdAppLovin.setRevenueListener(maxAdRevenueListener);
        }

        if (!rewardedAdAppLovin.isReady()) {
            rewardedAdAppLovin.loadAd();
        }
    }

    public void showRewardedVideo() {
        // When no ad is ready, the game is told at once that there is no reward, and a load starts
        // for next time.
        if (rewardedAdAppLovin != null && rewardedAdAppLovin.isReady()) {
            rewardedAdAppLovin.showAd();
        } else {
            MainActivity.cppRewardedVideoVerified(false);
            loadAppLovinRewarded();
        }
    }


    /**
     * Google ads listener. Both callbacks return early when there is no holder or it is inactive.
     * Otherwise the load is reported to this helper first and then to the holder, along with the
     * current view.
     */
    protected AdListener adListener = new AdListener() {

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (adsHolder == null || !adsHolder.isActive()) {
                return;
            }
            onAdsLoaded(adsHolder.getMainActivity());
            adsHolder.onAdsLoaded(getAdsView());
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            super.onAdFailedToLoad(adError);
            int errorCode = adError.getCode();
            if (adsHolder == null || !adsHolder.isActive()) {
                Log.i(TAG, "onAdFailedToLoad out");
                return;
            }
            // The flag is false only for a network error, so the holder can tell network failures
            // apart from other load failures.
            adsHolder.onAdFailedToLoad2(getAdsView(), errorCode != AdRequest.ERROR_CODE_NETWORK_ERROR);

        }

    };

    /**
     * Used only for the MREC view. It just keeps isMrecLoaded up to date.
     */
    private MaxAdViewAdListener adViewAdListener = new MaxAdViewAdListener() {
        @Override
        public void onAdExpanded(final MaxAd ad) {
        }

        @Override
        public void onAdCollapsed(final MaxAd ad) {
        }

        @Override
        public void onAdLoaded(final MaxAd ad) {
            Log.i("main_MREC", "onAdLoaded");
            isMrecLoaded = true;
        }

        @Override
        public void onAdDisplayed(final MaxAd ad) {
        }

        @Override
        public void onAdHidden(final MaxAd ad) {
        }

        @Override
        public void onAdClicked(final MaxAd ad) {
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            Log.i("main_MREC", "onAdLoadFailed: " + error);
            isMrecLoaded = false;
        }

        @Override
        public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
        }
    };

    /**
     * Listener for MAX ad views, which subclasses attach. On load it keeps the MaxAd, then
     * notifies this helper and the holder, but only while the holder is active.
     */
    protected MaxAdViewAdListener maxAdViewAdListener = new MaxAdViewAdListener() {
        @Override
        public void onAdExpanded(final MaxAd ad) {
            Log.i("main__AppLovin", "onAdExpanded");
        }

        @Override
        public void onAdCollapsed(final MaxAd ad) {
            Log.i("main__AppLovin", "onAdCollapsed");
        }

        @Override
        public void onAdLoaded(final MaxAd maxAd) {

            if (adsHolder == null || !adsHolder.isActive()) {
                Log.i("main__AppLovin", "onAdLoaded return: " + adsHolder);
                return;
            }
            AdsHelperBase.this.maxAd = maxAd;
            onAdsLoaded(adsHolder.getMainActivity());
            adsHolder.onAdsLoaded(getAdsView());
        }

        @Override
        public void onAdDisplayed(final MaxAd ad) {
            Log.i("main__AppLovin", "onAdDisplayed");
        }

        @Override
        public void onAdHidden(final MaxAd ad) {
            Log.i("main__AppLovin", "onAdHidden");
        }

        @Override
        public void onAdClicked(final MaxAd ad) {
            Log.i("main__AppLovin", "onAdClicked");
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            Log.i("main__AppLovin", "onAdLoadFailed:" + error.getMessage());
            if (adsHolder == null || !adsHolder.isActive()) {
                Log.i("main", "onAdFailedToLoad out");
                return;
            }

            // The flag passed is false only when the error code is -1000, and true for every other
            // code.
            adsHolder.onAdFailedToLoad2(getAdsView(), error.getCode() != -1000);
        }

        @Override
        public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
            Log.i("main__AppLovin", "onAdDisplayFailed:" + error.getMessage());
        }
    };

    MaxAdRevenueListener maxAdRevenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            // Every paid impression from the interstitial, rewarded and MREC ads is reported
            // through this single listener.
            MainActivity.logPaidEvent(ad);
        }
    };

    MaxAdListener maxInterstitialListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            retryAttemptInterstitial = 0;
            Log.i("main__AppLovin", "Interstitial onAdLoaded");
            // Tells the game that an interstitial can now be shown.
            MainActivity.cppInterstitialAdLoaded(true);
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            Log.i("main__AppLovin", "Interstitial onAdLoadFailed:" + error.getMessage());
            // Fall back to the next interstitial ad unit in the list
            if (error.getCode() != -1000) {
                // Each failure moves one id along and loads again. With three ids, level 0 fails
                // to 1, then 2, and a failure at 2 stops there until something calls
                // loadInterstitial again. Code -1000 never advances.
                if (currentInterstitialLevel < InterstitialIds.size() - 1) {
                    currentInterstitialLevel++;
                    loadInterstitial();
                }
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            Log.i("main__AppLovin", "Interstitial onAdDisplayFailed:" + error.getMessage());
            // The same object is reloaded so that another ad is ready for the next show.
            interstitialAdAppLovin.loadAd();
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            Log.i("main__AppLovin", "Interstitial onAdDisplayed");
            // The same flag is used for both rewarded and interstitial ads, so it is true whenever
            // either full-screen ad is on screen, and onAdHidden clears it.
            MainActivity.isRewardedShow = true;
            // A successful display sends the next load back to the first id in the list.
            currentInterstitialLevel = 0;
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            Log.i("main__AppLovin", "Interstitial onAdDisplayed");
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            Log.i("main__AppLovin", "Interstitial onAdHidden");
            // The game is told an interstitial is available again once this load completes
            // (onAdLoaded).
            interstitialAdAppLovin.loadAd();
            MainActivity.isRewardedShow = false;
        }
    };

    MaxRewardedAdListener maxRewardedAdListener = new MaxRewardedAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            Log.i("main__AppLovin", "Rewarded onAdLoaded");
            // A success resets the backoff, so the next failure waits 2 seconds again.
            retryAttemptRewarded = 0;
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            Log.i("main__AppLovin", "Rewarded onAdLoadFailed:" + error.getMessage());
            retryAttemptRewarded++;
            // Exponential backoff, capped at 64 seconds
            long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttemptRewarded)));
            // The no-argument Handler binds to the calling thread's looper, so this relies on the
            // callback arriving on a looper thread such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rewardedAdAppLovin.loadAd();
                }
            }, delayMillis);
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            Log.i("main__AppLovin", "Rewarded onAdDisplayFailed:" + error.getMessage());
            // No reward will come, so the game is not left waiting for one.
            MainActivity.cppRewardedVideoVerified(false);
            rewardedAdAppLovin.loadAd();
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            Log.i("main__AppLovin", "Rewarded onAdDisplayed");
            MainActivity.isRewardedShow = true;
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            Log.i("main__AppLovin", "Rewarded onAdClicked");
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            Log.i("main__AppLovin", "Rewarded onAdHidden");

            // A new ad is loaded as soon as this one closes, so the next request is more likely to
            // find one ready.
            rewardedAdAppLovin.loadAd();
            MainActivity.isRewardedShow = false;
        }

        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {
            Log.i("main__AppLovin", "Rewarded onUserRewarded");
            final MainActivity activity = MainActivity.getActivity();
            // Without an activity there is no GL thread to post to, so the reward is dropped.
            if (activity == null) {
                return;
            }

            // A granted reward reaches the game on the GL thread. The false results elsewhere in
            // this class are reported directly on whichever thread is running.
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.cppRewardedVideoVerified(true);
                }
            });
        }
    };

    public View createMRecAd(MainActivity activity) {
        // Each call replaces adViewMrec and starts loading immediately. The caller must add the
        // returned view to a layout, and isMrecLoaded stays false until its listener reports a
        // load.
        adViewMrec = new MaxAdView("YOUR_MREC_AD_UNIT_ID", MaxAdFormat.MREC, activity);
        Log.i("main__MREC", "adViewMrec create");
        adViewMrec.setListener(adViewAdListener);
        adViewMrec.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        adViewMrec.setRevenueListener(maxAdRevenueListener);

        isMrecLoaded = false;

        adViewMrec.loadAd();
        return adViewMrec;
    }

}
