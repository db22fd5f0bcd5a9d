/* Stand-in for Yandex Mobile Ads' com.yandex.mobile.ads.nativeads.NativeAdView: the layout
 * container a native ad is bound to (inflated from XML, hence the AttributeSet constructor). */
package com.yandex.mobile.ads.nativeads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
