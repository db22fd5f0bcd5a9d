/*
 * Connects the game's multiplayer and tournament screens to a SmartFoxServer-backed
 * TournamentZone. Public methods called from the activity either forward a request to the zone or,
 * when not logged in, start a login and queue a FuncType to replay later. Login is a small state
 * machine: from Unknown the zone connects, onConnect moves to Connected and logs in with a device
 * UUID plus any stored or Play Games identity, and onLogin moves to Logined and replays the queue
 * in order. Zone callbacks turn server replies into JSON or state codes and pass them to
 * MainActivity's native methods on the GL thread. Scores are cached locally before sending, then
 * resent or dropped by tournament id, and avatars move between Base64 strings and PNG files in the
 * app's files directory.
 */
package com.galsatix.tournaments_sfs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.galsatix.sudoku.MainActivity;
import com.galsatix.tournaments_sfs.models.Account;
import com.galsatix.tournaments_sfs.models.AccountPreview;
import com.galsatix.tournaments_sfs.models.TournamentPage;
import com.galsatix.tournaments_sfs.models.UserSimple;
import com.galsatix.tournaments_sfs.utils.CustomException;
import com.galsatix.tournaments_sfs.utils.ImageChangedListener;
import com.galsatix.tournaments_sfs.utils.ImageDownloadListener;
import com.galsatix.tournaments_sfs.utils.Utils;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import sfs2x.client.entities.Room;

/**
 * Serves as the zone's listener for connection, login, tournament and room events, and as the
 * image listener, so every server reply for this session comes back through this one object.
 */
public class MultiplayerHelper implements
        TournamentZone.ConnectionListener,
        TournamentZone.LoginListener,
        TournamentZone.TournamentListener,
        TournamentZone.RoomListener,
        ImageChangedListener, ImageDownloadListener
{
    public static final String TAG = "cocos_mp";

    /**
     * Local PNG holding the player's own avatar; updateImage uploads it when the server has none,
     * and it may be overwritten with a smaller copy.
     */
    static final String mpImageFileName = "selfGoogleImg.png";
    /**
     * Static, so it is shared by every helper; each constructor replaces it with a new zone, and
     * onDestroy tears down whichever zone is current.
     */
    public static TournamentZone tournamentZone;

    private MainActivity context;

    public static final String[][] LEVELS = new String[][]{
            {"3-06","4-09","16-01","22-14","3-20","20-06","25-03","05-11","17-21","19-07","20-23","22-05","23-09","5-08","8-22","6-20","17-07"},
            {"3-08","4-11","16-02","23-02","10-01","21-05","25-18","8-09","18-03","19-08","21-03","22-24","23-11","5-13","9-08","8-10","17-10"},
            {"3-11","10-25","17-02","23-05","16-04","22-12","26-01","13-12","18-04","19-12","21-23","23-01","23-15","7-21","9-09","8-12","17-15"},
            {"4-02","12-01","19-01","25-01","20-01","24-11","26-03","14-17","18-05","20-04","22-02","23-03","24-01","8-05","10-24","8-14","17-18"},
            {"2-15","4-03","21-01","25-18","20-03","24-17","26-11","16-09","19-02","20-08","22-03","23-04","24-03","8-21","10-29","8-23","18-08"},
    };

    public static byte
            STATE_INIT = -1,
            STATE_PLAYING = 0,
            STATE_WON = 1,
            STATE_GAMEOVER = 2,
            STATE_MAP_SELECT = 3,    //запрос на выбор карты
            STATE_MAP_CONFIRM = 4,   //подтверждение выбора
            BREAK_CONNECTION = 7
    ;

    /**
     * Game-state code from the STATE_ constants, read by native code through
     * getState/getMultiplayerState; STATE_INIT means no match is in progress, which
     * startMultiplayerGame requires.
     */
    public byte currentState;


    /**
     * Set by onStartGame to true when this player is the first entry of the players array.
     */
    public boolean isServer = false;

    private UserSimple opponentUser;
    /**
     * Non-null while in a room; cleared on disconnect, logout and when this player leaves, and a
     * non-null value blocks startMultiplayerGame.
     */
    private Room curRoom;
    private int currentMagicId;

    public String opponentName;
    public int opponentScore;
    public int opponentSubscriptionStatus;
    public String opponentHref;
    public String userImgHref;
    private boolean isProcessing;
    /**
     * Index into the current LEVELS row, fixed in the constructor and read by getLevel.
     */
    private byte level;
    private byte level_rotation_index;    //0 - 4
    private byte previousLevel;

    enum State {
        Unknown,
        Connected,
        ConnectWaiting,
        Logined,
        LoginWaiting,
        IncorectVersion,
    }

    enum FuncType {
        GetAccaunt,
        joinRoom,
        getCurrentTournamentPage,
        getReward,
        SendScore,
        MagicSendScore,
        MagicGet,
        Reconnect,
        ClearImage,
        DeleteAccount,
        clearRewardDebug,
    }

    /**
     * Connection and login progress; only Logined lets requests go straight to the zone,
     * everything else makes callers queue work and call doLogin.
     */
    private State state = State.Unknown;
    /**
     * Null until the first successful onAccount; onStartGame and updateImage read its fields
     * without a null check.
     */
    private Account account;

    // calls queued until the login completes
    private List<FuncType> callFunc = Collections.synchronizedList(new ArrayList<>());



    public MultiplayerHelper(MainActivity context){
        this.context = context;
        currentState = STATE_INIT;
        isProcessing = false;
        level = -1;
        level_rotation_index = 0;

        SharedPreferences settings = MainActivity.getActivity().getSharedPreferences("multiplayer", Context.MODE_PRIVATE);
        // On first run the default -1 gives level 0 on the next line; a stored 16 with 17 entries
        // per row wraps to (16 + 1) % 17 = 0.
        previousLevel = (byte) settings.getInt("previousLevel", -1);
        // Each start plays the level after the one the previous start played, kept for the next.
        level = (byte) ((previousLevel + 1) % LEVELS[level_rotation_index].length);
        settings.edit().putInt("previousLevel", level).apply();

        // Registers this helper for login, tournament and room callbacks; init is also given the
        // helper, which implements the connection listener.
        tournamentZone = new TournamentZone();
        tournamentZone.init(this);
        tournamentZone.setLoginListener(this);
        tournamentZone.setTournamentListener(this);
        tournamentZone.setRoomListener(this);
    }

    public void onDestroy() {
        if (tournamentZone != null) {
            tournamentZone.destroy();
        }
    }

    /**
     * Returns a device-wide random UUID stored in the "sfs" preferences, creating and saving it on
     * first use, so the same id is sent on every login until onDeleteAccount removes it.
     */
    private String getSavedUniqueIdentifier()
    {
        SharedPreferences preferences = context.getSharedPreferences("sfs", Context.MODE_PRIVATE);
        if (preferences.contains("uniqueIdentifier"))
        {
            return preferences.getString("uniqueIdentifier", "");
        }
        else
        {
            String uniqueIdentifier = UUID.randomUUID().toString();
            preferences.edit().putString("uniqueIdentifier", uniqueIdentifier).apply();
            return uniqueIdentifier;
        }
    }

    private void deleteSavedUniqueIdentifier(Context context) {
        context.getSharedPreferences("sfs", Context.MODE_PRIVATE).edit().remove("uniqueIdentifier").apply();
    }

    public int getState() {
        return currentState;
    }

    public void initMap(){
        Log.i(TAG, "initMap, id=" + tournamentZone.getTournamentId());
    }

    public void readMap(DataInputStream data) throws Exception {
        Log.i(TAG, "readMap");
    }

    // non void
    public boolean isLogined(){
        Log.i(TAG,"isLogined=" + state);
        return state == State.Logined;
    }

    // void
    public void logout(){
        // Queued calls are dropped so nothing is replayed after a later login that the caller did
        // not request.
        tournamentZone.logout();
        synchronized (callFunc) {
            callFunc.clear();
        }
    }

    // void
    public void logoutAndReconnect(){
        // The queue is reduced to a single Reconnect entry, which onLogout recognises so it can
        // log in again instead of stopping.
        synchronized (callFunc) {
            callFunc.clear();
            callFunc.add(FuncType.Reconnect);
        }
        // When connected, the relogin happens later from onLogout; otherwise doLogin(true) runs
        // now and the Reconnect entry is replayed by onLogin.
        if (tournamentZone.isConnected()) {
            tournamentZone.logout();
        }else{
            doLogin(true);
        }

    }

    public void doLogin(){
        doLogin(false);
    }

    private static final String prefFacebookId = "prefFacebookId2";


    public String getFacebookId(){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty string both when the key was never set and after removeFacebookId,
        // which stores "" instead of deleting the key.
        return settings.getString(prefFacebookId, "");
    }

    public void removeFacebookId(){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        settings.edit().putString(prefFacebookId, "").apply();
    }

    public void doLogin(boolean reconnect){
        Log.i(TAG,"doLogin, state=" + state);

        // A version mismatch is sticky: it only repeats the native update notice, and neither
        // branch below runs until onDisconnect resets the state to Unknown.
        if(state == State.IncorectVersion){
            context.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.nativeMultiplayerNeedsUpdate();
                }
            });
        }
        // When not yet connected this only starts the connection and returns with ConnectWaiting;
        // onConnect then calls doLogin() again without the reconnect flag.
        if(state == State.Unknown) {
            if(tournamentZone.isConnected()){
                state = State.Connected;
            }else{
                tournamentZone.connect();
                state = State.ConnectWaiting;
            }
        }

        Log.i(TAG,"doLogin, state2=" + state);


        // Logs in only from Connected; in ConnectWaiting, LoginWaiting or Logined the call does
        // nothing beyond logging, so repeated calls are harmless.
        if (state == State.Connected){
            String id = getSavedUniqueIdentifier();
            String accountId = context.getOldAccountId();
            String accountName = null;
            // An empty stored id counts as none, so the Play Games or guest branches decide the
            // identity.
            if(accountId != null && accountId.isEmpty())accountId = null;
            if (accountId == null){
                if (context.gamePlayIsAuthenticated && context.gamePlayPlayer != null) {
                    // The prefixed player id becomes the account id, and the display name is sent
                    // as the account name.
                    accountId = "GooglePlay2_" + context.gamePlayPlayer.getPlayerId();
                    accountName = context.gamePlayPlayer.getDisplayName();
                    File fileFb = new File(context.getApplicationContext().getFilesDir(),mpImageFileName);
                    File fileMp = new File(context.getApplicationContext().getFilesDir(),mpImageFileName);
                    Log.i(TAG, "fileFb.exists()=" + fileFb.exists() + ", fileMp.exists()=" + fileMp.exists());
                    if (fileFb.exists() && !fileMp.exists()) {
                        try {
                            Utils.copy(fileFb, fileMp);
                        } catch (Exception e) {
                            Log.e(TAG, "Utils.copy", e);
                        }
                    }
                } else if (reconnect) {
                    // Guest renaming reads account.id; with no account loaded yet the name is
                    // left as it is.
                    if (account != null) accountName = "Guest" + account.id;
                    // Queued so onLogin clears the server-side image for the guest after logging
                    // in.
                    synchronized (callFunc) {
                        callFunc.add(FuncType.ClearImage);
                    }
                }
            }else{
                accountName = context.getOldAccountName();
            }
            Log.i(TAG, "nonSingUpLogin, id = " + id + ", fbId=" + accountId + ", rename=" + reconnect + ", fbName=" + accountName);
            // State moves to LoginWaiting at once; onLogin later moves it to Logined on success,
            // or back to Connected for a retry.
            tournamentZone.nonSingUpLogin(id, accountId, accountName);
            state = State.LoginWaiting;
        }
    }

    /**
     * Remembers which debug value to send, because a queued clearRewardDebug entry carries no
     * argument; if both debug calls queue before login, every replay sends the last value set.
     */
    int RewardDebugType = 0;

    // void
    public void clearRewardDebug(){
        Log.i(TAG,"clearRewardDebug: state=" + state);
        RewardDebugType = 0;

        if(state != State.Logined) {
            doLogin();
            // doLogin runs before queuing, but the entry is only replayed by onLogin after a
            // successful login.
            synchronized (callFunc) {
                callFunc.add(FuncType.clearRewardDebug);
            }
            return;
        }
        tournamentZone.sendRewardDebug(0);
    }
    // void
    public void sendEndTournament(){
        Log.i(TAG,"sendEndTournament: state=" + state);
        RewardDebugType = 1;

        if(state != State.Logined) {
            doLogin();
            synchronized (callFunc) {
                callFunc.add(FuncType.clearRewardDebug);
            }
            return;
        }
        tournamentZone.sendRewardDebug(1);
    }


    private int lastLeague = -1;

    // void
    public void startMultiplayerGame(int exp){
        Log.i(TAG,"startMultiplayerGame: "+ exp + ", state=" + state);

        // Stored even when the request is queued or rejected below.
        lastLeague = exp;

        if(state != State.Logined) {
            doLogin();
            synchronized (callFunc) {
                callFunc.add(FuncType.joinRoom);
            }
            return;
        }

        // Rejects a second start while a match or room is active; the queued replay in onLogin
        // calls startGame directly and skips these checks.
        if (currentState != STATE_INIT
                || curRoom != null
                ){
            Log.e(TAG, "return!!!, currentState=" + currentState + ", curRoom=" + curRoom);
            return;
        }
        if(account == null) {
            Log.e(TAG, "return!!!, account == null");
            return;
        }

        currentState = STATE_INIT;

        tournamentZone.startGame();
    }

    // int non void
    public int getMultiplayerState(){
        Log.i(TAG,"getMultiplayerState");

        return currentState;
    }

    // void
    public void setNewRating(int tournamentId, int score, int win, int loss, int evTime1, int evTime2, int evTime3) {
        Log.i(TAG, "setNewRating: " + tournamentId + ", score: " + score);
        if (account != null)
            account.rating = score;
        Log.i(TAG, "state: " + state);

        // With no account yet the zone's tournament id is not used. For example, setNewRating(0,
        // 1500, ...) sends to the zone's current id, say 42, when an account is loaded, and to 0
        // otherwise.
        int curTournamentId = account != null ? tournamentZone.getTournamentId() : 0;
        int tournamentIdToSend = tournamentId > 0 ? tournamentId : curTournamentId;

        // Cached before sending, so a score survives a failed send or a missing login and can be
        // resent by onLogin or onAccount.
        Utils.setCache(context, score, win, loss, tournamentIdToSend, evTime1, evTime2, evTime3);
        if (state == State.Logined) {
            Log.i(TAG, "1");
            tournamentZone.sendScore(tournamentIdToSend, score, win, loss, evTime1, evTime2, evTime3);
        } else {
            Log.i(TAG, "2");
            doLogin();
            synchronized (callFunc) {
                callFunc.add(FuncType.SendScore);
            }
        }
    }

    // void
    public void doLeaveRoom(){
        Log.i(TAG,"doLeaveRoom");
        context.stopWaiting(true);
            // Resets to STATE_INIT immediately, without waiting for onLeaveRoom.
            tournamentZone.leaveRoom();
            currentState = STATE_INIT;
    }

    // int non void
    public int getLevel(){
        Log.i(TAG,"getLevel");
        // Entries look like "3-06": the part after the dash minus one gives a zero-based level,
        // e.g. "3-06" becomes 5. The level is chosen when this helper is created.
        return Integer.parseInt(LEVELS[level_rotation_index][level].split("-")[1]) - 1;
    }

    // void
    public void getUserJson(int param) {
        Log.i(TAG, "getUserJson: " + param + ", state=" + state);
        if(state == State.Logined) {
            // The reply arrives in onAccount, which sends the account JSON to native code; param
            // is only logged.
            tournamentZone.getAccount();

        } else {
            doLogin();
            synchronized (callFunc) {
                callFunc.add(FuncType.GetAccaunt);
            }
        }
    }

    // void
    public void getCurrentTournament(int dir, int place){
        if(state != State.Logined) {
            doLogin();
            synchronized (callFunc) {
                callFunc.add(FuncType.getCurrentTournamentPage);
            }
            return;
        }

        // dir and place are only logged; the zone request takes no arguments.
        Log.i(TAG,"getCurrentTournament: dir=" + dir + ", place=" + place);

        tournamentZone.getCurrentTournamentPage();
    }



    private String logEx(String func, CustomException ex){
        return logEx(func,ex,false);
    }

    /**
     * Returns "null" when ex is null, otherwise the exception's text for this context; used only
     * to build log lines.
     */
    private String logEx(String func, CustomException ex, boolean checkOnNull){
        String exStr = "null";
        if(ex != null && !checkOnNull) {
            Map<String, Object> parames = new HashMap<String, Object>();
            parames.put("func", func);
            parames.put("ex", ex.toString(context));
        }
        if(ex != null) exStr = ex.toString(context);
        return exStr;
    }


    private void updateImage(){
        //пользователь ещё не загрузил себе картинку на сервер, а это значит, что надо отправить ему свою
        if(account.imagePreview == null || account.imagePreview.isEmpty()){
            File fileMp = new File(context.getApplicationContext().getFilesDir(),mpImageFileName);
            Log.i(TAG, "updateImage: fileMp.exists(): " + fileMp.exists());
            if(fileMp.exists()){
                String image = null;
                try {
                    FileInputStream stream = new FileInputStream(fileMp);
                    // Reads the whole file into an array sized from File.length, which limits this
                    // path to files under 2 GB.
                    byte[] data = new byte[(int) fileMp.length()];
                    stream.read(data);
                    stream.close();
                    Log.i(TAG, "file.length=" + data.length);

                    image = Base64.encodeToString(data, Base64.DEFAULT);

                    Log.i(TAG, "updateImage, image=" + image.length());
                    // Base64 turns every 3 bytes into 4 characters, and DEFAULT also inserts line
                    // breaks, so 64000 characters is a PNG of just under 48,000 bytes.
                    if(image.length() > 64000){
                        // The file is replaced by a copy scaled to 90% in each dimension, for
                        // example 1000x800 becomes 900x720. The shrink happens once per call, not
                        // repeatedly until the size fits.
                        fileMp.delete();

                        Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                        Bitmap scaled = Bitmap.createScaledBitmap(bm, (int)(bm.getWidth() * 0.9f), (int)(bm.getHeight() * 0.9f), false);
                        Log.i(TAG, "bm.getWidth()=" + bm.getWidth() + ", bm.getHeight()=" + bm.getHeight());
                        FileOutputStream out = context.openFileOutput(mpImageFileName, Context.MODE_PRIVATE);
                        scaled.compress(Bitmap.CompressFormat.PNG, 90, out);
                        out.close();

                        fileMp = new File(context.getApplicationContext().getFilesDir(),mpImageFileName);
                        FileInputStream stream2 = new FileInputStream(fileMp);
                        data = new byte[(int)fileMp.length()];
                        stream2.read(data);
                        stream2.close();

                        image = Base64.encodeToString(data, Base64.DEFAULT);

                        Log.i(TAG, "updateImage, image2=" + image.length());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "updateImage", e);
                }

                Log.i(TAG, "image != null: " + (image != null));
                // Sends whatever encoding succeeded; if an exception happened before the first
                // encode, image stays null and nothing is uploaded.
                if(image != null && (account.imagePreview == null || account.imagePreview.isEmpty() || !image.equals(account.imagePreview))) {
                    Log.i(TAG, "tournamentZone.setImage");
                    tournamentZone.setImage(image);
                }
            }
        }
    }


    private void saveOpponentImage() {
        try {
            Log.i(TAG, "saveOpponentImage");

            // The opponent's preview is decoded from Base64 and saved as a lossless PNG for native
            // code to load; undecodable data gives a null bitmap and no file.
            if (opponentUser.imagePreview != null && !opponentUser.imagePreview.isEmpty()) {
                byte[] data = Base64.decode(opponentUser.imagePreview, Base64.DEFAULT);
                Log.i(TAG, "data: " + data.length);
                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                Log.i(TAG, "bmp: " + bmp);
                if (bmp != null) {
                    FileOutputStream out = context.openFileOutput("opponentGoogleImg.png", Context.MODE_PRIVATE);
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "saveOpponentImage", e);
        }
    }

    @Override
    public void onChangedImage() {
        // Native image callbacks always run on the GL thread, not on the caller's thread.
        context.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.nativeSelfImageLoaded();
            }
        });
    }

    @Override
    public void onCompleted(boolean finish) {
        Log.i(TAG, "downloadImage.onCompleted: " + finish);
        // A download that did not finish sends no notice, so native code keeps its previous image.
        if(finish) {
            context.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.nativeSelfImageLoaded();
                }
            });
        }
    }



    //=================================================================================================TournamentZone
    @Override
    public void onConnect() {
        Log.i(TAG, "onConnect");
        // Continues a login that doLogin started by connecting first, or does a fresh one after a
        // disconnect.
        state = State.Connected;
        doLogin();
    }

    @Override
    public void onDisconnect(CustomException ex) {
        // Back to Unknown, so the next doLogin reconnects; any match in progress is reported to
        // native code as game over.
        state = State.Unknown;
        Log.i(TAG, "onDisconnect: " + logEx("onDisconnect", ex, true));
        Log.i(TAG, "nativeSetMultiplayerGameState1 STATE_GAMEOVER");
        MainActivity.nativeSetMultiplayerGameState(STATE_GAMEOVER);
        curRoom = null;
        context.stopWaiting(true);
    }
    @Override
    public void onLogin(CustomException ex) {
        Log.i(TAG, "onLogin: " + logEx("onLogin", ex));

        if(ex == null) {
            // Set before the replay loop, so requests made while replaying go straight to the zone
            // instead of being queued again.
            state = State.Logined;
            synchronized (callFunc) {
                Log.i(TAG, "onLogin, size: " + callFunc.size());
                // Replays queued requests in the order they were added; each entry triggers its
                // own zone call, so duplicates cause repeated requests.
                for (FuncType ft : callFunc) {
                    Log.i(TAG, "call: " + ft);
                    if (ft == FuncType.GetAccaunt) {
                        tournamentZone.getAccount();

                    } else if (ft == FuncType.joinRoom) {
                        tournamentZone.startGame();

                    }else if (ft == FuncType.getCurrentTournamentPage) {

                        tournamentZone.getCurrentTournamentPage();

                    }else if (ft == FuncType.DeleteAccount) {
                        tournamentZone.deleteAccount();

                    }else if (ft == FuncType.clearRewardDebug) {
                        // Uses the latest RewardDebugType rather than the value in effect when the
                        // entry was queued.
                        tournamentZone.sendRewardDebug(RewardDebugType);

                    }else if (ft == FuncType.getReward) {
                        tournamentZone.getReward();

                    }else if (ft == FuncType.SendScore && account == null) {
                        // No account yet, so the zone knows no tournament: the account's
                        // arrival (onAccount) checks the cached score and sends it.
                        tournamentZone.getAccount();

                    }else if (ft == FuncType.SendScore) {
                        int tournamentId = Utils.getCacheTournamentID(context);
                        Log.i(TAG, "tournamentZone.tournamentId="+tournamentZone.tournamentId + ", cacheTournamentID="+tournamentId);
                        // A cached score from another tournament is discarded rather than sent, so
                        // it never counts toward the wrong tournament.
                        if (tournamentZone.tournamentId == tournamentId) {
                            Log.d(TAG, "Cache is not empty");
                            // The account was filled by an earlier onAccount (see above).
                            account.rating = Utils.getCache(context);
                            int win = Utils.getCacheWin(context);
                            int loss = Utils.getCacheLoss(context);
                            tournamentZone.sendScore(tournamentId, account.rating, win, loss, Utils.getCacheEvTime1(context), Utils.getCacheEvTime2(context), Utils.getCacheEvTime3(context));
                        }else{
                            Utils.clearCache(context);
                        }
                    }else if (ft == FuncType.ClearImage) {
                        tournamentZone.setImage("");
                    }else if (ft == FuncType.Reconnect) {
                        // The Reconnect entry clears the server image and then reloads the
                        // account, whose onAccount may upload the local image again.
                        tournamentZone.setImage("");
                        tournamentZone.getAccount();
                    }
                }
                // Cleared only after a successful login; on failure the entries stay queued for
                // the next successful login.
                callFunc.clear();
            }
        }else {
            // Code 2 switches to IncorectVersion; any other failure returns to Connected so a
            // later doLogin tries again.
            if(ex.code == 2){
                state = State.IncorectVersion;
                context.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.nativeMultiplayerNeedsUpdate();
                    }
                });

            }else{
                state = State.Connected;
            }
        }
    }

    @Override
    public void onLogout() {
        Log.i(TAG, "onLogout");
        state = State.Connected;
        curRoom = null;
        synchronized (callFunc) {
            // Only a lone Reconnect entry triggers an automatic relogin; the account is then
            // fetched again after the new login. Any other queue just ends the waiting state.
            if(callFunc.size() == 1 && callFunc.get(0) == FuncType.Reconnect){
                callFunc.clear();
                callFunc.add(FuncType.GetAccaunt);
                doLogin(true);
                return;
            }
        }
        context.stopWaiting(true);
    }

    @Override
    public void onAccount(ISFSObject object, CustomException ex) {
        Log.i(TAG, "onAccount: " + logEx("onAccount", ex));
        if(ex == null) {
            final Account account = Account.getAccountFromSFSObject(object);
            // Stored before the cache check, so the SendScore replay in onLogin finds a non-null
            // account.
            this.account = account;

            boolean result = Utils.checkCache(context);
            Log.i(TAG, "onAccount: checkCache=" + result);

            if (result) {
                int tournamentId = Utils.getCacheTournamentID(context);
                // For example, a score cached for tournament 41 is dropped once the zone reports
                // 42, while a matching id overrides the server rating with the cached one and
                // resends it.
                if (tournamentZone.tournamentId != tournamentId) {
                    Log.d(TAG, "Cache from previous tournament");
                    Utils.clearCache(context);
                }else{
                    Log.d(TAG, "Cache is not empty");
                    account.rating = Utils.getCache(context);
                    int win = Utils.getCacheWin(context);
                    int loss = Utils.getCacheLoss(context);
                    tournamentZone.sendScore(tournamentId, account.rating, win, loss, Utils.getCacheEvTime1(context), Utils.getCacheEvTime2(context), Utils.getCacheEvTime3(context));
                }
            }

            // Serialised before the image check below, so the JSON still carries the preview the
            // server returned.
            final String json = account.toJson();
            Log.i(TAG, "account: " + json);
            context.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.nativeUserJson(json);
                    context.stopWaiting(true);
                }
            });
            // A pending reward clears the score cache before the reward is claimed, so the old
            // score is not sent afterwards.
            if (account.reward > 0) {
                Utils.clearCache(context);
                tournamentZone.getReward();
            }
            if(context.isNeedUpdateImage()) {
                // Clearing the preview forces updateImage to upload the local file again.
                account.imagePreview = null;
            }
            updateImage();
        }
    }
    @Override
    public void onStartGame2(ISFSObject object, CustomException ex) {
        Log.i(TAG, "onStartGame2: " + logEx("onAccount", ex));
        if(ex == null) {
            // The reply describes the opponent's preview, which native code receives as JSON to
            // begin the match.
            final AccountPreview account = AccountPreview.getAccountPreviewFromSFSObject(object);
            final String json = account.toJson();
            Log.i(TAG, "onStartGame2, account: " + json);
            context.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.nativeStartMultiplayerGame(json);
                }
            });
        }
    }

    @Override
    public void onScoreSet(CustomException ex) {
        Log.i(TAG, "onScoreSet: " + logEx("onScoreSet", ex));
        if(ex == null) {
            // The cache is cleared on success and on error 1060, so the score is not sent again;
            // other errors keep it for a later resend.
            Utils.clearCache(context);
        } else if (ex.code == 1060) {
            Utils.clearCache(context);
            // Fetched at once while logged in (doLogin then does nothing), else after the next login.
            getUserJson(0);
        }
    }
    @Override
    public void onReward(int place, int tournamentId, CustomException ex) {
        Log.i(TAG, "onReward: " + logEx("onReward", ex));
    }

    @Override
    public void onCurrentTournamentPage(ISFSObject object, CustomException ex) {
        Log.i(TAG, "onCurrentTournamentPage: " + logEx("onCurrentTournamentPage", ex));
        if(ex == null) {
            final TournamentPage page = TournamentPage.tournamentPageFromSFSObj(object);
            // The current page is sorted before it goes to native code; the history page below is
            // passed on in server order.
            page.sort();
            final String json = page.toJson();
            Log.i(TAG, "page: " + page);
            context.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.nativeLeaderboardJson(json);
                }
            });
        }
    }

    @Override
    public void onTournamentHistoryPage(ISFSObject object, CustomException ex) {
        Log.i(TAG, "onTournamentHistoryPage: " + logEx("onTournamentHistoryPage", ex));
        if(ex == null) {
            final TournamentPage page = TournamentPage.tournamentPageFromSFSObj(object);
            final String json = page.toJson();
            context.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.nativeOnPreviousTournamentJson(json);
                }
            });
        }
    }

    @Override
    public void onJoinRoom(Room room, CustomException ex) {
        Log.i(TAG, "onJoinRoom: " + logEx("onJoinRoom", ex));
        if(ex == null) {
            curRoom = room;
            Log.i(TAG, "curRoom: " + curRoom.getName() + ", " + curRoom.getUserCount());

            File fileOp = new File(context.getApplicationContext().getFilesDir(),"opponentGoogleImg.png");
            // Removes the previous opponent's image, so an opponent without a preview does not
            // show an older picture.
            if(fileOp.exists())fileOp.delete();
        }
    }

    @Override
    public void onLeaveRoom(boolean byMe) {
        Log.i(TAG, "onLeaveRoom, isMe=" + byMe + ", currentState=" + currentState);
        // curRoom is cleared only when this player left; when the other player leaves, the room
        // reference stays set.
        if (byMe) {
            curRoom = null;
        }
        context.stopWaiting(true);
        context.stopKeepingScreenOn();

        // Leaving outside a match, for example after doLeaveRoom has reset the state, reports
        // nothing to native code.
        if (currentState == STATE_INIT) {
            Log.i(TAG, "onLeaveRoom return");
            return;
        }

        context.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // currentState is read when the runnable runs on the GL thread, not when it is
                // posted; a match still in STATE_PLAYING counts as won for the player who remains.
                if (currentState == STATE_PLAYING) {
                    Log.i(TAG, "nativeSetMultiplayerGameState STATE_WON");
                    MainActivity.nativeSetMultiplayerGameState(STATE_WON);
                }
            }
        });
    }

    @Override
    public void onStartGame(SFSArray players) {

        Log.i(TAG, "onStartGame");

        MainActivity mainActivity = MainActivity.getActivity();
        if (mainActivity != null) {
            // Stops and restarts the activity's waiting state while the players are being matched.
            mainActivity.stopWaiting();
            mainActivity.startWaiting();
        }
        try {
            currentState = STATE_INIT;

            // Index 0 is treated as the server user and index 1 as the client; fewer than two
            // entries, or a null account, throws and leads to the catch below.
            ISFSObject o1 = players.getSFSObject(0);
            ISFSObject o2 = players.getSFSObject(1);

            UserSimple u1 = UserSimple.getUserSimpleFromSFSObject(o1);
            UserSimple u2 = UserSimple.getUserSimpleFromSFSObject(o2);

            Log.i(TAG, "clientUser: " + u2);
            Log.i(TAG, "serverUser: " + u1);
            // The role depends on which entry matches this player's account id; only the server
            // side calls initMap.
            if(u1.id == account.id) {
                Log.i(TAG, "isServer = true");
                isServer = true;
                opponentUser = u2;
                saveOpponentImage();
                initMap();

            }
            else if(u2.id == account.id) {
                Log.i(TAG, "isServer = false");
                isServer = false;
                opponentUser = u1;
                saveOpponentImage();

            }
            else Log.e(TAG, "Unknown user: " + account.id);

        } catch (Exception e) {
            Log.e(TAG, "onStartGame", e);
            // doLeaveRoom, reached through breakConnection, sets currentState back to STATE_INIT
            // right after this.
            currentState = BREAK_CONNECTION;
            breakConnection();
        }
    }

    private void breakConnection() {
        doLeaveRoom();
    }

    public boolean isServer(){return false;}

    public void deleteAccount() {
        if (state != State.Logined) {
            doLogin();
            synchronized (callFunc) {
                callFunc.add(FuncType.DeleteAccount);
            }
            return;
        }
        tournamentZone.deleteAccount();
    }

    @Override
    public void onDeleteAccount(final CustomException ex) {
        Log.i(TAG, "onDeleteAccount " + logEx("onDeleteAccount", ex));
        if (ex == null) {
            // A successful deletion logs out; onLogout then ends the waiting state, because the
            // queue holds no lone Reconnect entry.
            tournamentZone.logout();
        }
        final MainActivity mainActivity = MainActivity.getActivity();
        // Without an activity the saved device id is kept and native code is not told of the
        // result.
        if (mainActivity == null) {
            return;
        }
        if (ex == null) {
            // Dropping the saved UUID makes getSavedUniqueIdentifier create a new one at the next
            // login, so that login does not reuse the deleted account's device id.
            deleteSavedUniqueIdentifier(mainActivity);
        }
        mainActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.nativeOnDeleteAccount(ex == null);
            }
        });
    }
}
