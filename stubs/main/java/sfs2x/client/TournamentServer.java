/*
 * Stand-in for the game's tournament zone server (the SmartFox 2X "SudokuZone" and its extension),
 * reached in-process by the SmartFox client stand-in; plain state, no network. It keeps accounts by
 * login name (the device id) with fbId/fbName, one current tournament id with its scores (the
 * leaderboard), pending rewards, image previews, and rooms of two players for a match. It answers
 * login, logout, leave room and the extension commands user_info, tournament_set, tournament_get2,
 * reward_check, reward_debug, start_game, set_image and delete_account with the events the real zone
 * sends, errors as "custom_exception" {code, message}. The object keys it writes are the ones the
 * tournaments_sfs models read.
 * Tests reach it through the static control methods at the bottom (reset() restores the start state:
 * tournament 1, no accounts, logins and deletions accepted).
 */
package sfs2x.client;

import android.util.Log;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.IRequest;
import sfs2x.client.requests.LeaveRoomRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.LogoutRequest;

public final class TournamentServer {
    private static final String TAG = "TournamentServer";
    /** Logins with an older ServerVersion are refused with code 2 (client must update). */
    public static final int MIN_CLIENT_VERSION = 3;
    /**
     * A socket takes a moment to open and a request a round trip: CONNECTION, LOGIN and LOGIN_ERROR
     * arrive this long after the call.
     */
    private static final long CONNECT_DELAY_MS = 20;

    /** An account, kept by login name (the device id). */
    public static final class Account {
        public final int id;
        public final String login;
        public String fbId, name, imagePreview = "";
        public int sub;
        /** Pending reward: the place won in tournament lastTournamentId (0 = none). */
        public int reward, lastTournamentId;

        Account(int id, String login) {
            this.id = id;
            this.login = login;
            name = "Guest" + id;
        }
    }

    /** An account's result in the current tournament. */
    public static final class Score {
        public int score, win, loss;
    }

    private static final class Session {
        final SmartFox client; // null for a player that tests add
        Account account;
        GameRoom room;

        Session(SmartFox client) {
            this.client = client;
        }
    }

    private static final class GameRoom {
        final int id;
        final List<Session> users = new ArrayList<>();
        boolean started;

        GameRoom(int id) {
            this.id = id;
        }
    }

    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<Integer, Score> scores = new LinkedHashMap<>(); // by account id, in order of first score
    private static final List<Session> sessions = new ArrayList<>();
    private static final List<String> commands = new ArrayList<>();
    private static final List<Runnable> held = new ArrayList<>();
    private static int tournamentId, nextAccountId, nextRoomId, failNextLogin;
    private static boolean refuseDelete, holding;

    static {
        reset();
    }

    private TournamentServer() {
    }

    // ---- connection and requests from SmartFox

    static synchronized void connect(SmartFox client) {
        sessions.add(new Session(client));
        post(client, SFSEvent.CONNECTION, CONNECT_DELAY_MS, "success", true);
    }

    static synchronized void disconnect(SmartFox client) {
        Session s = session(client);
        if (s != null) end(s);
    }

    static synchronized void handle(SmartFox client, IRequest request) {
        Session s = session(client);
        if (s == null) return;
        if (request instanceof LoginRequest) {
            login(s, (LoginRequest) request);
        } else if (request instanceof LogoutRequest) {
            commands.add("logout");
            leave(s);
            s.account = null;
            post(client, SFSEvent.LOGOUT, 0, "zoneName", "SudokuZone");
        } else if (request instanceof LeaveRoomRequest) {
            commands.add("leave room");
            leave(s);
        } else if (request instanceof ExtensionRequest) {
            ExtensionRequest r = (ExtensionRequest) request;
            if (s.account == null) {
                Log.w(TAG, "extension request before login dropped: " + r.getExtCmd());
                return;
            }
            extension(s, r.getExtCmd(), r.getParams());
        }
    }

    private static void login(Session s, LoginRequest r) {
        commands.add("login");
        ISFSObject p = r.getParams() != null ? r.getParams() : new SFSObject();
        Integer version = p.getInt("ServerVersion");
        int code = 0;
        String message = null;
        if (failNextLogin != 0) {
            code = failNextLogin;
            failNextLogin = 0;
            message = "Login refused";
        } else if (version == null || version < MIN_CLIENT_VERSION) {
            code = 2;
            message = "Client version is too old";
        } else if (s.account != null) {
            code = 6;
            message = "Already logged in";
        }
        if (code != 0) {
            post(s.client, SFSEvent.LOGIN_ERROR, CONNECT_DELAY_MS, "errorCode", (short) code, "errorMessage", message);
            return;
        }
        Account a = accounts.get(r.getUserName());
        if (a == null) a = newAccount(r.getUserName());
        if (p.getText("fbId") != null) a.fbId = p.getText("fbId");
        if (p.getText("fbName") != null) a.name = p.getText("fbName");
        if (p.getInt("sub") != null) a.sub = p.getInt("sub");
        s.account = a;
        post(s.client, SFSEvent.LOGIN, CONNECT_DELAY_MS, "user", new UserView(a, true), "zone", r.getZoneName(), "data", new SFSObject());
    }

    private static void extension(Session s, String cmd, ISFSObject p) {
        Account a = s.account;
        commands.add(cmd + (p.containsKey("type") ? " " + p.getInt("type") : ""));
        SFSObject res = new SFSObject();
        switch (cmd) {
            case "user_info":
                reply(s, cmd, accountInfo(a));
                break;
            case "tournament_set":
                int score = p.getInt("score");
                if (p.getInt("tournament_id") != tournamentId) {
                    error(s, 1060, "Tournament " + p.getInt("tournament_id") + " is over");
                } else if (score < 0) {
                    error(s, 1061, "Invalid score");
                } else {
                    Score sc = scores.get(a.id);
                    if (sc == null) scores.put(a.id, sc = new Score());
                    sc.score = score;
                    sc.win = p.getInt("win");
                    sc.loss = p.getInt("loss");
                    res.putInt("tournament_id", tournamentId);
                    res.putInt("rating", score);
                    reply(s, cmd, res);
                }
                break;
            case "tournament_get2":
                if (tournamentId == 0) {
                    error(s, 1031, "No current tournament");
                    break;
                }
                SFSArray users = new SFSArray();
                for (Account u : accounts.values()) {
                    if (scores.containsKey(u.id)) users.addSFSObject(userInfo(u, false));
                }
                res.putInt("tournament_id", tournamentId);
                res.putSFSArray("users", users);
                reply(s, cmd, res);
                break;
            case "reward_check":
                if (a.reward <= 0) {
                    error(s, 1070, "No reward");
                    break;
                }
                res.putInt("reward", a.reward);
                res.putInt("last_tournament_id", a.lastTournamentId);
                a.reward = 0;
                reply(s, cmd, res);
                break;
            case "reward_debug":
                // 1 ends the current tournament now (rewards by place, next tournament starts);
                // 0 clears this account's pending reward.
                if (p.getInt("type") == 1) endTournament();
                else a.reward = 0;
                res.putInt("type", p.getInt("type"));
                reply(s, cmd, res);
                break;
            case "start_game":
                if (s.room != null) error(s, 1092, "Already in a game room");
                else startGame(s);
                break;
            case "set_image":
                a.imagePreview = p.getText("image_preview") != null ? p.getText("image_preview") : "";
                reply(s, cmd, res);
                break;
            case "delete_account":
                if (refuseDelete) {
                    error(s, 1098, "Account can't be deleted now");
                    break;
                }
                leave(s);
                accounts.remove(a.login);
                scores.remove(a.id);
                reply(s, cmd, res);
                break;
            default:
                Log.w(TAG, "unknown command " + cmd);
        }
    }

    private static Account newAccount(String login) {
        Account a = new Account(++nextAccountId, login);
        accounts.put(login, a);
        return a;
    }

    private static SFSObject accountInfo(Account a) {
        SFSObject o = userInfo(a, true);
        if (a.fbId != null) o.putText("fb_id", a.fbId);
        Score sc = scores.get(a.id);
        putWinLoss(o, sc);
        o.putInt("place", sc != null ? ranking().indexOf(a.id) + 1 : 0);
        o.putInt("reward", a.reward);
        o.putInt("last_tournament_id", a.lastTournamentId);
        o.putInt("tournament_id", tournamentId);
        return o;
    }

    /** The account's wins and losses in the current tournament (0 without a score). */
    private static void putWinLoss(SFSObject o, Score sc) {
        o.putInt("win", sc != null ? sc.win : 0);
        o.putInt("loss", sc != null ? sc.loss : 0);
    }

    private static SFSObject userInfo(Account a, boolean withImage) {
        SFSObject o = new SFSObject();
        Score sc = scores.get(a.id);
        o.putInt("id", a.id);
        o.putText("name", a.name);
        o.putInt("rating", sc != null ? sc.score : 0);
        o.putInt("sub", a.sub);
        if (withImage) o.putText("image_preview", a.imagePreview);
        return o;
    }

    /** Account ids of the current tournament, best score first. */
    private static List<Integer> ranking() {
        List<Integer> ids = new ArrayList<>(scores.keySet());
        Collections.sort(ids, (x, y) -> Integer.compare(scores.get(y).score, scores.get(x).score));
        return ids;
    }

    private static void endTournament() {
        List<Integer> ranking = ranking();
        for (Account u : accounts.values()) {
            int place = ranking.indexOf(u.id) + 1;
            if (place > 0) {
                u.reward = place;
                u.lastTournamentId = tournamentId;
            }
        }
        scores.clear();
        tournamentId++;
    }

    /** Joins a room where one player waits, or opens one; two players start the match. */
    private static void startGame(Session s) {
        GameRoom room = null;
        for (Session o : sessions) {
            if (o.room != null && !o.room.started && o.room.users.size() == 1) room = o.room;
        }
        if (room == null) room = new GameRoom(++nextRoomId);
        room.users.add(s);
        s.room = room;
        post(s.client, SFSEvent.ROOM_JOIN, 0, "room", new RoomView(room));
        if (room.users.size() < 2) return;
        room.started = true;
        SFSArray players = new SFSArray();
        for (Session u : room.users) players.addSFSObject(userInfo(u.account, true));
        for (Session u : room.users) {
            SFSObject start = new SFSObject();
            start.putSFSArray("players", players);
            reply(u, "start_game", start);
            Account other = room.users.get(room.users.get(0) == u ? 1 : 0).account;
            SFSObject preview = userInfo(other, false);
            putWinLoss(preview, scores.get(other.id));
            reply(u, "start_game_res", preview);
        }
    }

    /** Leaves the room, if any: every member, the leaver too, gets USER_EXIT_ROOM. */
    private static void leave(Session s) {
        GameRoom room = s.room;
        if (room == null) return;
        List<Session> told = new ArrayList<>(room.users);
        room.users.remove(s);
        s.room = null;
        for (Session u : told) {
            post(u.client, SFSEvent.USER_EXIT_ROOM, 0, "user", new UserView(s.account, u == s), "room", new RoomView(room));
        }
    }

    private static void end(Session s) {
        leave(s);
        sessions.remove(s);
    }

    private static Session session(SmartFox client) {
        for (Session s : sessions) if (s.client == client) return s;
        return null;
    }

    private static Session player(String login) {
        for (Session s : sessions) if (s.client == null && s.account.login.equals(login)) return s;
        return null;
    }

    private static void reply(Session s, String cmd, ISFSObject params) {
        post(s.client, SFSEvent.EXTENSION_RESPONSE, 0, "cmd", cmd, "params", params, "sourceRoom", null);
    }

    private static void error(Session s, int code, String message) {
        SFSObject o = new SFSObject();
        o.putInt("code", code);
        o.putText("message", message);
        reply(s, "custom_exception", o);
    }

    private static void post(SmartFox client, String type, long delayMs, Object... keyValues) {
        if (client == null) return;
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) args.put((String) keyValues[i], keyValues[i + 1]);
        SFSEvent event = new SFSEvent(type, args);
        if (holding) held.add(() -> client.post(event, 0));
        else client.post(event, delayMs);
    }

    private static final class UserView implements User {
        private final int id;
        private final String name;
        private final boolean me;

        UserView(Account a, boolean me) {
            id = a.id;
            name = a.login;
            this.me = me;
        }

        @Override public boolean isItMe() { return me; }
        @Override public String toString() { return "User(" + id + ", " + name + (me ? ", me)" : ")"); }
    }

    private static final class RoomView implements Room {
        private final GameRoom room;

        RoomView(GameRoom room) {
            this.room = room;
        }

        @Override public String getName() { return "match_" + room.id; }

        @Override
        public int getUserCount() {
            synchronized (TournamentServer.class) {
                return room.users.size();
            }
        }

        @Override public String toString() { return "Room(" + getName() + ")"; }
    }

    // ---- control for tests

    /** Back to the start state; connected clients are closed without events. */
    public static synchronized void reset() {
        for (Session s : sessions) if (s.client != null) s.client.kill();
        sessions.clear();
        accounts.clear();
        scores.clear();
        commands.clear();
        held.clear();
        holding = false;
        tournamentId = 1;
        nextAccountId = 0;
        nextRoomId = 0;
        failNextLogin = 0;
        refuseDelete = false;
    }

    /** The commands received so far, in order ("login", "user_info", "reward_debug 1", ...). */
    public static synchronized List<String> commands() {
        return new ArrayList<>(commands);
    }

    /** Switches the current tournament (0 = none); scores of the old one are dropped. */
    public static synchronized void setTournamentId(int id) {
        if (id != tournamentId) scores.clear();
        tournamentId = id;
    }

    /** The next login is refused with this error code. */
    public static synchronized void failNextLogin(int code) {
        failNextLogin = code;
    }

    /** While true, delete_account is refused with code 1098. */
    public static synchronized void refuseDelete(boolean refuse) {
        refuseDelete = refuse;
    }

    /** The account with this login name, or null. */
    public static synchronized Account account(String login) {
        return accounts.get(login);
    }

    /** The account's score in the current tournament, or null. */
    public static synchronized Score score(String login) {
        Account a = accounts.get(login);
        return a == null ? null : scores.get(a.id);
    }

    /** Adds another player (no client) with this name and score in the current tournament. */
    public static synchronized Account addPlayer(String login, String name, int score, String imagePreview) {
        Account a = newAccount(login);
        a.name = name;
        a.imagePreview = imagePreview;
        Score sc = new Score();
        sc.score = score;
        scores.put(a.id, sc);
        return a;
    }

    /** That added player asks for a match (start_game). */
    public static synchronized void joinMatch(String login) {
        Session s = new Session(null);
        s.account = accounts.get(login);
        sessions.add(s);
        startGame(s);
    }

    /** That added player leaves its match room. */
    public static synchronized void leaveMatch(String login) {
        Session s = player(login);
        if (s != null) end(s);
    }

    /** Every client's connection breaks (CONNECTION_LOST, reason "unknown"). */
    public static synchronized void dropConnections() {
        for (Session s : new ArrayList<>(sessions)) {
            if (s.client == null) continue;
            end(s);
            s.client.lost("unknown");
        }
    }

    /** Events to clients wait until releaseEvents(), which sends them in order. */
    public static synchronized void holdEvents() {
        holding = true;
    }

    public static synchronized void releaseEvents() {
        holding = false;
        for (Runnable e : held) e.run();
        held.clear();
    }
}
