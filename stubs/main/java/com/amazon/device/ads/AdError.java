/* Stand-in for Amazon Publisher Services' com.amazon.device.ads.AdError: why a bid failed. */
package com.amazon.device.ads;

public class AdError {
    public enum ErrorCode {
        /**
         * Only NO_FILL exists here, while the APS enum also has other codes, such as
         * NETWORK_ERROR.
         */
        NO_FILL
    }

    private final String message;

    public AdError(ErrorCode code, String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
