/*
 * Stand-in for Amazon Publisher Services' com.amazon.device.ads.DTBAdRequest: a bid request for
 * its slots. No network: each request is recorded (requestedSlots) and answered on the main looper
 * with a bid for its slots, or with a no-fill error when a test's own failSlot call made one of
 * its slots fail.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DTBAdRequest {
    private static final List<String> requestedSlots = new ArrayList<>();
    private static final Set<String> failingSlots = new HashSet<>();

    private final DTBAdNetworkInfo networkInfo;
    private final List<DTBAdSize> sizes = new ArrayList<>();

    public DTBAdRequest(Context context, DTBAdNetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    public void setSizes(DTBAdSize... sizes) {
        this.sizes.clear();
        this.sizes.addAll(Arrays.asList(sizes));
    }

    public void loadAd(final DTBAdCallback callback) {
        boolean fail = false;
        synchronized (DTBAdRequest.class) {
            for (DTBAdSize size : sizes) {
                requestedSlots.add(size.getSlotUUID());
                fail |= failingSlots.contains(size.getSlotUUID());
            }
        }
        final boolean failed = fail;
        // Answers wait on the main looper instead of a network reply, so a test sees them only
        // after idling that looper.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failed) {
                callback.onFailure(new AdError(AdError.ErrorCode.NO_FILL, "no bid for " + networkInfo.getAdNetwork()));
            } else {
                callback.onSuccess(new DTBAdResponse());
            }
        });
    }

    // Control hooks for tests.

    /** The slots of every bid request so far, in order. */
    public static synchronized List<String> requestedSlots() {
        return new ArrayList<>(requestedSlots);
    }

    /** From now on bid requests for this slot fail with no fill. */
    public static synchronized void failSlot(String slotUUID) {
        failingSlots.add(slotUUID);
    }

    /** Back to the start state: no requests recorded, every bid succeeds. */
    public static synchronized void resetStandIn() {
        requestedSlots.clear();
        failingSlots.clear();
    }
}
