/*
 * Keeps a single pending tournament score in a private preferences file and copies files. setCache
 * writes all seven values in one edit, checkCache looks for the score key, the getters read each
 * value with 0 as the default, and clearCache removes them together. Writes use apply, so they
 * reach disk in the background, while later reads in the same process see them at once.
 */
package com.galsatix.tournaments_sfs.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The score cache (the last score the game set, with its wins, losses, tournament and event times,
 * kept in preferences until the server has it) and file copying.
 */
public final class Utils {
    private static final String PREFS = "tournament_score_cache";
    private static final String SCORE = "score";
    private static final String WIN = "win";
    private static final String LOSS = "loss";
    private static final String TOURNAMENT_ID = "tournamentId";
    private static final String EV_TIME1 = "evTime1";
    private static final String EV_TIME2 = "evTime2";
    private static final String EV_TIME3 = "evTime3";

    private Utils() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setCache(Context context, int score, int win, int loss, int tournamentId,
                                int evTime1, int evTime2, int evTime3) {
        // All seven values go through one editor, so a pending entry is stored as a whole. A
        // second call replaces the earlier score instead of adding to it.
        prefs(context).edit()
                .putInt(SCORE, score)
                .putInt(WIN, win)
                .putInt(LOSS, loss)
                .putInt(TOURNAMENT_ID, tournamentId)
                .putInt(EV_TIME1, evTime1)
                .putInt(EV_TIME2, evTime2)
                .putInt(EV_TIME3, evTime3)
                .apply();
    }

    /** True while a score waits to reach the server. */
    public static boolean checkCache(Context context) {
        return prefs(context).contains(SCORE);
    }

    public static void clearCache(Context context) {
        // clear empties the whole file, including the score key that checkCache tests.
        prefs(context).edit().clear().apply();
    }

    public static int getCache(Context context) {
        // Returns 0 when nothing is cached, which cannot be told apart from a cached score of 0
        // without checkCache.
        return prefs(context).getInt(SCORE, 0);
    }

    public static int getCacheWin(Context context) {
        return prefs(context).getInt(WIN, 0);
    }

    public static int getCacheLoss(Context context) {
        return prefs(context).getInt(LOSS, 0);
    }

    /** The tournament of the cached score, 0 when there is none. */
    public static int getCacheTournamentID(Context context) {
        return prefs(context).getInt(TOURNAMENT_ID, 0);
    }

    public static int getCacheEvTime1(Context context) {
        return prefs(context).getInt(EV_TIME1, 0);
    }

    public static int getCacheEvTime2(Context context) {
        return prefs(context).getInt(EV_TIME2, 0);
    }

    public static int getCacheEvTime3(Context context) {
        return prefs(context).getInt(EV_TIME3, 0);
    }

    /** Copies src to dst, replacing dst. */
    public static void copy(File src, File dst) throws IOException {
        // try-with-resources closes both streams even when a read or write throws, and the
        // IOException reaches the caller.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream, which ends the loop. Only the n bytes actually
            // read are written, so a short final chunk leaves no stale buffer bytes.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
