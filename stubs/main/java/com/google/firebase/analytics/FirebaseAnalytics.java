/*
 * Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): logEvent
 * keeps each event (name and parameters) in EVENTS and logs it, while collection is enabled; no
 * network. reset() clears what was kept and enables collection again.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {
    /** One logged event: its name and a copy of its parameters. */
    public static final class Logged {
        public final String name;
        public final Bundle params;

        Logged(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }

    public static final List<Logged> EVENTS = new CopyOnWriteArrayList<>();
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    private static volatile boolean collectionEnabled = true;

    public static final class Event {
        public static final String AD_IMPRESSION = "ad_impression";
        public static final String GENERATE_LEAD = "generate_lead";
    }

    public static final class Param {
        public static final String CURRENCY = "currency";
        public static final String VALUE = "value";
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /**
     * Keeps any name here; the SDK drops events whose name is invalid, such as one longer than 40
     * characters.
     */
    public void logEvent(String name, Bundle params) {
        if (!collectionEnabled) return;
        Bundle copy = params == null ? new Bundle() : new Bundle(params);
        EVENTS.add(new Logged(name, copy));
        Log.i("FirebaseAnalytics", "logEvent " + name + " " + copy);
    }

    /** The names of the events kept so far, in order. */
    public static List<String> eventNames() {
        List<String> names = new java.util.ArrayList<>();
        for (Logged e : EVENTS) names.add(e.name);
        return names;
    }

    public static void reset() {
        EVENTS.clear();
        collectionEnabled = true;
    }
}
