/*
 * Stand-in for Google Play Games' player (com.google.android.gms.games.Player). Play Games sign-in
 * is off in this version, so nothing implements it and MainActivity.gamePlayPlayer stays null.
 */
package com.google.android.gms.games;

public interface Player {
    String getPlayerId();
    String getDisplayName();
}
