package com.galsatix.sudoku.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsatix.sudoku.MainActivity;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Shows an AdMob native ad's texts (headline, advertiser, body, call to action) as the vertical
 * banner; AdsNHelper creates it for native ids and hands it each loaded ad. It keeps only the ad
 * on screen and destroys the one it replaces.
 */
public class AdsNativeView2 extends LinearLayout {
    protected final TextView headlineView;
    protected final TextView advertiserView;
    protected final TextView bodyView;
    protected final Button callToActionView;
    private NativeAd nativeAd;

    public AdsNativeView2(Context context) {
        super(context);
        // This is called from the constructor, so an override runs before its own class's fields
        // are set and must not read them.
        setOrientation(getAdsOrientation());
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        headlineView = addText(context);
        headlineView.setTypeface(Typeface.DEFAULT_BOLD);
        advertiserView = addText(context);
        bodyView = addText(context);
        callToActionView = new Button(context);
        addView(callToActionView);
        // Nothing to show until the first ad arrives.
        setVisibility(View.INVISIBLE);
    }

    /** Vertical: the view stands beside the game in landscape. */
    protected int getAdsOrientation() {
        return VERTICAL;
    }

    private TextView addText(Context context) {
        TextView view = new TextView(context);
        view.setTextColor(Color.BLACK);
        addView(view);
        return view;
    }

    /**
     * Shows the ad's texts. An ad that arrives when the activity is already finishing is destroyed
     * and not shown.
     */
    public void setAds(NativeAd ad, MainActivity activity) {
        // Nothing else holds this ad, so it is destroyed here rather than leaked.
        if (activity == null || activity.isFinishing()) {
            ad.destroy();
            return;
        }
        // The same ad set twice is not destroyed, since it is the one being shown.
        if (nativeAd != null && nativeAd != ad) {
            nativeAd.destroy();
        }
        nativeAd = ad;
        setText(headlineView, ad.getHeadline());
        setText(advertiserView, ad.getAdvertiser());
        setText(bodyView, ad.getBody());
        setText(callToActionView, ad.getCallToAction());
        setVisibility(View.VISIBLE);
    }

    private static void setText(TextView view, String text) {
        // Null becomes empty text, and both null and empty hide the view. A missing advertiser
        // therefore takes no space.
        view.setText(text == null ? "" : text);
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** Releases the shown ad; the view itself is dropped by its holder. */
    public void destroyNativeAd() {
        if (nativeAd != null) {
            nativeAd.destroy();
            // Cleared so a second call, or a later setAds, does not destroy it again.
            nativeAd = null;
        }
    }
}
