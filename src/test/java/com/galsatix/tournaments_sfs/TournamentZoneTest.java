/*
 * Passes a custom_exception extension response for each error code through TournamentZone.dispatch
 * and records which ZoneListener method receives the CustomException. The listener is a dynamic
 * Proxy that logs the method name and the code, and ignores every other call.
 */
package com.galsatix.tournaments_sfs;

import static org.junit.Assert.assertEquals;

import com.galsatix.tournaments_sfs.utils.CustomException;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sfs2x.client.core.SFSEvent;

@RunWith(RobolectricTestRunner.class)
public class TournamentZoneTest {
    @Test
    public void customExceptionGoesToTheListenerOfItsCode() throws Exception {
        List<String> got = new ArrayList<>();
        TournamentZone zone = new TournamentZone();
        zone.setZoneListener((TournamentZone.ZoneListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TournamentZone.ZoneListener.class}, (proxy, method, args) -> {
                    for (Object a : args) {
                        // Only CustomException arguments are recorded, so other callbacks leave no
                        // trace.
                        if (a instanceof CustomException) got.add(method.getName() + " " + ((CustomException) a).code);
                    }
                    return null;
                }));
        for (int code : new int[]{1030, 1031, 1040, 1042, 1050, 1060, 1061, 1070, 1080, 1092, 1098, 1099}) {
            SFSObject params = new SFSObject();
            params.putInt("code", code);
            params.putText("message", "m");
            Map<String, Object> event = new HashMap<>();
            event.put("cmd", "custom_exception");
            event.put("params", params);
            zone.dispatch(new SFSEvent(SFSEvent.EXTENSION_RESPONSE, event));
        }
        // Code 1099 reaches no listener, so 12 codes give 11 entries.
        assertEquals(Arrays.asList("onCurrentTournamentPage 1030", "onCurrentTournamentPage 1031",
                "onPasswordChange 1040", "onPasswordChange 1042", "onAccount 1050", "onScoreSet 1060",
                "onScoreSet 1061", "onReward 1070", "onTournamentHistoryPage 1080", "onStartGame2 1092",
                "onDeleteAccount 1098"), got);
    }
}
