/*
 * Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics.FirebaseCrashlytics): log
 * messages go to LOGS and recorded exceptions to EXCEPTIONS (both also logged); no network.
 * reset() clears them.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseCrashlytics {
    public static final List<String> LOGS = new CopyOnWriteArrayList<>();
    public static final List<Throwable> EXCEPTIONS = new CopyOnWriteArrayList<>();
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        // Kept without limit; the SDK keeps only the last 64 kB.
        LOGS.add(message);
        Log.i("FirebaseCrashlytics", "log " + message);
    }

    public void recordException(Throwable throwable) {
        if (throwable == null) {
            Log.w("FirebaseCrashlytics", "recordException called with null");
            return;
        }
        EXCEPTIONS.add(throwable);
        Log.i("FirebaseCrashlytics", "recordException " + throwable);
    }

    public static void reset() {
        LOGS.clear();
        EXCEPTIONS.clear();
    }
}
