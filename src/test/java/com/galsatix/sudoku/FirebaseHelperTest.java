/*
 * Checks that FirebaseHelper and MainActivity's logging calls reach FirebaseAnalytics and
 * FirebaseCrashlytics. Events, crash logs and recorded exceptions are asserted in the order they
 * were sent.
 */
package com.galsatix.sudoku;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.google.android.gms.ads.AdValue;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;

public class FirebaseHelperTest extends AppTestBase {
    @Test
    public void leadEventCrashesAndAppEventsReachFirebase() {
        start();
        // Clearing after start() drops whatever the start-up itself logged, so only the calls
        // below are counted.
        FirebaseAnalytics.reset();
        FirebaseCrashlytics.reset();
        RuntimeException crash = new RuntimeException("crash");
        IllegalStateException failure = new IllegalStateException("failure");

        // A lead event is logged without parameters; uncaught exceptions and logExcepcion both
        // record the exception, and only the latter adds a log message.
        FirebaseHelper.sendGenerateLeadEvent();
        FirebaseHelper.uncaughtException(crash);
        FirebaseHelper.logExcepcion("notify", failure);
        MainActivity.logEventParam("CancelBuy", "sku", "order1");
        MainActivity.logPaidEvent(new AdValue("EUR", 1500000), "banner");

        assertEquals(asList("generate_lead", "CancelBuy", "ad_impression"), FirebaseAnalytics.eventNames());
        assertEquals("order1", FirebaseAnalytics.EVENTS.get(1).params.getString("sku"));
        Bundle paid = FirebaseAnalytics.EVENTS.get(2).params;
        assertEquals("banner", paid.getString("ad_format"));
        // The ad value arrives in micros: 1500000 / 1000000 gives 1.5 in the event's value.
        assertEquals(1.5, paid.getDouble(FirebaseAnalytics.Param.VALUE), 1e-9);
        assertEquals("EUR", paid.getString(FirebaseAnalytics.Param.CURRENCY));
        assertEquals(asList("notify"), FirebaseCrashlytics.LOGS);
        assertEquals(asList(crash, failure), FirebaseCrashlytics.EXCEPTIONS);
    }
}
