/*
 * Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig).
 * The "server" holds no values unless a test's own call to setRemoteValue puts them there.
 * fetchAndActivate copies the server's values (at most once per minimum fetch interval; earlier
 * calls activate the values fetched before), makes them the active ones and completes its Task on
 * the main looper with true when the active values changed. getAll gives the active values.
 * reset() empties the server and forgets what was fetched and activated. No network.
 */
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private static final Map<String, String> server = new HashMap<>();
    private static Map<String, String> fetched;
    private static Map<String, String> active = new HashMap<>();
    private static long lastFetchMillis;
    private static FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static FirebaseRemoteConfig getInstance() {
        if (FirebaseApp.getApps(null).isEmpty())
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        return INSTANCE;
    }

    /** Sets (or with null removes) a value on the stand-in's server, for the next fetch. */
    public static synchronized void setRemoteValue(String key, String value) {
        if (value == null) server.remove(key);
        else server.put(key, value);
    }

    public static synchronized void reset() {
        server.clear();
        fetched = null;
        active = new HashMap<>();
        lastFetchMillis = 0;
        settings = new FirebaseRemoteConfigSettings.Builder().build();
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings configSettings) {
        synchronized (FirebaseRemoteConfig.class) {
            settings = configSettings;
        }
        Task<Void> task = new Task<>();
        task.setResult(null);
        return task;
    }

    public Task<Boolean> fetchAndActivate() {
        boolean changed;
        synchronized (FirebaseRemoteConfig.class) {
            long now = System.currentTimeMillis();
            if (fetched == null || now - lastFetchMillis >= settings.getMinimumFetchIntervalInSeconds() * 1000) {
                fetched = new HashMap<>(server);
                lastFetchMillis = now;
            } else {
                Log.i("FirebaseRemoteConfig", "fetch throttled: using the values fetched before");
            }
            changed = !fetched.equals(active);
            active = new HashMap<>(fetched);
        }
        Log.i("FirebaseRemoteConfig", "fetchAndActivate: " + active);
        // This Task never fails; the SDK's fails when the fetch cannot reach the server.
        Task<Boolean> task = new Task<>();
        task.setResult(changed);
        return task;
    }

    public Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        synchronized (FirebaseRemoteConfig.class) {
            for (Map.Entry<String, String> e : active.entrySet()) all.put(e.getKey(), new Value(e.getValue()));
        }
        return all;
    }

    /** A remote value, converted as the real SDK converts it. */
    private static final class Value implements FirebaseRemoteConfigValue {
        private final String value;

        Value(String value) {
            this.value = value;
        }

        @Override
        public String asString() {
            return value;
        }

        @Override
        public long asLong() {
            try {
                return Long.valueOf(value.trim());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a long.", e);
            }
        }

        @Override
        public boolean asBoolean() {
            String v = value.trim();
            if (v.matches("(?i)1|true|t|yes|y|on")) return true;
            if (v.matches("(?i)0|false|f|no|n|off|")) return false;
            throw new IllegalArgumentException("[Value: " + value + "] cannot be interpreted as a boolean.");
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
