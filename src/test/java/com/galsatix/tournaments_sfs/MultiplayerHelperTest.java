/*
 * Exercises the tournament MultiplayerHelper that MainActivity creates, against TournamentServer.
 * The tests steer that server with static hooks (failNextLogin, dropConnections, holdEvents,
 * refuseDelete and others) and read back its accounts, its scores and the ordered list of commands
 * it received. The game side is observed through the native calls that ShadowNativeGame records,
 * which game() waits for and unwraps. Work finishes on other threads, so the checks wait with
 * until(). Pending scores are checked through Utils.checkCache.
 */
package com.galsatix.tournaments_sfs;

import static org.junit.Assert.*;

import android.util.Base64;

import com.facebook.FacebookSdk;
import com.galsatix.sudoku.AppTestBase;
import com.galsatix.sudoku.ShadowNativeGame;
import com.galsatix.tournaments_sfs.utils.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import javax.imageio.ImageIO;

import sfs2x.client.TournamentServer;

/** Tournament play through the MultiplayerHelper that MainActivity creates at start. */
public class MultiplayerHelperTest extends AppTestBase {
    /**
     * Set by setUp; reassigned when the match test calls setUp again after recreating the
     * activity.
     */
    MultiplayerHelper h;

    @Before
    public void setUp() {
        start();
        h = activity.multiplayerHelper;
    }

    /** Waits for the game's call that starts with this text; gives its argument text. */
    static String game(String name) throws InterruptedException {
        // A one-element array lets the lambda hand back the match. If several calls match, the
        // last one wins.
        String[] hit = new String[1];
        until(() -> {
            synchronized (ShadowNativeGame.CALLS) {
                for (String c : ShadowNativeGame.CALLS) if (c.startsWith(name + "(")) hit[0] = c;
            }
            return hit[0] != null;
        });
        // Clears every recorded call, so the next game() waits for a new one.
        ShadowNativeGame.CALLS.clear();
        // Strips the name and its brackets: "nativeSetMultiplayerGameState(2)" gives "2".
        return hit[0].substring(name.length() + 1, hit[0].length() - 1);
    }

    /**
     * The device id kept in the "sfs" preferences; it is null before the first account and after a
     * successful delete.
     */
    String id() {
        return activity.getSharedPreferences("sfs", 0).getString("uniqueIdentifier", null);
    }

    TournamentServer.Account me() {
        return TournamentServer.account(id());
    }

    JSONObject login() throws Exception {
        // Asking for the user JSON triggers the login; the account comes back as nativeUserJson's
        // argument.
        h.getUserJson(0);
        return new JSONObject(game("nativeUserJson"));
    }

    /** Every connection breaks; the game hears STATE_GAMEOVER and the client is dropped. */
    static void loseConnection() throws InterruptedException {
        TournamentServer.dropConnections();
        assertEquals("2", game("nativeSetMultiplayerGameState"));
        // Waits until the client is dropped, so that later calls have to connect again.
        until(() -> MultiplayerHelper.tournamentZone.sfs == null);
    }

    /**
     * Counts the "login" commands the server has received in this test.
     */
    static long logins() {
        return TournamentServer.commands().stream().filter("login"::equals).count();
    }

    static byte[] png(int size) throws Exception {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        // Seeded random pixels compress poorly and repeat on every run, so a 160-pixel image gives
        // more than 64000 Base64 characters.
        Random r = new Random(1);
        for (int x = 0; x < size; x++) for (int y = 0; y < size; y++) img.setRGB(x, y, r.nextInt());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    @Test
    public void loginGivesAccountAndUploadsShrunkImage() throws Exception {
        byte[] big = png(160);
        int bigLength = Base64.encodeToString(big, Base64.DEFAULT).length();
        assertTrue(bigLength > 64000);
        Files.write(new File(activity.getFilesDir(), "selfGoogleImg.png").toPath(), big);
        JSONObject account = login();
        assertTrue(h.isLogined());
        assertEquals("Guest" + me().id, account.getString("name"));
        assertEquals(1, account.getInt("tournamentId"));
        until(() -> !me().imagePreview.isEmpty());
        // The uploaded preview is shorter than the stored image's Base64, so the image is shrunk
        // before it is sent.
        assertTrue(me().imagePreview.length() < bigLength);
    }

    @Test
    public void loginRefusedWithCode2AsksForUpdateAndStays() throws Exception {
        TournamentServer.failNextLogin(2);
        h.getUserJson(0);
        game("nativeMultiplayerNeedsUpdate");
        // The second request gets the same update notice, but the command list shows it sent no
        // second login.
        h.getUserJson(0);
        game("nativeMultiplayerNeedsUpdate");
        assertFalse(h.isLogined());
        assertEquals(Arrays.asList("login"), TournamentServer.commands());
    }

    @Test
    public void scoreIsSentAndCacheCleared() throws Exception {
        login();
        h.setNewRating(1, 300, 2, 1, 10, 20, 30);
        // The score cache empties once the score reaches the server.
        until(() -> !Utils.checkCache(activity));
        assertEquals(300, TournamentServer.score(id()).score);
    }

    @Test
    public void scoresBeforeTheFirstAccountAreSentOnceItArrives() throws Exception {
        // Both scores are made before any account exists; only the later one, 300, ends up on the
        // server after getCurrentTournament logs in.
        h.setNewRating(1, 200, 0, 0, 0, 0, 0);
        h.setNewRating(1, 300, 2, 1, 0, 0, 0);
        h.getCurrentTournament(0, 0);
        game("nativeLeaderboardJson");
        until(() -> TournamentServer.score(id()) != null && !Utils.checkCache(activity));
        assertEquals(300, TournamentServer.score(id()).score);
    }

    @Test
    public void leaderboardIsSorted() throws Exception {
        TournamentServer.addPlayer("p2", "Ann", 100, "");
        TournamentServer.addPlayer("p3", "Bob", 900, "");
        h.getCurrentTournament(0, 0);
        String json = game("nativeLeaderboardJson");
        // Players are ordered by score, highest first: Bob (900) takes place 1 and Ann (100) place
        // 2.
        assertTrue(json, json.matches(".*\"Bob\".*\"place\":1.*\"Ann\".*\"place\":2.*"));
    }

    @Test
    public void rewardIsCollected() throws Exception {
        login();
        h.setNewRating(1, 50, 1, 0, 0, 0, 0);
        until(() -> TournamentServer.score(id()) != null);
        h.sendEndTournament();
        until(() -> me().reward == 1);
        // The next login reports the reward, and the server then resets it to 0.
        assertEquals(1, login().getInt("reward"));
        until(() -> me().reward == 0);
        h.clearRewardDebug();
        until(() -> TournamentServer.commands().contains("reward_debug 0"));
    }

    @Test
    public void matchStartsWinsLeavesAndSurvivesLostConnection() throws Exception {
        login();
        File opponentImage = new File(activity.getFilesDir(), "opponentGoogleImg.png");
        Files.write(opponentImage.toPath(), new byte[]{1});
        h.startMultiplayerGame(2);
        // Starting a match deletes any opponent image left over from before.
        until(() -> !opponentImage.exists());
        TournamentServer.addPlayer("p2", "Ann", 100, Base64.encodeToString(png(8), Base64.DEFAULT));
        TournamentServer.joinMatch("p2");
        assertTrue(game("nativeStartMultiplayerGame").contains("\"name\":\"Ann\""));
        // LEVELS[0][0] "3-06" plays as level 5.
        assertEquals(5, h.getLevel()); // LEVELS[0][0] "3-06"
        assertTrue(h.isServer);
        assertTrue(opponentImage.length() > 1);
        // Sets the state directly so that the opponent leaves during play, which the game hears as
        // state "1".
        h.currentState = MultiplayerHelper.STATE_PLAYING;
        TournamentServer.leaveMatch("p2");
        assertEquals("1", game("nativeSetMultiplayerGameState"));
        h.doLeaveRoom();
        assertEquals(MultiplayerHelper.STATE_INIT, h.getMultiplayerState());
        until(() -> TournamentServer.commands().contains("leave room"));
        loseConnection();
        // Recreating the activity gives a new helper; the match level then moves on to 8, and the
        // login count reaches 2.
        controller.pause().stop().destroy();
        setUp();
        assertEquals(8, h.getLevel()); // the next start plays the next level, "4-09"
        login();
        assertEquals(2, logins());
        controller.pause().stop().destroy();
        // After the final destroy the zone must be disconnected.
        controller = null;
        assertFalse(MultiplayerHelper.tournamentZone.isConnected());
    }

    @Test
    public void deleteAccountForgetsDeviceIdOrIsRefused() throws Exception {
        login();
        String deviceId = id();
        TournamentServer.refuseDelete(true);
        h.deleteAccount();
        // A refused delete reports "false" and keeps the account.
        assertEquals("false", game("nativeOnDeleteAccount"));
        assertNotNull(me());
        TournamentServer.refuseDelete(false);
        h.deleteAccount();
        assertEquals("true", game("nativeOnDeleteAccount"));
        // An accepted delete removes the server account, clears the stored device id and logs out.
        assertNull(TournamentServer.account(deviceId));
        assertNull(id());
        until(() -> !h.isLogined() && TournamentServer.commands().contains("logout"));
    }

    @Test
    public void facebookLoginRenamesAccount() throws Exception {
        login();
        // Signing in with a Facebook id logs out and logs in again, and the account takes the
        // Facebook name and id.
        FacebookSdk.signInUser("fb77", "Mia", null);
        activity.facebookHelper.login();
        assertEquals("Mia", new JSONObject(game("nativeUserJson")).getString("name"));
        assertEquals("fb77", me().fbId);
        assertTrue(TournamentServer.commands().contains("logout"));
    }

    @Test
    public void callsBeforeLoginAreReplayedInOrder() throws Exception {
        // While the server holds its events, the calls below stay queued until the login
        // completes.
        TournamentServer.holdEvents();
        h.getUserJson(0);
        h.getCurrentTournament(0, 0);
        h.sendEndTournament();
        h.clearRewardDebug();
        TournamentServer.releaseEvents();
        until(() -> TournamentServer.commands().size() == 5);
        // The calls are replayed in the order made; sendEndTournament and clearRewardDebug each
        // arrive as "reward_debug 0".
        assertEquals(Arrays.asList("login", "user_info", "tournament_get2", "reward_debug 0", "reward_debug 0"),
                TournamentServer.commands());
    }

    @Test
    public void scoreCacheRules() throws Exception {
        login();
        // The server is now on tournament 2 while the score is for tournament 1; the helper
        // refreshes the user JSON and drops the stale score.
        TournamentServer.setTournamentId(2);
        h.setNewRating(1, 400, 0, 0, 0, 0, 0);
        assertEquals(2, new JSONObject(game("nativeUserJson")).getInt("tournamentId"));
        assertFalse(Utils.checkCache(activity));
        loseConnection();
        // After reconnecting, a score for the current tournament (2) is sent.
        h.setNewRating(2, 500, 0, 0, 0, 0, 0);
        until(() -> TournamentServer.score(id()) != null && !Utils.checkCache(activity));
        assertEquals(500, TournamentServer.score(id()).score);
        loseConnection();
        // A score for the old tournament causes a third login but is not stored, so the server
        // keeps 500.
        h.setNewRating(1, 600, 0, 0, 0, 0, 0);
        until(() -> logins() == 3 && !Utils.checkCache(activity));
        assertEquals(500, TournamentServer.score(id()).score);
        TournamentServer.setTournamentId(0);
        login();
        int sent = TournamentServer.commands().size();
        // With tournament id 0, the score stays cached and no command is sent.
        h.setNewRating(0, 700, 0, 0, 0, 0, 0);
        assertTrue(Utils.checkCache(activity));
        assertEquals(sent, TournamentServer.commands().size());
    }

    @Test
    public void onlyLogoutAndReconnectLogsInAgain() throws Exception {
        login();
        // A plain logout does not reconnect; the command list shows a new login only after
        // logoutAndReconnect.
        h.logout();
        until(() -> !h.isLogined());
        h.logoutAndReconnect();
        assertEquals("Guest" + me().id, new JSONObject(game("nativeUserJson")).getString("name"));
        assertEquals(Arrays.asList("login", "user_info", "logout", "logout", "login", "user_info", "set_image"),
                TournamentServer.commands());
    }

    @Test
    public void logoutAndReconnectBeforeAnyAccountLogsInAgain() throws Exception {
        // The account is created by the tournament request, with no earlier user JSON;
        // reconnecting keeps the same account id.
        h.getCurrentTournament(0, 0);
        until(h::isLogined);
        h.logoutAndReconnect();
        assertEquals(me().id, new JSONObject(game("nativeUserJson")).getInt("id"));
    }
}
