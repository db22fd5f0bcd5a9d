/*
 * Stand-in for the Adjust SDK (com.adjust.sdk.Adjust): trackEvent keeps each event's token in
 * TRACKED, in order, and logs it; no network. reset() clears it.
 */
package com.adjust.sdk;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Adjust {
    public static final List<String> TRACKED = new CopyOnWriteArrayList<>();

    public static void trackEvent(AdjustEvent event) {
        if (event == null) return;
        TRACKED.add(event.getEventToken());
        Log.i("Adjust", "trackEvent " + event.getEventToken());
    }

    public static void reset() {
        TRACKED.clear();
    }
}
