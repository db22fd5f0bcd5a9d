/*
 * Stand-in for the game's native (C++) side: a Robolectric shadow of MainActivity's native
 * methods. Each call is recorded as "name(args)" in CALLS and printed; cppBuyResult answers true
 * (the game accepts the purchase) unless a test sets BUY_ACCEPTED to false.
 */
package com.galsatix.sudoku;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each native game callback becomes a static method that only formats its arguments into one
 * string, such as "cppBuyResult(1, 2, json, sig)", adds it to the shared list and prints it, so
 * tests can check which calls reached the game and in what order.
 */
@Implements(MainActivity.class)
public class ShadowNativeGame extends ShadowActivity {
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());
    public static volatile boolean BUY_ACCEPTED = true;

    private static void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i > 0 ? ", " : "").append(args[i]);
        }
        String text = call.append(')').toString();
        CALLS.add(text);
        System.out.println("game <- " + text);
    }

    @Implementation
    protected static void cppRewardedVideoVerified(boolean verified) {
        record("cppRewardedVideoVerified", verified);
    }

    @Implementation
    protected static void cppInterstitialAdLoaded(boolean loaded) {
        record("cppInterstitialAdLoaded", loaded);
    }

    @Implementation
    protected static void cppNetworkConnected(boolean connected) {
        record("cppNetworkConnected", connected);
    }

    @Implementation
    protected static void cppGamePlayIsLoggedIn(String name) {
        record("cppGamePlayIsLoggedIn", name);
    }

    @Implementation
    protected static boolean cppBuyResult(int index, int number, String json, String signature) {
        record("cppBuyResult", index, number, json, signature);
        return BUY_ACCEPTED;
    }

    @Implementation
    protected static void nativeMultiplayerNeedsUpdate() {
        record("nativeMultiplayerNeedsUpdate");
    }

    @Implementation
    protected static void nativeSetMultiplayerGameState(int state) {
        record("nativeSetMultiplayerGameState", state);
    }

    @Implementation
    protected static void nativeUserJson(String json) {
        record("nativeUserJson", json);
    }

    @Implementation
    protected static void nativeStartMultiplayerGame(String json) {
        record("nativeStartMultiplayerGame", json);
    }

    @Implementation
    protected static void nativeLeaderboardJson(String json) {
        record("nativeLeaderboardJson", json);
    }

    @Implementation
    protected static void nativeOnPreviousTournamentJson(String json) {
        record("nativeOnPreviousTournamentJson", json);
    }

    @Implementation
    protected static void nativeSelfImageLoaded() {
        record("nativeSelfImageLoaded");
    }

    @Implementation
    protected static void nativeOnDeleteAccount(boolean deleted) {
        record("nativeOnDeleteAccount", deleted);
    }
}
