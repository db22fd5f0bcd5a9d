/*
 * Stand-in for the Facebook SDK's com.facebook.AccessTokenTracker: tracking starts when it is made
 * (as in the real SDK); each change of the current token is delivered on the main thread.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AccessTokenTracker {
    private static final List<AccessTokenTracker> TRACKING = new CopyOnWriteArrayList<>();

    protected AccessTokenTracker() {
        startTracking();
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        ((CopyOnWriteArrayList<AccessTokenTracker>) TRACKING).addIfAbsent(this);
    }

    static void stopAll() {
        TRACKING.clear();
    }

    static void notifyChanged(final AccessToken oldToken, final AccessToken newToken) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (AccessTokenTracker tracker : TRACKING) {
                    tracker.onCurrentAccessTokenChanged(oldToken, newToken);
                }
            }
        });
    }
}
