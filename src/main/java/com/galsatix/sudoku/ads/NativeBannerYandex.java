/*
 * Shows a Yandex native ad as a narrow vertical strip over the game's content at one screen edge,
 * with a black back view beneath it. nativeBannerInit must run first to inflate and attach both
 * views; nativeBannerLoad then requests an ad, and this object receives the load callbacks, binds
 * the ad into the view and reports to the helper's ads holder. setVisible and onAdLoaded share the
 * loaded and need-show flags, so whichever runs later decides what is shown. free() drops the ad
 * view, after which loads and visibility changes are ignored.
 */
package com.galsatix.sudoku.ads;

import android.app.Activity;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.onecmobile.sudoku.R;
import com.galsatix.sudoku.MainActivity;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.nativeads.NativeAd;
import com.yandex.mobile.ads.nativeads.NativeAdEventListener;
import com.yandex.mobile.ads.nativeads.NativeAdException;
import com.yandex.mobile.ads.nativeads.NativeAdLoadListener;
import com.yandex.mobile.ads.nativeads.NativeAdLoader;
import com.yandex.mobile.ads.nativeads.NativeAdRequestConfiguration;
import com.yandex.mobile.ads.nativeads.NativeAdView;
import com.yandex.mobile.ads.nativeads.NativeAdViewBinder;

import java.util.HashMap;
import java.util.Map;

public class NativeBannerYandex implements NativeAdLoadListener {
    final boolean TRACE_ADS = false;
    AdsHelperBase helperBase;
    /**
     * Set in the constructor; picks the screen side for both views and the tag suffix.
     */
    int gravity;
    public View backView;
    public String id;
    String TAG_BANNER;
    public NativeAdView nativeBannerView;
    public boolean nativeBannerLoaded;
    /**
     * Last visibility requested through setVisible; onAdLoaded applies it when an ad arrives.
     */
    public boolean nativeBannerNeedShow;

    public NativeBannerYandex(AdsHelperBase helperBase) {
        this.helperBase = helperBase;
        id = "YOUR_YANDEX_AD_UNIT_ID";
        nativeBannerView = null;
        nativeBannerLoaded = false;
        nativeBannerNeedShow = false;

        gravity = Gravity.END; // справа
        // With Gravity.END this is "main_RIGHT".
        TAG_BANNER = "main" + (gravity == Gravity.START ? "_LEFT" : "_RIGHT");
    }

    /**
     * Showing before a load completes only records the request and returns; hiding works at any
     * time. The last request is kept, and a load that completes later follows it.
     */
    public void setVisible(final boolean visible) {
        nativeBannerNeedShow = visible;
        if (visible && !nativeBannerLoaded) {
            return;
        }
        // Without an activity there is no UI thread to post to, so the call is dropped, though the
        // request stays recorded in the flag.
        final MainActivity activity = MainActivity.getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null before nativeBannerInit or after free().
                if (nativeBannerView == null) {
                    return;
                }
                nativeBannerView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                backView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                if (visible) {
                    // Each show asks for a fresh ad, which onAdLoaded binds into the same view.
                    nativeBannerLoad();
                }
            }
        });
    }

    public void nativeBannerInit() {
        final MainActivity activity = MainActivity.getActivity();
        if (activity == null) return;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        backView = inflater.inflate(R.layout.rectangle, null);
        backView.setBackgroundColor(Color.BLACK);

        DisplayMetrics displayMetrics = MainActivity.getDisplayMetrics(activity);
        // The back view is 55 px wide and full screen height.
        LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(55, displayMetrics.heightPixels);
        backParams.leftMargin = 0;
        // Example: screen width 1080 gives leftMargin 1025, so the back view covers 1025 to 1080.
        if (gravity == Gravity.END) backParams.leftMargin = displayMetrics.widthPixels - 55; // справа

        backView.setVisibility(View.INVISIBLE); // чтобы не было мигания при старте
        
        nativeBannerView = (NativeAdView) inflater.inflate(R.layout.native_ad_view, null);
        nativeBannerView.setVisibility(View.INVISIBLE); // чтобы не было мигания при старте

        LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With width 1080 the ad starts at 1030, leaving 5 px of the black back view visible on
        // its left.
        adParams.leftMargin = gravity == Gravity.START ? 0 : displayMetrics.widthPixels - 50; // справа
        // The fixed width and height replace the WRAP_CONTENT values given above.
        adParams.width = 50;
        adParams.height = displayMetrics.heightPixels;

        // The strip and the ad go over the game's content with the params above.
        activity.addContentView(backView, backParams);
        activity.addContentView(nativeBannerView, adParams);
    }

    public void nativeBannerLoad() {
        final MainActivity activity = MainActivity.getActivity();
        if (activity == null) return;
        // The adaptive banner height is sent as the preferred height, while the preferred width is
        // fixed at "200".
        final AdSize size = activity.getAdaptiveAdSize();
        final Map<String, String> pars = new HashMap<String, String>() {{
            put("preferable-width", "200");
            put("preferable-height", "" + size.getHeight());
        }};
        
        final NativeAdRequestConfiguration nativeAdRequestConfiguration = new NativeAdRequestConfiguration.Builder(id).setParameters(pars)
                .setShouldLoadImagesAutomatically(true)
                .build();
        // A new loader is made on every call; its results come back to onAdLoaded or
        // onAdFailedToLoad of this object.
        NativeAdLoader nativeAdLoader = new NativeAdLoader(activity);
        nativeAdLoader.setNativeAdLoadListener(this);
        nativeAdLoader.loadAd(nativeAdRequestConfiguration);
    }

    private void bindNative(final NativeAd nativeAd) {

        // The strip is narrow, so the body is limited to 15 lines and longer text scrolls inside
        // it.
        TextView body = nativeBannerView.findViewById(R.id.body);
        body.setMovementMethod(new ScrollingMovementMethod());
        body.setMaxLines(15);
        
        // Binds each asset view of the native_ad_view layout to the matching ad field.
        final NativeAdViewBinder binder = new NativeAdViewBinder.Builder(nativeBannerView)
                .setAgeView(nativeBannerView.findViewById(R.id.age))
                .setBodyView(body)
                .setCallToActionView(nativeBannerView.findViewById(R.id.call_to_action))
                .setDomainView(nativeBannerView.findViewById(R.id.domain))
                .setFeedbackView(nativeBannerView.findViewById(R.id.feedback))
                .setFaviconView(nativeBannerView.findViewById(R.id.favicon))
                .setMediaView(nativeBannerView.findViewById(R.id.media))
                .setPriceView(nativeBannerView.findViewById(R.id.price))
                .setRatingView(nativeBannerView.findViewById(R.id.rating))
                .setReviewCountView(nativeBannerView.findViewById(R.id.review_count))
                .setSponsoredView(nativeBannerView.findViewById(R.id.sponsored))
                .setTitleView(nativeBannerView.findViewById(R.id.title))
                .setWarningView(nativeBannerView.findViewById(R.id.warning))
                .setIconView(nativeBannerView.findViewById(R.id.icon)).build();
        try {
            // On NativeAdException nothing is bound, and onAdLoaded still sets the flags and
            // visibility afterwards.
            nativeAd.bindNativeAd(binder);
            // Setting the same params again asks for a new layout pass for the newly bound
            // content.
            nativeBannerView.setLayoutParams(nativeBannerView.getLayoutParams());
 
        } catch (NativeAdException e) {
        }
    }

    public void free() {
        nativeBannerView = null;
    }

    // NativeAdLoadListener
    @Override
    public void onAdLoaded(final NativeAd nativeAd) {
        // Dropped when the views were never created or were released by free().
        if (nativeBannerView == null) {
            return;
        }
        // The listener reloads the ad after a click.
        nativeAd.setNativeAdEventListener(nativeAdEventListener);
        bindNative(nativeAd);
        // Loaded is set even when no holder is active, so a later setVisible(true) shows the view
        // at once. The strip and its back view show only while the last request was a show.
        nativeBannerLoaded = true;
        nativeBannerView.setVisibility(nativeBannerNeedShow ? View.VISIBLE : View.INVISIBLE);
        // The back view always takes the ad view's visibility.
        backView.setVisibility(nativeBannerView.getVisibility());

        // Without an active holder the ad stays bound and flagged as loaded, but nothing is
        // reported.
        if (helperBase.adsHolder == null || !helperBase.adsHolder.isActive()) {
            Log.i("main", "onAdLoaded return: "+helperBase.adsHolder);
            return;
        }
        // The helper is told first, then the holder gets the ad view.
        helperBase.onAdsLoaded(helperBase.adsHolder.getMainActivity());
        helperBase.adsHolder.onAdsLoaded(nativeBannerView);
    }

    @Override
    public void onAdFailedToLoad(final AdRequestError adRequestError) {
        // Failures are only reported to an active holder.
        if (helperBase.adsHolder == null || !helperBase.adsHolder.isActive()) {
            Log.i("main", "onAdFailedToLoad out");
            return;
        }
        // The second argument is false only for a network error, true for every other code.
        helperBase.adsHolder.onAdFailedToLoad2(nativeBannerView, adRequestError.getCode() != AdRequestError.Code.NETWORK_ERROR);
    }

    // NativeEventListener
    protected NativeAdEventListener nativeAdEventListener = new NativeAdEventListener() {
        @Override
        public void onAdClicked() {
            // After a click a new ad is requested, and it replaces the clicked one when it loads.
            nativeBannerLoad();
        }

        @Override
        public void onLeftApplication() {
        }

        @Override
        public void onReturnedToApplication() {
        }

        @Override
        public void onImpression(ImpressionData impressionData) {
        }
    };
}
