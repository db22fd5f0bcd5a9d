/* Stand-in for Amazon Publisher Services' com.amazon.device.ads.AdError: why a bid failed. */
package com.amazon.device.ads;

public class AdError {
    public enum ErrorCode {
        NETWORK_ERROR,
        NO_FILL
    }

    private final ErrorCode code;
    private final String message;

    public AdError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
