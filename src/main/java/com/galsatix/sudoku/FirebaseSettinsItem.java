/*
 * Defines the app's remotely tunable settings as typed constants. Each has a Remote Config key, a
 * default, and a SharedPreferences key formed as the prefix plus that key. load copies a fetched
 * value into an in-memory cache and into preferences. The getters read the cache first, then
 * preferences, then the default, so a fetched value survives restarts. allItems drives both the
 * bulk load after a fetch and the static lookup by key.
 */
package com.galsatix.sudoku;

import android.content.Context;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FirebaseSettinsItem {
    /**
     * For example, "ShowAppOpen" is stored under "pref_ShowAppOpen".
     */
    public static final String PrefPrefix = "pref_";

    public static final FirebaseSettinsItem GenerateLeadDays = new FirebaseSettinsItem("generate_lead_days", "2");
    public static final FirebaseSettinsItem GenerateleadLevels = new FirebaseSettinsItem("generate_lead_levels", "4");
    public static final FirebaseSettinsItem GenerateLeadRewardedads = new FirebaseSettinsItem("generate_lead_rewardedads", "-1");
    public static final FirebaseSettinsItem DailyDifAlg = new FirebaseSettinsItem("dailyDifAlg", "1");
    public static final FirebaseSettinsItem AdaptiveBanner = new FirebaseSettinsItem("adaptiveBanner", "1");
    public static final FirebaseSettinsItem ShowAdsGame = new FirebaseSettinsItem("showAdsGame", "1");
    public static final FirebaseSettinsItem SendEventParam1 = new FirebaseSettinsItem("SendEventParam1", "1");
    public static final FirebaseSettinsItem ShowVertBanner = new FirebaseSettinsItem("showVertBanner", "1");
    /**
     * The integer literal selects the long constructor, so this item is Long-typed and is read
     * with getValueLong.
     */
    public static final FirebaseSettinsItem NativeRefreshRate = new FirebaseSettinsItem("nativeRefreshRate", 60);
    public static final FirebaseSettinsItem NativeRefreshRateH = new FirebaseSettinsItem("nativeRefreshRateH", 60);
    public static final FirebaseSettinsItem ShowAdmob = new FirebaseSettinsItem("ShowAdmob", "1");
    public static final FirebaseSettinsItem YandexRefreshRate = new FirebaseSettinsItem("YandexRefreshRate", 0);
    public static final FirebaseSettinsItem InGameADSGames = new FirebaseSettinsItem("InGameADSGames", "2");
    public static final FirebaseSettinsItem InGameADSTime = new FirebaseSettinsItem("InGameADSTime", "300");
    public static final FirebaseSettinsItem InGameADSMoves = new FirebaseSettinsItem("InGameADSMoves", "10");
    public static final FirebaseSettinsItem InterstitialForHint = new FirebaseSettinsItem("InterstitialForHint2", "3");
    public static final FirebaseSettinsItem InterstitialForMistake = new FirebaseSettinsItem("InterstitialForMistake", "3");
    public static final FirebaseSettinsItem InterstitialForTicket = new FirebaseSettinsItem("InterstitialForTicket", "-1");
    public static final FirebaseSettinsItem ShowAppOpen = new FirebaseSettinsItem("ShowAppOpen", "0");
    public static final FirebaseSettinsItem UseAmazonAds = new FirebaseSettinsItem("UseAmazonAds", "1");
    /**
     * The boolean literal selects the boolean constructor, so this item is read with
     * getValueBoolean.
     */
    public static final FirebaseSettinsItem ConsentDialogEnabled = new FirebaseSettinsItem("consent_dialog_enabled", false);
    /**
     * This JSON string is read through getJsonValueBoolean; for example, the key "show" yields
     * false from this default.
     */
    public static final FirebaseSettinsItem ShowMrecBanner = new FirebaseSettinsItem("MrecBanner",
            "{\"show\": false, \"down\": true}");
    public static final FirebaseSettinsItem UseAdmobBanner = new FirebaseSettinsItem("UseAdmobBanner", true);

    /**
     * Only items in this list are filled by the remote fetch and found by the static getValue. A
     * constant left out keeps its stored or default value.
     */
    public static final List<FirebaseSettinsItem> allItems = Arrays.asList(
            GenerateLeadDays,
            GenerateleadLevels,
            GenerateLeadRewardedads,
            DailyDifAlg,
            AdaptiveBanner,
            ShowAdsGame,
            SendEventParam1,
            ShowVertBanner,
            NativeRefreshRate,
            NativeRefreshRateH,
            ShowAdmob,
            YandexRefreshRate,
            InGameADSGames,
            InGameADSTime,
            InGameADSMoves,
            InterstitialForHint,
            InterstitialForMistake,
            InterstitialForTicket,
            ShowAppOpen,
            UseAmazonAds,
            ConsentDialogEnabled,
            ShowMrecBanner,
            UseAdmobBanner
    );

    enum Type {
        String,
        Long,
        Boolean
    }

    private final String firebaseConst;
    private final String prefValueConst;
    private final String defaultString;
    private final long defaultLong;
    private final boolean defaultBoolean;
    /**
     * Items start as String-typed; only the long and boolean constructors change the type.
     */
    private Type type = Type.String;
    /**
     * These are lazily filled caches, where null means not yet read. Once one is set, preferences
     * are not read again for that type.
     */
    private String curValue;
    private Long curValueLong;
    private Boolean curValueBoolean;

    public FirebaseSettinsItem(String firebaseConst, long defaultValue) {
        this.firebaseConst = firebaseConst;
        prefValueConst = PrefPrefix + firebaseConst;
        defaultString = null;
        defaultLong = defaultValue;
        defaultBoolean = false;
        type = Type.Long;
    }

    public FirebaseSettinsItem(String firebaseConst, String defaultValue) {
        this.firebaseConst = firebaseConst;
        prefValueConst = PrefPrefix + firebaseConst;
        defaultString = defaultValue;
        defaultLong = 0;
        defaultBoolean = false;
    }

    public FirebaseSettinsItem(String firebaseConst, boolean defaultValue) {
        this.firebaseConst = firebaseConst;
        prefValueConst = PrefPrefix + firebaseConst;
        defaultString = null;
        defaultLong = 0;
        defaultBoolean = defaultValue;
        type = Type.Boolean;
    }

    public String getFirebaseConst() {
        return firebaseConst;
    }

    /**
     * Returns without change if the key is absent, its value is null, or no MainActivity exists to
     * obtain preferences.
     */
    public void load(Map<String, FirebaseRemoteConfigValue> map) {
        if (!map.containsKey(firebaseConst))
            return;
        FirebaseRemoteConfigValue item = map.get(firebaseConst);
        Log.i("main", "Firabase test: " + firebaseConst + ": " + item);

        if (item == null)
            return;

        MainActivity activity = MainActivity.getActivity();
        if (activity == null)
            return;

        if (type == Type.Long) {
            curValueLong = item.asLong();
            Log.i("main", "curValueLong: " + curValueLong);
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong(prefValueConst, curValueLong).apply();
        } else if (type == Type.Boolean) {
            curValueBoolean = item.asBoolean();
            Log.i("main", "curValueBool: " + curValueBoolean);
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(prefValueConst, curValueBoolean).apply();
        } else {
            String valString = item.asString();
            Log.i("main", "valString: " + valString);
            // An empty or null remote string is ignored, so the cached and stored values stay as
            // they were.
            if (valString == null || valString.isEmpty() )
                return;
            curValue = valString;
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(prefValueConst, valString).apply();
        }
    }

    /**
     * Falls back to the String default, which is null for Long and Boolean items when nothing is
     * stored.
     */
    public String getValue(Context context) {
        if (curValue == null) {
            curValue = PreferenceManager.getDefaultSharedPreferences(context).getString(prefValueConst, defaultString);
        }
        return curValue;
    }

    /**
     * Parses the string value and returns -1 on any failure. For example, "300" gives 300, while
     * null or "abc" gives -1.
     */
    public int getValueInt(Context context) {
        String s = getValue(context);
        int result = -1;
        try {
            result = Integer.valueOf(s);
        } catch (Exception e) {
            Log.e("main", "getValueInt for " + prefValueConst + " = " + s, e);
        }
        return result;
    }

    /**
     * Known keys go through their item's cache. Any other key is read directly from preferences
     * with "" as the default; for example, "foo" reads "pref_foo".
     */
    public static String getValue(Context context, String firebaseConst) {
        for (FirebaseSettinsItem el : allItems) {
            if (el.getFirebaseConst().equals(firebaseConst)) {
                return el.getValue(context);
            }
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PrefPrefix + firebaseConst, "");
    }

    /**
     * For example, NativeRefreshRate with nothing stored and nothing loaded returns 60.
     */
    public long getValueLong(Context context) {
        if (curValueLong == null) {
            curValueLong = PreferenceManager.getDefaultSharedPreferences(context).getLong(prefValueConst, defaultLong);
        }
        return curValueLong;
    }

    public boolean getValueBoolean(Context context) {
        if (curValueBoolean == null) {
            curValueBoolean = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(prefValueConst, defaultBoolean);
        }
        return curValueBoolean;
    }

    /**
     * The string is parsed on every call. Invalid JSON, a missing key or a non-boolean value all
     * fall back to defaultValue.
     */
    public boolean getJsonValueBoolean(Context context, String key, boolean  defaultValue) {
        try {
            String jsonString = getValue(context);
            Log.i("main_", "jsonString: " + jsonString);
            JSONObject object = new JSONObject(jsonString);
            return object.getBoolean(key);

        } catch (Exception e) {
            Log.e("main_", "getJsonValueBoolean error", e);
            return defaultValue;
        }
    }
}
