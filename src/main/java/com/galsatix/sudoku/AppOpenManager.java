/*
 * Manages an AppLovin MAX app-open ad for the whole process. The constructor registers this object
 * as a process lifecycle observer, wires the revenue and ad listeners, and requests the first ad.
 * Each time the app comes to the foreground, onStart shows a loaded ad if a series of SDK,
 * remote-config and MainActivity gates pass, and otherwise requests a load. The ad callbacks keep
 * an ad queued: a hidden ad or one that fails to display triggers a new load, and a successful
 * load records loadTime for the four-hour freshness check.
 */
package com.galsatix.sudoku;

import android.app.Activity;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.sdk.AppLovinSdk;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, MaxAdListener {

  private static final String LOG_TAG = "main AppOpenManager";

  private static boolean isShowingAd = false;

  private final MaxAppOpenAd appOpenAd;
  private Activity currentActivity;

  private final AppApplication myApplication;

  /**
   * Epoch milliseconds of the last successful load. It stays 0 until the first load, so the
   * freshness check fails before then because the difference is the full current epoch time.
   */
  private long loadTime = 0;

  private int loadOrientation = -1;

  /** Constructor. */
  public AppOpenManager(AppApplication myApplication) {
    this.myApplication = myApplication;
    // The process lifecycle owner fires ON_START when the app as a whole enters the foreground,
    // not once per activity.
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

    appOpenAd = new MaxAppOpenAd("YOUR_APPLOVIN_AD_UNIT_ID", myApplication);
    appOpenAd.setRevenueListener(maxAdRevenueListener);
    appOpenAd.setListener(this);

    appOpenAd.loadAd();
  }

  /**
   * Forwards every paid impression of this ad to MainActivity.logPaidEvent.
   */
  MaxAdRevenueListener maxAdRevenueListener = new MaxAdRevenueListener() {
    @Override
    public void onAdRevenuePaid(MaxAd ad) {
      MainActivity.logPaidEvent(ad);
    }
  };

  public void stop() {
    currentActivity = null;
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onStart() {
    showAdIfReady();
    Log.d(LOG_TAG, "onStart");
  }

  /** Checks whether the ad was loaded less than the given number of hours ago. */
  private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
    // For example, an ad loaded three hours ago gives 10,800,000 ms, which is below 4 × 3,600,000
    // = 14,400,000, so the result is true.
    long dateDifference = (new Date()).getTime() - this.loadTime;
    long numMilliSecondsPerHour = 3600000;
    return (dateDifference < (numMilliSecondsPerHour * numHours));
  }

  public boolean isAdAvailable() {
    // Availability depends only on load age, not on appOpenAd.isReady().
    return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
  }

  public void fetchAd() {
    // Have unused ad, no need to fetch another.
    if (isAdAvailable()) {
      return;
    }

    appOpenAd.loadAd();
  }

  /** Shows the ad if it is ready, otherwise starts loading one. */
  private void showAdIfReady() {
    if (appOpenAd == null) {
      return;
    }
    // No ad is shown or loaded until the AppLovin SDK reports that it is initialized.
    if (!AppLovinSdk.getInstance(myApplication).isInitialized()){
      return;
    }
// remote config
    String appOpen = FirebaseSettinsItem.ShowAppOpen.getValue(myApplication);
    // A remote value of "0" disables app-open ads. Because ShowAppOpen defaults to "0", they stay
    // off until remote config supplies another value.
    if(appOpen.equals("0")){
      return;
    }

    try {
      MainActivity activity = MainActivity.getActivity();
      // Nothing happens unless MainActivity exists, its ads and native side are ready, and a
      // rewarded ad is not showing.
      if(activity == null || !MainActivity.isAdsInited || !activity.isNativeLoaded || MainActivity.isRewardedShow)
        return;

      // This is a one-shot skip flag: it is cleared here, so it suppresses only the next
      // foreground event.
      if(activity.isSkeepOpenAd){
        activity.isSkeepOpenAd = false;
        Log.w("main", "sceep AppOpen, isSkeepOpenAd=true");
        return;
      }
      if (MainActivity.isBuy(activity) || activity.isMPNow)
        return;

      // If no ad is ready, a load is started so that a later foreground event can show one.
      if(appOpenAd.isReady())
        appOpenAd.showAd();
      else
        appOpenAd.loadAd();
    } catch (Exception e) {
      // Any exception from the gates or the SDK is only logged, so the lifecycle callback does not
      // propagate it.
      Log.e("main", "showAdIfAvailable failed", e);
    }
  }

  /**
   * Stamps the load time so that isAdAvailable can measure the ad's age.
   */
  @Override
  public void onAdLoaded(MaxAd ad) {
    // Appopen ad is ready to be shown.
    // appOpenAd.isReady() is now true
    loadTime = (new Date()).getTime();
  }

  /**
   * A display failure triggers a fresh load.
   */
  @Override
  public void onAdDisplayFailed(MaxAd ad, MaxError error) {
    appOpenAd.loadAd();
  }

  @Override
  public void onAdDisplayed(MaxAd ad) {

  }

  /**
   * After the ad is dismissed, a new one is loaded so it can be ready for the next foreground
   * event.
   */
  @Override
  public void onAdHidden(MaxAd ad) {
    appOpenAd.loadAd();
  }

  @Override
  public void onAdClicked(MaxAd ad) {

  }

  /**
   * A load failure neither retries nor changes loadTime.
   */
  @Override
  public void onAdLoadFailed(String adUnitId, MaxError error) {

  }

}
