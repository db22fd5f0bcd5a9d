/*
 * Loads one bottom ad slot from a three-entry fallback chain. The chain is either three AdMob
 * units picked from a rated list (plain banners, or native ads in landscape) or three AppLovin MAX
 * units. callRequest builds the chain with initCallBanners and loads its head. Each
 * onAdFailedToLoad takes the next entry through callRequestNew, either at once or on a Timer.
 * onAdsLoaded and chain exhaustion move a persisted rating index that picks where in the list the
 * next chain starts. createAdsView must build a view (via adsHolder.ReCreateAdView) before loadAd,
 * which loads into whichever view field is set; SessionStart lets only the first callback per load
 * act.
 */
package com.galsatix.sudoku.ads;

import android.content.Context;
import android.preference.PreferenceManager;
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
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.galsatix.sudoku.FirebaseSettinsItem;
import com.galsatix.sudoku.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/***
 *
 * banners helper - include native, applovin
 *
 *  tree on start
 *   AdMob (or AdMobNative) -> AdMob -> AdMob
 *   applovin -> applovin -> applovin
 *
 */
public abstract class AdsNHelper extends AdsHelperBase {
    public static final boolean TRACE_ADS = false;

    /**
     * Set right after each loadAd; onAdFailedToLoad subtracts it from the failure time to space
     * retries at least CALL_TIMEOUT apart.
     */
    private long startCall = 0;
    /**
     * True while a load's result is still unhandled. onAdsLoaded and onAdFailedToLoad clear it so
     * a second callback for the same load is ignored; every loadAd path sets it again first.
     */
    private boolean SessionStart = true;
    /**
     * Pending delayed fallback; stopTimer cancels and nulls it before a new one is made, so at
     * most one is pending.
     */
    private Timer callAdsRequest = null;
    /**
     * Pending native refresh. It is cancelled at the start of every loadAd and by stopNativeTimer,
     * so at most one is pending.
     */
    private Timer callNativeRequest = null;
    /**
     * Minimum milliseconds between a request and its fallback, e.g. a failure 800 ms after loadAd
     * schedules the next entry 1700 ms later.
     */
    public static int CALL_TIMEOUT = 2500;

    private MaxAdView adViewAppLovin;

    /**
     * Unit ids ordered by rating; a window of three consecutive entries starting at CurrentRatingN
     * forms an AdMob chain.
     */
    abstract List<String> getCurrentList();
    abstract int getStartCurrentRating();
    abstract String getPrefCurrentRating();

    /**
     * Start index of the AdMob window. initCallBanners clamps it to 0..size-3 so that index+2
     * stays in range, e.g. size 10 allows 0..7 and the chain 7, 8, 9.
     */
    private int CurrentRatingN = 5;
    private int CurrentRatingNLocal = 0;
    /**
     * Remaining fallbacks, consumed from index 0 by callRequestNew and guarded by this object's
     * lock.
     */
    private List<NextBannerInfo> callBanners = new ArrayList<>();

    private String curYandexId = "";
    /**
     * Pairs a slot kind with the unit id passed to the matching SDK.
     */
    class NextBannerInfo{
        NextBanner type;
        String id;

        public NextBannerInfo(NextBanner type, String id) {
            this.type = type;
            this.id = id;
        }

        @Override
        public String toString() {
            return "NextBannerInfo{" +
                    "type=" + type +
                    ", id='" + id + '\'' +
                    '}';
        }
    }

    /**
     * initCallBanners only produces AdMob, AdMobNative and Applovin entries; the other values are
     * only compared against in the methods below.
     */
    enum NextBanner
    {
        AdMob,
        AdMobNative,
        AdMobNativeH,
        Yandex,
        YandexNativeH,
        Applovin
    }
    /**
     * Entry being loaded now; createAdsView builds its view by this type, and callNativeTimer
     * reads it to decide the refresh delay.
     */
    private NextBannerInfo curBanner;

    /**
     * Forwards AdMob revenue to MainActivity.logPaidEvent tagged as banner; only the plain AdView
     * gets this listener.
     */
    OnPaidEventListener paidEventListener = new OnPaidEventListener() {
        @Override
        public void onPaidEvent(AdValue adValue) {
                MainActivity.logPaidEvent(adValue, "banner");
        }
    };


    public AdsNHelper(AdsHolderInterface adsHolder, boolean isLandscape){
        this.isLandscape = isLandscape;
        this.adsHolder = adsHolder;
    }

    /**
     * In landscape the slot exists only when MainActivity.showVertBanner is true; then AdMob
     * entries become native and the AppLovin chain leaves curBanner null.
     */
    final boolean isLandscape;
    @Override
    public void onStartInputView(Context context) {
        CurrentRatingNLocal = 0;
        SessionStart = true;
        stopTimer();
        stopNativeTimer();
        super.onStartInputView(context);
    }

    @Override
    public void onFinishInputView(Context context) {
        super.onFinishInputView(context);
        // Clearing SessionStart makes load callbacks that arrive after the view closed do nothing.
        SessionStart = false;
        stopTimer();
        stopNativeTimer();
    }

    /**
     * Cancelling a Timer can be called repeatedly; the catch only keeps a failure here from
     * aborting the caller.
     */
    private void stopTimer(){
        try{
            if(callAdsRequest != null) {
                callAdsRequest.cancel();
                callAdsRequest = null;
            }
        }catch (Exception e){
            Log.i("main_", "stopTimer failed", e);

        }
    }
    private void stopNativeTimer(){
        try{
            if(callNativeRequest != null) {
                callNativeRequest.cancel();
                callNativeRequest = null;
            }
        }catch (Exception e){
            Log.i("main_", "stopTimer failed", e);

        }
    }

    /**
     * Static, so the two-second throttle is shared by every instance. It is updated even when a
     * call is rejected, so calls arriving every 1.5 s keep being dropped.
     */
    static long lastCall = 0;
    @Override
    public void callRequest(final AdsHolderInterface adsHolder, final AdRequest adRequest)
    {
        if(isLandscape && !MainActivity.showVertBanner()){
            return;
        }

        // ignore calls that come within 2 seconds of the previous one
        if(lastCall == 0)
            lastCall = System.currentTimeMillis();
        else{
            long curTime = System.currentTimeMillis();
            long delta = curTime - lastCall;
            lastCall = curTime;
            if(delta < 2000){
                return;
            }
        }
        // Runs before the holder checks, so the base class sees even calls that go no further.
        super.callRequest(adsHolder, adRequest);

        if(adsHolder == null || adsHolder.getMainActivity() == null)
            return ;

        this.adsHolder = adsHolder;
        // Rebuilds the chain on every accepted call, rereading the stored rating and restarting
        // the fallback count.
        initCallBanners();
        if(curBanner == null){
            return;
        }
        // A missing view is created once; if it still doesn't exist, nothing can be loaded.
        if(getAdsView() == null) {
            adsHolder.ReCreateAdView(null);
        }
        if(getAdsView() == null) {
            Log.e("main_", "error!");
            return;
        }

        // An empty id (a fresh AdView or native view) is just set. A different id makes a fresh
        // view, and the new id is set on that view instead of replacing the old one's.
        String cur = getAdUnitId();
        if(cur == null || cur.isEmpty()){
            setAdUnitId(curBanner.id);
        }else if(!curBanner.id.equals(cur)){
            adsHolder.ReCreateAdView(getAdsView());
            if(getAdsView() == null)
                return;
            try{
                setAdUnitId(curBanner.id);
            }catch (Exception e){
                Log.e("main_", "setAdUnitId afiled", e);
                return;
            }
        }
        // Armed before loadAd so the coming callback is handled.
        SessionStart = true;

        try{
            loadAd(adRequest);
            startCall = System.currentTimeMillis();
        }catch (Exception e){
            Log.e("main_", "loadAd failed", e);
        }
    }


    private AdView mAdView;

    /**
     * Builds an AdMob entry at list index number, native in landscape with a vertical banner;
     * list.get throws if number is out of range, which the clamp in initCallBanners prevents.
     */
    private NextBannerInfo getAdMobInfo(List<String> list, int number){
        return new NextBannerInfo(isLandscape && MainActivity.showVertBanner() ?
                NextBanner.AdMobNative : NextBanner.AdMob, list.get(number));
    }

    @Override
    public void onAdsLoaded(Context context) {
        super.onAdsLoaded(context);
        if(SessionStart){
            SessionStart = false;
            List<String> list = getCurrentList();
            int size = list.size();
            if(CurrentRatingNLocal == 0 && CurrentRatingN>0) {
                CurrentRatingN--;
                if(size >= 12 && CurrentRatingN > 0)
                    CurrentRatingN--;
                updateRating(context);
            }
            else if(CurrentRatingNLocal == 2 && size >= 12 && CurrentRatingN < size-3) {
                CurrentRatingN++;
                updateRating(context);
            }
        }
    }

    /**
     * apply writes the preference asynchronously; initCallBanners reads it back on the next
     * callRequest.
     */
    private void updateRating(Context context) {
        if(context == null)
            return;
        PreferenceManager.getDefaultSharedPreferences(
                context)
                .edit()
                .putInt(getPrefCurrentRating(), CurrentRatingN)
                .apply();
    }

    // The chain is rebuilt here on the UI thread and taken from on Timer threads, under this lock.
    private synchronized void initCallBanners(){
        FirebaseSettinsItem.NativeRefreshRate.getValueLong(adsHolder.getMainActivity());
        List<String> list = getCurrentList();

        // Stored value floored at 0, then capped at size-3, e.g. stored 9 with 10 ids gives 7.
        CurrentRatingN = Math.max(0, PreferenceManager.getDefaultSharedPreferences(
                adsHolder.getMainActivity())
                .getInt(getPrefCurrentRating(), getStartCurrentRating()));
        CurrentRatingN = Math.min(list.size() - 3, CurrentRatingN);
        CurrentRatingNLocal = 0;
        callBanners.clear();
        // A remote boolean setting picks the chain: AdMob indices N, N+1, N+2, otherwise three
        // fixed AppLovin ids.
        if(FirebaseSettinsItem.UseAdmobBanner.getValueBoolean(adsHolder.getMainActivity())){
                    curBanner = getAdMobInfo(list, CurrentRatingN);
                    callBanners.add(getAdMobInfo(list, CurrentRatingN+1));
                    callBanners.add(getAdMobInfo(list, CurrentRatingN+2));
            }else{
                    curBanner = new NextBannerInfo(NextBanner.Applovin, "APPLOVIN_BANNER_ID_1");
                    callBanners.add(new NextBannerInfo(NextBanner.Applovin, "APPLOVIN_BANNER_ID_2"));
                    callBanners.add(new NextBannerInfo(NextBanner.Applovin, "APPLOVIN_BANNER_ID_3"));
                // A null curBanner makes callRequest return before loading anything in landscape.
                if(isLandscape )
                    curBanner = null;
            }
    }

    // Reads the chain's next entry, which Timer threads take under the same lock.
    @Override
    public synchronized boolean onAdFailedToLoad(AdsHolderInterface adsHolder) {
        // Returns false while a fallback is still pending and true only when the chain is empty.
        // Each failure consumes at most one entry, and only if SessionStart shows the failed load
        // was still unhandled.
        super.onAdFailedToLoad(adsHolder);

        if(!SessionStart) {
            Log.w("main_", "onAdFailedToLoad skeep");
            return false;
        }
        SessionStart = false;

        if(adsHolder == null)
            return false;
        if(callBanners.size() > 0){

            NextBannerInfo info = callBanners.get(0);
            // Counts AdMob fallbacks (banner or native) in this session; onAdsLoaded checks this
            // count for 0 or 2 to adjust the rating.
            if(info.type == NextBanner.AdMob || info.type == NextBanner.AdMobNative)
                CurrentRatingNLocal++;

            long curTime = System.currentTimeMillis();
            long delta = curTime - startCall;
            // Moves on at once when the failed request already took longer than CALL_TIMEOUT or
            // the next entry is of another type. Otherwise it waits out the rest, e.g. a failure
            // after 600 ms waits 1900 ms.
            if(delta > CALL_TIMEOUT || info.type != curBanner.type){
                callRequestNew(adsHolder);
            }else{
                stopTimer();

                callAdsRequest = new Timer();
                callAdsRequest.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer thread; callRequestNew does its view work on the UI
                        // thread.
                        callRequestNew(adsHolder);
                    }
                }, CALL_TIMEOUT - delta);
            }
            return false;
        }else{
            // All three entries failed, so the rating moves toward the end of the list. That is
            // one step, or up to three with 12 or more ids, capped at size-3: 5 becomes 8, and 8
            // becomes 9 with 12 ids.
            if(CurrentRatingN < getCurrentList().size() - 3) {
                CurrentRatingN++;
                int size = getCurrentList().size();
                if(size >= 12 && CurrentRatingN < size - 3) CurrentRatingN++;
                if(size >= 12 && CurrentRatingN < size - 3) CurrentRatingN++;
                updateRating(adsHolder.getMainActivity());
            }

            // Native slots get a refresh timer so the same unit is retried later instead of
            // staying empty.
            if(curBanner.type == NextBanner.AdMobNative || curBanner.type == NextBanner.AdMobNativeH || curBanner.type == NextBanner.YandexNativeH) {
                callNativeTimer(true);
            }
        }
        return true;
    }

    /**
     * Callable from a Timer thread. The head entry is taken under the lock, then the view is
     * checked or rebuilt and loadAd runs inside runOnUIThread.
     */
    private void callRequestNew(final AdsHolderInterface adsHolder){
        if(adsHolder == null || !adsHolder.isActive()) {
            Log.i("main_", "skeep loadAds");
            return;
        }
        this.adsHolder = adsHolder;

        synchronized (this) {
            if(callBanners.size() == 0)
                return;
            curBanner = callBanners.get(0);
            callBanners.remove(0);
        }

        // When no request can be built the popped entry is not restored, so that fallback is
        // skipped.
        final AdRequest adRequest = MainActivity.createAdRequest();
        if(adRequest == null)
            return;

		adsHolder.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if(adsHolder == null || !adsHolder.isActive()) {
                    Log.i("main_", "skeep loadAds2");
                    return;
                }

                if(getAdsView() == null)  {
                    adsHolder.ReCreateAdView(null);
                    if(getAdsView() == null)
                        return;
                }

                String cur = getAdUnitId();
                if(cur == null || cur.isEmpty()){
                    setAdUnitId(curBanner.id);
                }else if(!curBanner.id.equals(cur)){
                    adsHolder.ReCreateAdView(getAdsView());
                    setAdUnitId(curBanner.id);
                    // A rebuilt view that doesn't report the new id gets no load.
                    if(!curBanner.id.equals(getAdUnitId())){

                        return;
                    }
                }
                SessionStart = true;

                try{
                    loadAd(adRequest);
                    startCall = System.currentTimeMillis();
                }catch (Exception e){
                    Log.e("main_", "loadAd failed", e);
                }
            }
        });
    }


    /**
     * Native views have no unit-id property, so nativeId and nativeIdH keep the id given to
     * setAdUnitId; each loader keeps the curBanner.id it was built with.
     */
    private AdsNativeView2 nativeView;
    private AdsNativeViewH nativeViewH;
    private String nativeId = null;
    private String nativeIdH = null;
    private AdLoader adLoaderNative;
    private AdLoader adLoaderNativeH;

    @Override
    public View createAdsView(AdsHolderInterface adsHolder) {
        this.adsHolder = adsHolder;
        if(adsHolder == null || adsHolder.getMainActivity() == null)
            return null;


        if(curBanner == null){
            initCallBanners();


        }



        this.adsHolder = adsHolder;

        if(curBanner.type == NextBanner.AdMobNative){
            nativeView = new AdsNativeView2(adsHolder.getMainActivity());
            // An empty id lets the next callRequest just record the unit id instead of rebuilding
            // the view.
            nativeId = "";
            adLoaderNative = new AdLoader.Builder(adsHolder.getMainActivity(), curBanner.id)
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            if(adsHolder == null || !adsHolder.isActive() || adLoaderNative == null || nativeView == null)
                                return;

                            Log.e("main_", "onNativeAdLoaded: "+adLoaderNative.isLoading());
                            // Shows the ad only once the loader reports it is no longer loading,
                            // and restarts the refresh timer at that point.
                            if(!adLoaderNative.isLoading()){
                                callNativeTimer(false);

                                // post queues setAds on the view's UI thread, and the try keeps a
                                // binding error from escaping the callback.
                                nativeView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.e("main_", "nativeView.setAds");
                                        try{
                                            nativeView.setAds(nativeAd, adsHolder.getMainActivity());
                                        }catch (Exception e){
                                            Log.e("main_", "nativeView.setAds", e);
                                        }
                                    }
                                });
                            }
                        }
                    })
                    .withAdListener(adListener)
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                            .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_PORTRAIT)
                            .build())
                    .build();
            return nativeView;
        }else  if(curBanner.type == NextBanner.AdMobNativeH){
            nativeViewH = new AdsNativeViewH(adsHolder.getMainActivity());
            nativeIdH = "";
            adLoaderNativeH = new AdLoader.Builder(adsHolder.getMainActivity(), curBanner.id)
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            if(adsHolder == null || !adsHolder.isActive() || adLoaderNativeH == null || nativeViewH == null) {
                                Log.e("main_", "onNativeAdLoaded return "+adLoaderNativeH+", "+nativeViewH);
                                return;
                            }

                            if(!adLoaderNativeH.isLoading()){
                                callNativeTimer(false);

                                nativeViewH.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            // This landscape view is made visible before binding;
                                            // the portrait variant does not change visibility
                                            // here.
                                            nativeViewH.setVisibility(View.VISIBLE);
                                            nativeViewH.setAds(nativeAd, adsHolder.getMainActivity());
                                        }catch (Exception e){
                                            Log.e("main_", "nativeView.setAds", e);
                                        }
                                    }
                                });
                            }
                        }
                    })
                    .withAdListener(adListener)
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                            .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                            .build())
                    .build();
            return nativeViewH;
        }

        else if(curBanner.type == NextBanner.Applovin){
            // The MAX view takes its unit id at construction, so a different AppLovin id needs a
            // new view.
            adViewAppLovin = new MaxAdView( curBanner.id, adsHolder.getMainActivity());

            adViewAppLovin.setGravity( Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL );
            adViewAppLovin.setListener(maxAdViewAdListener);
            adViewAppLovin.setRevenueListener(maxAdRevenueListener);
            return adViewAppLovin;
        }

        mAdView = new AdView(adsHolder.getMainActivity());
        mAdView.setVisibility(View.VISIBLE);

        // Set the AdListener
        mAdView.setAdListener(adListener);
        mAdView.setOnPaidEventListener(paidEventListener);

        // The size comes from the activity's adaptive calculation and is set before any loadAd on
        // this view.
        AdSize adSize = adsHolder.getMainActivity().getAdaptiveAdSize();
        Log.i("main_", "adSize="+adSize);
        mAdView.setAdSize(adSize);
        return mAdView;
    }


    /**
     * Delay is a remote setting in seconds times 1000, with a separate setting when curBanner is
     * Yandex; under 100 ms (e.g. 0) no timer is set. When it fires, the chain is replaced by
     * curBanner alone and reloaded through callRequestNew.
     */
    private void callNativeTimer(boolean reset){
        stopNativeTimer();
        long refreshDelay = FirebaseSettinsItem.NativeRefreshRate.getValueLong(adsHolder.getMainActivity()) * 1000;

        if(curBanner.type == NextBanner.Yandex){
            refreshDelay = FirebaseSettinsItem.YandexRefreshRate.getValueLong(adsHolder.getMainActivity()) * 1000;
        }

        if(refreshDelay < 100)
            return;

        callNativeRequest = new Timer();
        callNativeRequest.schedule(new TimerTask() {
            @Override
            public void run() {
                if(adsHolder != null && adsHolder.isActive()) {
                    // The chain is swapped under the lock because the UI thread rebuilds and reads
                    // it too.
                    synchronized (AdsNHelper.this) {
                        callBanners.clear();
                        callBanners.add(curBanner);
                    }
                    callRequestNew(adsHolder);
                }
                else
                    stopNativeTimer();
            }
        }, refreshDelay);


    }

    @Override
    public void freeView(){
        if(mAdView != null){
            mAdView.destroy();
        }if(nativeView != null){
            nativeView.destroyNativeAd();
        }if(nativeViewH != null){
            nativeViewH.destroyNativeAd();
        }
        if(adViewAppLovin != null){
            adViewAppLovin.destroy();
            adViewAppLovin = null;
        }
        nativeView = null;
        nativeViewH = null;
        mAdView = null;
    }

    @Override
    public View ReCreateAdView(AdsHolderInterface adsHolder){
        freeView();
        return createAdsView(adsHolder);
    }

    @Override
    public View getAdsView(){
        if(nativeView != null)
            return nativeView;
        if(nativeViewH != null)
            return nativeViewH;
        if(adViewAppLovin != null)
            return adViewAppLovin;

        return mAdView;
    }



    /**
     * Returns "" when no view exists, which callers treat the same as an unset id.
     */
    private String getAdUnitId(){
        if(nativeView != null)
            return nativeId;
        if(nativeViewH != null)
            return nativeIdH;
        if(adViewAppLovin != null)
            return adViewAppLovin.getAdUnitId();
        if(mAdView != null)
            return mAdView.getAdUnitId();
        return "";
    }

    private void setAdUnitId(String id){
        if(nativeView != null)
            nativeId = id;
        if(nativeViewH != null)
            nativeIdH = id;
        if(mAdView != null)
            mAdView.setAdUnitId(id);

    }

    /**
     * Cancels any pending native refresh, then loads into the first view that exists. A native
     * loader that is already loading gets no second request.
     */
    private void loadAd(AdRequest adRequest){

        stopNativeTimer();
        if(nativeView != null) {

            if (!adLoaderNative.isLoading()) {
                adLoaderNative.loadAd(adRequest);
            }
        }else if(nativeViewH != null) {

            if (!adLoaderNativeH.isLoading()) {
                Log.e("main", "adLoaderNativeH.loadAd");
                adLoaderNativeH.loadAd(adRequest);
            }
        }else if(adViewAppLovin != null){
            // Unless the UseAmazonAds setting is "1", MAX loads directly. Otherwise an Amazon bid
            // sized to the MAX banner is requested first, its response or error is attached as a
            // local extra parameter, and MAX loads in either case.
            if(!FirebaseSettinsItem.UseAmazonAds.getValue(adsHolder.getMainActivity()).equals("1") ){
                adViewAppLovin.loadAd();
            }else {

                DTBAdRequest loader = new DTBAdRequest(adsHolder.getMainActivity(), new DTBAdNetworkInfo(ApsAdNetwork.MAX));

                AppLovinSdkUtils.Size  size = MaxAdFormat.BANNER.getSize();

                DTBAdSize dtbAdSize = new DTBAdSize(size.getWidth(), size.getHeight(), "AMAZON_BANNER_SLOT_ID");
                loader.setSizes(dtbAdSize);

                loader.loadAd(new DTBAdCallback() {
                    @Override
                    public void onFailure(final AdError adError) {
                        Log.e("main_AdError", "Oops banner ad load has failed: " + adError.getMessage());
                        if (adViewAppLovin != null) {
                            adViewAppLovin.setLocalExtraParameter("amazon_ad_error", adError );
                            adViewAppLovin.loadAd();
                        }
                    }

                    @Override
                    public void onSuccess(final DTBAdResponse dtbAdResponse) {
                        if (adViewAppLovin != null) {
                            adViewAppLovin.setLocalExtraParameter("amazon_ad_response", dtbAdResponse );
                                           adViewAppLovin.loadAd();
                        }
                    }
                });
            }
        }else{
            // Reached only with no native or MAX view, so mAdView must have been created by
            // createAdsView.
            mAdView.loadAd(adRequest);
        }
    }
}
