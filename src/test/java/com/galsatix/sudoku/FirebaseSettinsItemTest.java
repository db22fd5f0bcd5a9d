/*
 * Tests FirebaseSettinsItem, which copies Remote Config values into default shared preferences
 * under "pref_<key>" and reads them back as strings, ints, longs, booleans or JSON fields. Values
 * are fetched when the activity starts. Each item also caches its value in memory, so newProcess()
 * clears Remote Config and the statics to model a restart. The tests cover several kinds of input:
 * stored values that survive, empty or missing remote values, built-in defaults, non-numeric text
 * and bad JSON.
 */
package com.galsatix.sudoku;

import static com.galsatix.sudoku.FirebaseSettinsItem.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FirebaseSettinsItemTest extends AppTestBase {
    /**
     * The application context, not the activity, so items can be read before start() or after
     * stopActivity().
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** The items cache values in memory: a new process starts without them. */
    private void newProcess() throws Exception {
        FirebaseRemoteConfig.reset();
        newProcessStatics();
    }

    @Test
    public void fetchedSettingsApplyAndStayAfterARestartButNotWithoutActivity() throws Exception {
        // Four remote values of different kinds: a long, a boolean, an int-as-string and a JSON
        // object.
        FirebaseRemoteConfig.setRemoteValue("nativeRefreshRate", "30");
        FirebaseRemoteConfig.setRemoteValue("UseAdmobBanner", "false");
        FirebaseRemoteConfig.setRemoteValue("InGameADSMoves", "7");
        FirebaseRemoteConfig.setRemoteValue("MrecBanner", "{\"show\": false, \"down\": false}");
        start();
        // Fetched values are stored typed, so the rate is a long and the banner flag a boolean in
        // the preferences.
        assertEquals(30, prefs.getLong("pref_nativeRefreshRate", 0));
        assertFalse(prefs.getBoolean("pref_UseAdmobBanner", true));
        assertFetched();

        // After a simulated restart, the values come back from the preferences.
        stopActivity();
        newProcess();
        start();
        assertFetched();

        stopActivity();
        FirebaseRemoteConfig.reset();
        FirebaseRemoteConfig.setRemoteValue("InGameADSMoves", "9");
        // Fetching with no activity running updates Remote Config (now 9), but the stored value
        // stays 7, as the next restart shows.
        FirebaseHelper.initRemoteConfig(app);
        idle();
        assertEquals("9", FirebaseRemoteConfig.getInstance().getAll().get("InGameADSMoves").asString());
        newProcess();
        assertEquals("7", InGameADSMoves.getValue(app));
    }

    private void assertFetched() {
        assertEquals(30, NativeRefreshRate.getValueLong(app));
        assertFalse(UseAdmobBanner.getValueBoolean(app));
        assertEquals("7", InGameADSMoves.getValue(app));
        assertEquals(7, InGameADSMoves.getValueInt(app));
        assertEquals("7", FirebaseSettinsItem.getValue(app, "InGameADSMoves"));
        // The stored JSON has "down": false, so the default true is not used.
        assertFalse(ShowMrecBanner.getJsonValueBoolean(app, "down", true));
    }

    @Test
    public void loadByTypeKeepsWhatWasThereForAMissingKeyOrAnEmptyString() {
        // A value stored before start: an empty remote string must not overwrite the stored "0".
        prefs.edit().putString("pref_showAdsGame", "0").putString("pref_generate_lead_days", "5").apply();
        FirebaseRemoteConfig.setRemoteValue("showAdsGame", "");
        FirebaseRemoteConfig.setRemoteValue("adaptiveBanner", "");
        FirebaseRemoteConfig.setRemoteValue("YandexRefreshRate", "15");
        FirebaseRemoteConfig.setRemoteValue("consent_dialog_enabled", "true");
        start();
        assertEquals("0", ShowAdsGame.getValue(app));
        // An empty remote value with nothing stored gives the item's own default, "1", and writes
        // no preference.
        assertEquals("1", AdaptiveBanner.getValue(app));
        assertFalse(prefs.contains("pref_adaptiveBanner"));
        assertEquals("5", GenerateLeadDays.getValue(app));
        // Keys with no remote value fall back to defaults: 4 levels and a rate of 60.
        assertEquals("4", GenerateleadLevels.getValue(app));
        assertEquals(60, NativeRefreshRateH.getValueLong(app));
        assertEquals(15, YandexRefreshRate.getValueLong(app));
        // Number and boolean values present in Remote Config are stored typed, as getLong and
        // getBoolean can read them.
        assertEquals(15, prefs.getLong("pref_YandexRefreshRate", 0));
        assertTrue(ConsentDialogEnabled.getValueBoolean(app));
        assertTrue(prefs.getBoolean("pref_consent_dialog_enabled", false));
    }

    @Test
    public void getValueIntGivesMinusOneForANonNumber() {
        prefs.edit().putString("pref_InGameADSTime", "abc").apply();
        // A stored string that does not parse as a number gives -1 rather than throwing.
        assertEquals(-1, InGameADSTime.getValueInt(app));
    }

    @Test
    public void jsonValueFallsBackToTheDefaultOnBadJsonOrAMissingKey() throws Exception {
        prefs.edit().putString("pref_MrecBanner", "not json").apply();
        // Unparsable JSON yields whatever default the caller passes, true or false.
        assertTrue(ShowMrecBanner.getJsonValueBoolean(app, "show", true));
        assertFalse(ShowMrecBanner.getJsonValueBoolean(app, "show", false));

        // Clears the cached JSON so the new stored string is read.
        newProcess();
        prefs.edit().putString("pref_MrecBanner", "{\"show\": false}").apply();
        assertFalse(ShowMrecBanner.getJsonValueBoolean(app, "show", true));
        // A key missing from valid JSON also yields the caller's default.
        assertTrue(ShowMrecBanner.getJsonValueBoolean(app, "down", true));
        assertFalse(ShowMrecBanner.getJsonValueBoolean(app, "down", false));
    }

    @Test
    public void getValueForAKeyOutsideAllItemsReadsTheStoredStringOrEmpty() {
        prefs.edit().putString("pref_otherKey", "x").apply();
        // A key outside every item is read straight from "pref_<key>", and "" when nothing is
        // stored.
        assertEquals("x", FirebaseSettinsItem.getValue(app, "otherKey"));
        assertEquals("", FirebaseSettinsItem.getValue(app, "noSuchKey"));
    }
}
