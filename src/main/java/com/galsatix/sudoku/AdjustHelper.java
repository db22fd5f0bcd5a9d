/*
 * Reports ad and level-progress milestones to Adjust and Firebase Analytics. Each counter is read
 * once from the default SharedPreferences into a static field, then increased and written back on
 * every call. When a count hits a listed milestone, an event named with a prefix plus the count is
 * sent to both services, with the Adjust token taken from the lookup map. Every rewarded video and
 * every interstitial also sends its own per-show event.
 */
package com.galsatix.sudoku;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import java.util.HashMap;
import java.util.Map;

public class AdjustHelper {

    /**
     * -1 means the count has not been read yet; the first showRewardedVideo call replaces it with
     * the stored value, or 0 when none is stored.
     */
    private static int RewardedVideoCount = -1;
    private static String prefRewardedVideoCount = "prefRewardedVideoCount";
    /**
     * Keys are the event names the methods below build ("int", "rew", "rw" and "lvl" plus a
     * milestone count); values are the tokens passed to AdjustEvent.
     */
    static private Map<String, String> adjustEventId = new HashMap<String, String>() {{
        put ("int", "ADJUST_TOKEN_INT");
        put("lvl1", "ADJUST_TOKEN_LVL1");
        put("lvl10","ADJUST_TOKEN_LVL10");
        put("lvl100","ADJUST_TOKEN_LVL100");
        put("lvl1000","ADJUST_TOKEN_LVL1000");
        put("lvl2000","ADJUST_TOKEN_LVL2000");
        put("lvl25","ADJUST_TOKEN_LVL25");
        put("lvl250","ADJUST_TOKEN_LVL250");
        put("lvl50","ADJUST_TOKEN_LVL50");
        put("lvl500","ADJUST_TOKEN_LVL500");
        put("rw1","ADJUST_TOKEN_RW1");
        put("rw25","ADJUST_TOKEN_RW25");
        put("rw5","ADJUST_TOKEN_RW5");
        put("rw50","ADJUST_TOKEN_RW50");
        put("rew", "ADJUST_TOKEN_REW");
    }};

    /**
     * Returns the mapped token, or eventName unchanged when the map has no entry; in that case an
     * "adust_fail_" plus name event goes to Firebase if an activity exists, and the Adjust event
     * is still sent with the raw name.
     */
    private static String getAdustEventId(String eventName) {
        String eventId = adjustEventId.get(eventName);
        if (eventId == null) {
            final MainActivity activity = MainActivity.getActivity();
            if (activity != null) {
                Bundle bundle = new Bundle();
                activity.mFirebaseAnalytics.logEvent("adust_fail_" + eventName, bundle);
            }
        } else eventName = eventId;
        return eventName;
    }

    public static void showRewardedVideo(MainActivity mainActivity) {
        if (RewardedVideoCount < 0) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mainActivity);
            RewardedVideoCount = prefs.getInt(prefRewardedVideoCount, 0);
        }
        // Increased before the milestone check, so the first video ever shown counts as 1 and
        // sends "rw1".
        RewardedVideoCount++;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mainActivity);
        SharedPreferences.Editor edit = prefs.edit();
        // apply() writes in the background; later calls in the same process use the static field
        // and do not read the preference again.
        edit.putInt(prefRewardedVideoCount, RewardedVideoCount).apply();

        // Example: the 25th video builds "rw25", maps it to its token and logs "rw25" to Firebase;
        // a count such as 26 sends only "rew".
        if (RewardedVideoCount==1 || RewardedVideoCount==5 || RewardedVideoCount==25 || RewardedVideoCount==50) {
            String eventName = "rw" + RewardedVideoCount;
            AdjustEvent adjustEvent = new AdjustEvent(getAdustEventId(eventName));
            Adjust.trackEvent(adjustEvent);
            Bundle bundle = new Bundle();
            mainActivity.mFirebaseAnalytics.logEvent(eventName, bundle);
        }
        // Sent for every rewarded video, whether or not a milestone fired above.
        AdjustEvent adjustEvent = new AdjustEvent(getAdustEventId("rew"));
        Adjust.trackEvent(adjustEvent);
        Bundle bundle = new Bundle();
        mainActivity.mFirebaseAnalytics.logEvent("rew", bundle);
    }

    public static void showInterstitial(MainActivity mainActivity) {
        AdjustEvent adjustEvent = new AdjustEvent(getAdustEventId("int"));
        Adjust.trackEvent(adjustEvent);
        Bundle bundle = new Bundle();
        mainActivity.mFirebaseAnalytics.logEvent("int", bundle);
    }

    /**
     * Same -1 sentinel as RewardedVideoCount, stored under its own preference key.
     */
    static private int LevelCompletionCount = -1;
    private static String prefLevelCompletionCount = "prefLevelCompletionCount";

    public static void levelCompletion(MainActivity mainActivity) {
        if (LevelCompletionCount < 0) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mainActivity);
            LevelCompletionCount = prefs.getInt(prefLevelCompletionCount, 0);
        }
        LevelCompletionCount++;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mainActivity);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(prefLevelCompletionCount, LevelCompletionCount).apply();

        Log.i("main", "levelCompletion, LevelCompletionCount="+LevelCompletionCount);
        // Example: the 10th completion sends "lvl10"; counts above 2000 send no further milestone.
        if (LevelCompletionCount==1 || LevelCompletionCount==10 || LevelCompletionCount ==25
                ||      LevelCompletionCount==50 || LevelCompletionCount ==100
                || LevelCompletionCount==250 || LevelCompletionCount==500 || LevelCompletionCount==1000
                || LevelCompletionCount==2000) {
            String eventName = "lvl" + LevelCompletionCount;
            Log.i("main", "levelCompletion, send="+eventName);
            final AdjustEvent adjustEvent = new AdjustEvent(getAdustEventId(eventName));
            Adjust.trackEvent(adjustEvent);
            Bundle bundle = new Bundle();
            mainActivity.mFirebaseAnalytics.logEvent(eventName, bundle);
        }
    }

}
