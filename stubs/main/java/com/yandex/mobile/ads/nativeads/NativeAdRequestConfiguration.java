/* Stand-in for Yandex Mobile Ads' com.yandex.mobile.ads.nativeads.NativeAdRequestConfiguration. */
package com.yandex.mobile.ads.nativeads;

import java.util.HashMap;
import java.util.Map;

public final class NativeAdRequestConfiguration {
    private final String adUnitId;
    private final Map<String, String> parameters;

    private NativeAdRequestConfiguration(String adUnitId, Map<String, String> parameters) {
        this.adUnitId = adUnitId;
        this.parameters = parameters;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public static final class Builder {
        private final String adUnitId;
        private Map<String, String> parameters = new HashMap<>();

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder setParameters(Map<String, String> parameters) {
            this.parameters = new HashMap<>(parameters);
            return this;
        }

        /** The plain ad has no images to load. */
        public Builder setShouldLoadImagesAutomatically(boolean value) {
            return this;
        }

        public NativeAdRequestConfiguration build() {
            return new NativeAdRequestConfiguration(adUnitId, parameters);
        }
    }
}
