/* Stand-in for Amazon Publisher Services' com.amazon.device.ads.DTBAdCallback. */
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError adError);

    void onSuccess(DTBAdResponse dtbAdResponse);
}
