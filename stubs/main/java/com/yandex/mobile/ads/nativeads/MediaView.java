/* Stand-in for Yandex Mobile Ads' com.yandex.mobile.ads.nativeads.MediaView: where a native ad's
 * image or video goes (inflated from XML, hence the AttributeSet constructor). */
package com.yandex.mobile.ads.nativeads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
