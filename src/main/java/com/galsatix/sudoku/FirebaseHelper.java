/*
 * Wraps Firebase setup and reporting behind static methods that share one eagerly created
 * instance, which holds the Analytics handle. init must run before sendGenerateLeadEvent, because
 * that method dereferences mFirebaseAnalytics, which is only set in init. initRemoteConfig fetches
 * remote values and hands the result to every FirebaseSettinsItem so each can persist its own
 * value. The remaining helpers forward exceptions and breadcrumbs to Crashlytics.
 */
package com.galsatix.sudoku;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.Map;

public class FirebaseHelper
{
    public FirebaseAnalytics mFirebaseAnalytics;
    private static FirebaseHelper instance = new FirebaseHelper();



    public static void init(Context context)
    {
        FirebaseApp.initializeApp(context);
        instance.mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        instance.mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
    }

    public static void initRemoteConfig(Context context) {
        // If no FirebaseApp exists, for example because init was never called, the method stops
        // here instead of asking for the Remote Config instance.
        if( FirebaseApp.getApps(context).isEmpty()) {
            Log.e("main_", "FirebaseApp.getApps(context).isEmpty");
            return;
        }

        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Fetches are throttled to at most one every 3600 seconds, and calls within that hour are
        // served from cached values.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600).build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // fetchAndActivate makes the fetched values active before the callback runs, so getAll
        // returns them.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    Log.i("main_", "Fetch Succeeded");

                    MainActivity activity = MainActivity.getActivity();

                    // Items are loaded only while a MainActivity exists, because load also needs
                    // it to write preferences. Otherwise the settings keep their previously stored
                    // or default values.
                    if (activity != null) {
                        Map<String, FirebaseRemoteConfigValue> map = mFirebaseRemoteConfig.getAll();
                        Log.i("main_", "Firebase: " + map.size());
                        for (final FirebaseSettinsItem el : FirebaseSettinsItem.allItems) {
                            el.load(map);
                        }
                    }
                } else {
                    Log.e("main_", "Fetch Failed");
                }
            }
        });
    }

    public static void sendGenerateLeadEvent() {
        Bundle params = new Bundle();
        // The event is logged with an empty parameter bundle.
        instance.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.GENERATE_LEAD, params);
    }

    public static void uncaughtException(Throwable e)
    {
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    public static void logExcepcion(String describtion, Exception e)
    {
        // The description is logged first as a breadcrumb, so it is attached to the exception
        // report recorded next.
        FirebaseCrashlytics.getInstance().log(describtion);
        FirebaseCrashlytics.getInstance().recordException(e);
    }
}
