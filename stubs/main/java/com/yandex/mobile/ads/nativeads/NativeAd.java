/*
 * Stand-in for Yandex Mobile Ads' com.yandex.mobile.ads.nativeads.NativeAd: a loaded native ad
 * with plain texts. bindNativeAd writes them into the binder's views (a title and a sponsored
 * view are required, as the SDK requires them) and reports an impression to the event listener.
 */
package com.yandex.mobile.ads.nativeads;

import android.view.View;
import android.widget.TextView;

import com.yandex.mobile.ads.common.ImpressionData;

public class NativeAd {
    private final String adUnitId;
    private NativeAdEventListener eventListener;

    public NativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getTitle() {
        return "Ad " + adUnitId;
    }

    public String getBody() {
        return "A plain native ad of " + adUnitId;
    }

    public void setNativeAdEventListener(NativeAdEventListener listener) {
        eventListener = listener;
    }

    public void bindNativeAd(NativeAdViewBinder binder) throws NativeAdException {
        if (binder.title == null || binder.sponsored == null) {
            throw new NativeAdException("the title and sponsored views are required");
        }
        binder.title.setText(getTitle());
        binder.sponsored.setText("Ad");
        setText(binder.body, getBody());
        setText(binder.age, "18+");
        setText(binder.callToAction, "Open");
        if (binder.callToAction != null && eventListener != null) {
            binder.callToAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eventListener.onAdClicked();
                }
            });
        }
        // Reports the impression at once on binding; the SDK reports it only once the bound views
        // are shown on screen.
        if (eventListener != null) {
            final String raw = "{\"adUnitId\":\"" + adUnitId + "\"}";
            eventListener.onImpression(new ImpressionData() {
                @Override
                public String getRawData() {
                    return raw;
                }
            });
        }
    }

    private static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }
}
