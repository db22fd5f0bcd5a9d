/*
 * Tests the Facebook helper through the game's activity: login, the tournament sign-in, the saved
 * profile picture, link and photo sharing, and the access-token tracker. Each test signs a user
 * into FacebookSdk, starts the activity, and drives the activity's facebookHelper. It then checks
 * three kinds of effect: the "fbFriends" preferences, the calls recorded in ShadowNativeGame, and
 * the TournamentServer account or commands. Asynchronous results are awaited with until() before
 * asserting. Share results are read from ShareDialog.SHOWN, in the order the dialogs were shown.
 */
package com.galsatix.sudoku;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import sfs2x.client.TournamentServer;

public class FacebookHelperTest extends AppTestBase {
    /**
     * True when any log line under the "cocos_main" tag starts with the prefix; call
     * ShadowLog.reset() first to count only later lines.
     */
    private static boolean logged(String start) {
        return ShadowLog.getLogsForTag("cocos_main").stream().anyMatch(l -> l.msg.startsWith(start));
    }

    /**
     * PNG is lossless, so a decoded copy keeps the source's size and pixels; the
     * try-with-resources closes the stream even if compress fails.
     */
    private static void save(Bitmap b, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Registers user "1001" in FacebookSdk with a 40x30 picture, so that a later login finds
     * someone; the width of 40 is what the picture test checks.
     */
    private static void signIn() throws Exception {
        File pic = File.createTempFile("pic", ".png");
        save(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), pic);
        FacebookSdk.signInUser("1001", "Ann Lee", pic);
    }

    /**
     * The preference file where the helper keeps "selfJson" and the "imageLoaded_<id>" marks that
     * these tests inspect.
     */
    private SharedPreferences fbPrefs() {
        return activity.getSharedPreferences("fbFriends", Context.MODE_PRIVATE);
    }

    /**
     * Writes the screen that postPhoto crops; until this file exists postPhoto shows no dialog.
     */
    private File capture(Bitmap b) throws Exception {
        File file = new File(activity.getFilesDir(), "CaptureScreenTest.png");
        save(b, file);
        return file;
    }

    /** The tournament account of this device (MultiplayerHelper logs in under a saved id). */
    private TournamentServer.Account account() {
        // Looks the account up by the "uniqueIdentifier" saved in the "sfs" preferences, or by ""
        // when none is saved; callers check for null because the account appears only after the
        // asynchronous sign-in.
        return TournamentServer.account(activity.getSharedPreferences("sfs", Context.MODE_PRIVATE).getString("uniqueIdentifier", ""));
    }

    @Test
    public void loginSignsInGameAndTournament() throws Exception {
        signIn();
        start();
        activity.facebookHelper.login();
        // Login finishes asynchronously; the game hears of it only after the profile has loaded.
        until(() -> ShadowNativeGame.CALLS.contains("cppGamePlayIsLoggedIn(Ann Lee)"));
        assertEquals("1001", new JSONObject(fbPrefs().getString("selfJson", "")).getString("id"));
        assertEquals("1001", activity.facebookHelper.getFacebookId());
        assertEquals("Ann Lee", activity.facebookHelper.getName());
        // The tournament account receives the Facebook id after the game call, so it is polled
        // separately.
        until(() -> account() != null && "1001".equals(account().fbId));
        assertEquals("Ann Lee", account().name);
        activity.facebookHelper.logout();
        // After logout the id reads as an empty string, not null.
        assertEquals("", activity.facebookHelper.getFacebookId());
    }

    @Test
    public void loginWithNobodySignedInCancels() throws Exception {
        start();
        activity.facebookHelper.login();
        idle();
        // With nobody signed in the SDK cancels and the profile request fails; nothing is stored,
        // the game is not told, and no tournament command is sent.
        assertTrue(logged("FacebookCallback onCancel"));
        assertTrue(logged("getSelf error"));
        assertEquals("", activity.facebookHelper.getFacebookId());
        assertNull(activity.facebookHelper.getName());
        assertFalse(fbPrefs().contains("selfJson"));
        assertFalse(ShadowNativeGame.CALLS.toString().contains("cppGamePlayIsLoggedIn"));
        assertTrue(TournamentServer.commands().isEmpty());
    }

    @Test
    public void pictureSavedAndMarkedForTournament() throws Exception {
        TournamentServer.holdEvents(); // the tournament's account answer would take the mark
        signIn();
        start();
        activity.facebookHelper.login();
        // Both conditions are needed: the preference mark and the game's notification are written
        // at different moments.
        until(() -> fbPrefs().contains("imageLoaded_1001") && ShadowNativeGame.CALLS.contains("nativeSelfImageLoaded()"));
        File saved = new File(activity.getFilesDir(), "selfGoogleImg.png");
        // A width of 40 proves the saved file is the signed-in user's picture.
        assertEquals(40, BitmapFactory.decodeFile(saved.getPath()).getWidth());
        assertTrue(fbPrefs().getBoolean("imageLoaded_1001", false));
        assertTrue(activity.isNeedUpdateImage());

        // createNewFile returning true shows the cached image did not already exist; once it does,
        // getPicture2 skips fetching, so no "getPicture for" line follows the log reset.
        assertTrue(new File(activity.getFilesDir(), "fbImage_1001.png").createNewFile());
        ShadowLog.reset();
        activity.facebookHelper.getPicture2("1001");
        assertFalse(logged("getPicture for"));
    }

    @Test
    public void shareLinkAndPhoto() throws Exception {
        start();
        activity.facebookHelper.postLink("Solved in 3:12");
        activity.facebookHelper.postPhoto(0, 0, 1, 1); // no capture yet
        capture(Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888));
        // 0.6 + 0.5 = 1.1 of the width lies outside the capture, so no dialog is shown; only the
        // link and the last photo count toward the two.
        activity.facebookHelper.postPhoto(0.6, 0, 0.5, 1); // beyond the right edge
        activity.facebookHelper.postPhoto(0, 0, 1, 1);
        assertEquals(2, ShareDialog.SHOWN.size());
        ShareLinkContent link = (ShareLinkContent) ShareDialog.SHOWN.get(0);
        assertEquals("Solved in 3:12", link.getQuote());
        assertTrue(link.getContentUrl().toString().startsWith("https://play.google.com/store/apps/details?id="));
        assertEquals(1, ((SharePhotoContent) ShareDialog.SHOWN.get(1)).getPhotos().size());
    }

    @Test
    public void loadSelfKeepsOldNameWhenNameMissing() throws Exception {
        // A helper built without the activity, to call loadSelf directly; a profile without "name"
        // replaces the id but leaves the earlier name.
        FacebookHelper helper = new FacebookHelper();
        helper.loadSelf(new JSONObject("{\"id\":\"1\",\"name\":\"Ann\"}"));
        helper.loadSelf(new JSONObject("{\"id\":\"2\"}"));
        assertEquals("2", helper.ID);
        assertEquals("Ann", helper.Name);
    }

    @Test
    public void photoCropsByFractions() throws Exception {
        start();
        Bitmap screen = Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.RED);
        screen.setPixel(20, 100, Color.BLUE);
        screen.setPixel(119, 299, Color.GREEN);
        capture(screen);
        // Fractions of 200x400 give x 20, y 100, width 100 and height 200, so the blue pixel at
        // (20,100) lands at (0,0) and the green one at (119,299) at (99,199).
        activity.facebookHelper.postPhoto(0.1, 0.25, 0.5, 0.5);
        Bitmap shared = ((SharePhotoContent) ShareDialog.SHOWN.get(0)).getPhotos().get(0).getBitmap();
        assertEquals(100, shared.getWidth());
        assertEquals(200, shared.getHeight());
        assertEquals(Color.BLUE, shared.getPixel(0, 0));
        assertEquals(Color.GREEN, shared.getPixel(99, 199));
    }

    @Test
    public void trackerReloadsOnNewTokenNotOnLogout() throws Exception {
        TournamentServer.holdEvents();
        signIn();
        start();
        String token = FacebookSdk.getSignedInUser().token;
        // Setting a new current token, with no login() call, is enough for the tracker to load the
        // profile and tell the game.
        AccessToken.setCurrentAccessToken(new AccessToken(token, "app", "1001", new Date(System.currentTimeMillis() + 3600000)));
        until(() -> ShadowNativeGame.CALLS.contains("cppGamePlayIsLoggedIn(Ann Lee)"));
        ShadowLog.reset();
        // Logout clears the token; the tracker must not try to reload, so neither profile log line
        // appears.
        activity.facebookHelper.logout();
        idle();
        assertFalse(logged("getSelf error"));
        assertFalse(logged("Facebook getSelf"));
    }
}
