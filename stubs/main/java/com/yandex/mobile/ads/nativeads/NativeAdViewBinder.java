/* Stand-in for Yandex Mobile Ads' com.yandex.mobile.ads.nativeads.NativeAdViewBinder: which view
 * of a NativeAdView shows which asset (only the text views the plain ad fills are kept). */
package com.yandex.mobile.ads.nativeads;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class NativeAdViewBinder {
    TextView age, body, callToAction, sponsored, title;

    public static final class Builder {
        private final NativeAdViewBinder b = new NativeAdViewBinder();

        /**
         * Ignores the ad view, which the library's binder keeps.
         */
        public Builder(NativeAdView nativeAdView) {
        }

        public Builder setAgeView(TextView v) { b.age = v; return this; }
        public Builder setBodyView(TextView v) { b.body = v; return this; }
        public Builder setCallToActionView(TextView v) { b.callToAction = v; return this; }
        /**
         * Setters with no field here drop their view; the library's binder keeps each.
         */
        public Builder setDomainView(TextView v) { return this; }
        public Builder setFeedbackView(ImageView v) { return this; }
        public Builder setFaviconView(ImageView v) { return this; }
        public Builder setMediaView(MediaView v) { return this; }
        public Builder setPriceView(TextView v) { return this; }
        public Builder setRatingView(View v) { return this; }
        public Builder setReviewCountView(TextView v) { return this; }
        public Builder setSponsoredView(TextView v) { b.sponsored = v; return this; }
        public Builder setTitleView(TextView v) { b.title = v; return this; }
        public Builder setWarningView(TextView v) { return this; }
        public Builder setIconView(ImageView v) { return this; }

        public NativeAdViewBinder build() {
            return b;
        }
    }
}
