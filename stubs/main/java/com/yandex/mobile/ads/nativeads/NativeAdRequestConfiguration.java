/* Stand-in for Yandex Mobile Ads' com.yandex.mobile.ads.nativeads.NativeAdRequestConfiguration. */
package com.yandex.mobile.ads.nativeads;

import java.util.Map;

public final class NativeAdRequestConfiguration {
    private final String adUnitId;

    private NativeAdRequestConfiguration(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public static final class Builder {
        private final String adUnitId;

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        /** The plain ad takes no request parameters. */
        public Builder setParameters(Map<String, String> parameters) {
            return this;
        }

        /** The plain ad has no images to load. */
        public Builder setShouldLoadImagesAutomatically(boolean value) {
            return this;
        }

        public NativeAdRequestConfiguration build() {
            return new NativeAdRequestConfiguration(adUnitId);
        }
    }
}
