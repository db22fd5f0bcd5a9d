/* Stand-in for Yandex Mobile Ads' com.yandex.mobile.ads.nativeads.NativeAdException: binding failed. */
package com.yandex.mobile.ads.nativeads;

public class NativeAdException extends Exception {
    public NativeAdException(String message) {
        super(message);
    }
}
