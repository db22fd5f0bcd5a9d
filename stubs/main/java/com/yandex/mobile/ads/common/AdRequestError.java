/* Stand-in for Yandex Mobile Ads' com.yandex.mobile.ads.common.AdRequestError: why a load failed. */
package com.yandex.mobile.ads.common;

public class AdRequestError {
    /**
     * Only two of the SDK's error codes are defined here.
     */
    public static final class Code {
        public static final int NETWORK_ERROR = 3;
        public static final int NO_FILL = 4;
    }

    private final int code;
    private final String description;

    public AdRequestError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "AdRequestError{code=" + code + ", description=" + description + "}";
    }
}
