/*
 * Checks that AdjustHelper reports level and rewarded-video milestones to both Adjust and
 * Firebase, and that its counts carry on across a process restart. Each test clears both event
 * logs after startup, so the assertions see only the events its own calls cause. Private
 * AdjustHelper state is reached by reflection.
 */
package com.galsatix.sudoku;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.adjust.sdk.Adjust;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdjustHelperTest extends AppTestBase {
    private static Field field(String name) throws Exception {
        Field f = AdjustHelper.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private void startClean() {
        start();
        // Startup sends events of its own; clearing after start leaves only what the test
        // triggers.
        Adjust.reset();
        FirebaseAnalytics.reset();
    }

    @Test
    public void adViewsAndLevelsCountOnAfterARestart() throws Exception {
        startClean();
        GameBridge.showVideoAds();
        activity.showInterstitial();
        AdjustHelper.levelCompletion(MainActivity.getActivity());
        // One rewarded video, one interstitial and one completed level give four Adjust events in
        // call order.
        assertEquals(asList("ADJUST_TOKEN_RW1", "ADJUST_TOKEN_REW", "ADJUST_TOKEN_INT", "ADJUST_TOKEN_LVL1"), Adjust.TRACKED);
        assertEquals(asList("rw1", "rew", "int", "lvl1"), FirebaseAnalytics.eventNames());

        stopActivity();
        // The statics reset the in-memory counters to -1, yet nine more levels still reach the
        // lvl10 milestone, so the count of ten comes from state kept beyond those statics.
        newProcessStatics();
        startClean();
        for (int i = 0; i < 9; i++) AdjustHelper.levelCompletion(MainActivity.getActivity());
        assertEquals(asList("ADJUST_TOKEN_LVL10"), Adjust.TRACKED);
        assertEquals(asList("lvl10"), FirebaseAnalytics.eventNames());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void milestonesSendTheirTokensAndAnUnmappedNameItself() throws Exception {
        startClean();
        // Removing lvl2000 from the static token map makes that milestone unmapped. The finally
        // block puts it back because later tests share the map.
        Map<String, String> tokens = (Map<String, String>) field("adjustEventId").get(null);
        String token2000 = tokens.remove("lvl2000");
        try {
            for (int i = 0; i < 2000; i++) AdjustHelper.levelCompletion(activity);
            for (int i = 0; i < 50; i++) AdjustHelper.showRewardedVideo(activity);
        } finally {
            tokens.put("lvl2000", token2000);
        }
        assertEquals(asList("ADJUST_TOKEN_LVL1", "ADJUST_TOKEN_LVL10", "ADJUST_TOKEN_LVL25", "ADJUST_TOKEN_LVL50",
                "ADJUST_TOKEN_LVL100", "ADJUST_TOKEN_LVL250", "ADJUST_TOKEN_LVL500", "ADJUST_TOKEN_LVL1000", "lvl2000",
                "ADJUST_TOKEN_RW1", "ADJUST_TOKEN_RW5", "ADJUST_TOKEN_RW25", "ADJUST_TOKEN_RW50"),
                without("ADJUST_TOKEN_REW", Adjust.TRACKED));
        // For the unmapped milestone, Firebase gets an extra adust_fail_lvl2000 event before
        // lvl2000, while Adjust gets the name itself as its token.
        assertEquals(asList("lvl1", "lvl10", "lvl25", "lvl50", "lvl100", "lvl250", "lvl500", "lvl1000",
                "adust_fail_lvl2000", "lvl2000", "rw1", "rw5", "rw25", "rw50"),
                without("rew", FirebaseAnalytics.eventNames()));
        // Thirteen milestone events plus one REW for each of the 50 videos. Firebase counts one
        // more because of the failure event.
        assertEquals(13 + 50, Adjust.TRACKED.size());
        assertEquals(14 + 50, FirebaseAnalytics.EVENTS.size());
    }

    private static List<String> without(String name, List<String> all) {
        List<String> rest = new ArrayList<>(all);
        rest.removeIf(name::equals);
        return rest;
    }
}
