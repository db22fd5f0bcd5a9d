package com.galsatix.sudoku;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.*;
import androidx.startup.AppInitializer;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** What the ads tests share: a new process, leaving and returning, revenue events. */
public abstract class AdsTestBase extends AppTestBase {
    /** A new process: empty process lifecycle, app created again, startup provider rerun. */
    protected static void newProcess() throws Exception {
        set(AppInitializer.class, "sInstance", null);
        // ProcessLifecycleOwner is a process-wide singleton. Resetting its registry, counters and
        // sent flags makes the next start count as a first foreground.
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        set(owner, "registry", new LifecycleRegistry(owner));
        set(owner, "startedCounter", 0);
        set(owner, "resumedCounter", 0);
        set(owner, "pauseSent", true);
        set(owner, "stopSent", true);
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** The app goes to the background (long enough for the process to stop) and comes back. */
    protected void leaveAndReturn() {
        controller.pause().stop();
        // Process stop is reported after a short delay once the last activity stops. One second of
        // looper time lets that delay pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.restart().resume();
        idle();
    }

    /** The ad format of each revenue event so far. */
    protected static List<String> impressions() {
        // Events without an ad_format give null entries.
        return FirebaseAnalytics.EVENTS.stream().filter(e -> e.name.equals("ad_impression"))
                .map(e -> e.params.getString("ad_format")).collect(Collectors.toList());
    }
}
