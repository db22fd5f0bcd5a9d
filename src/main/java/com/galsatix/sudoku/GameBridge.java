/*
 * Static entry points that the rest of the game calls to reach platform features. Most of them
 * have empty bodies and do nothing. The ones with bodies open a share URL, open a store page,
 * launch another installed app with the store page as a fallback, forward the end of a purchase to
 * MainActivity, and ask MainActivity to show a rewarded video. All of these take their context
 * from MainActivity.getActivity(), so they only work once that activity exists.
 */
package com.galsatix.sudoku;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class GameBridge {
    static public boolean isSignedGPlus() {
        return false;
    }

    static public void doSignGPlus() {
    }

    static public void nativeCrashed() {
        // The exception is never thrown; it is built only so that the current Java call stack gets
        // printed to the error stream.
        RuntimeException exc = new RuntimeException("crashed here (native trace should follow after the Java trace)");
        exc.printStackTrace();
    }

    static public void logEvent(String eventString) {
    }

    static public void logEventParam(String eventString, String param, String value) {
    }

    static public void openShareUrl(String url, String text) {
        try {
            if (url.endsWith("*")) {
                url = url.substring(0, url.length() - 1);
            }
            // Uri.encode percent-escapes the text, so spaces and '&' in it cannot break the query.
            url += Uri.encode(text);
            // Any failure is swallowed without a trace, so a missing handler app or a null url has
            // no visible effect. This includes the exception thrown for a null text.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            MainActivity.getActivity().startActivity(i);
        } catch (Exception ignore) {
        }
    }

    static public void logEventTime(String eventString, String param, String value, int milliseconds) {
    }

    static public void logTimedEvent(String event) {
    }

    static public void endTimedEvent(String event) {
    }

    /**
     * The launch is only posted to the UI thread, so the method returns true before anything has
     * been tried, and the return value says nothing about success.
     */
    static private boolean tryOpenActivity(final String packageName, final String marketStr) {
        final MainActivity activity = MainActivity.getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Intent n;
                try {
                    PackageManager manager = activity.getPackageManager();
                    n = manager.getLaunchIntentForPackage(packageName);
                    // getLaunchIntentForPackage returns null when the package is not installed or
                    // has no launcher entry. Throwing here sends that case to the same store-page
                    // fallback as any other failure.
                    if (n == null)
                        throw new PackageManager.NameNotFoundException();
                    n.addCategory(Intent.CATEGORY_LAUNCHER);
                    activity.startActivity(n);
                } catch (Exception ignore) {
                    GameBridge.callRateGame(marketStr);
                }
            }
        });
        return true;
    }


    /**
     * Opens the given link with ACTION_VIEW. Any failure, such as no app handling the market
     * scheme, is silently ignored.
     */
    static public void callRateGame(String marketStr) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(marketStr));
            MainActivity.getActivity().startActivity(intent);
        } catch (Exception e) {
        }
    }

    static public void callRateGame() {
        // Builds a store details link for this app's own package name.
        String marketStr = "market://details?id=" + MainActivity.getActivity().getPackageName();
        callRateGame(marketStr);
    }

    static public void openHelp() {
    }


    static public void showLeaderboards() {
    }

    static public void showAchievements() {
    }

    static public void sendLeaderboards(int diff, int score) {
    }

    static public void showBanner(int banner) {
    }

    static public void unlockAchievement(int achiv) {
    }

    static public void playSfx(int sfxId) {
    }

    static public void stopSfx(int sfxId) {
    }

    static public void setSfxVolume(int sfxId, float volume) {
    }

    static public void playMusic(int musicId) {
    }

    static public void stopMusic(int musicId) {
    }

    static public void setMusicVolume(int musicId, float volume) {
    }

    static public void loadSound(String fileName, int looping, int globalVolume, int duration) {
    }

    static public void releaseSound(int soundId) {
    }

    static public void exitGame() {
    }

    static public void testRewarded() {
    }

    /**
     * Does nothing; no purchase is started here.
     */
    static public void doBay(int offerId, int price) {
    }

    static public void onBuyEnd(){
        MainActivity.onBuyEnd();
    }

    static public void openCrossPromo() {
    }

    static public void openPromo(String url) {
    }

    static public void showVideoAds() {
        // The result arrives later through the rewarded-ad listener callbacks, not as a return
        // value.
        MainActivity.getActivity().showRewardedVideo();
    }
}
