/*
 * Wraps a SmartFox client session in one zone: init creates the client and registers this object
 * for connection, crypto, login, room and extension events, and connect opens the socket. Every
 * event passes through dispatch into processDispatch, which hands it to whichever listener field
 * is set at that moment. Order matters: a successful connection starts crypto init, and only a
 * successful crypto init calls onConnect, after which login and the request methods can be used.
 * Request methods send extension commands whose replies come back as EXTENSION_RESPONSE events
 * under the same command names. Server-side failures arrive as a separate custom_exception command
 * whose code picks the callback that receives the error.
 */
package com.galsatix.tournaments_sfs;

import android.util.Log;

import com.galsatix.sudoku.MainActivity;
import com.galsatix.tournaments_sfs.utils.CustomException;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LeaveRoomRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.LogoutRequest;
import sfs2x.client.util.ConfigData;

public class TournamentZone implements IEventListener {
    final static String TAG = "cocos_" + TournamentZone.class.getSimpleName();
    final static String ZONE_NAME = "SudokuZone";
    /**
     * Sent as the "ServerVersion" parameter by nonSingUpLogin.
     */
    public final static int ServerVersion = 3;

    private final static boolean useEncryption = true;
	
	public interface ConnectionListener {
		public void onConnect();
		public void onDisconnect(CustomException ex);
	}

    public interface PasswordChangeListener {
        public void onPasswordChange(CustomException ex);
    }
	
	public interface LoginListener {
		public void onLogin(CustomException ex);
		public void onLogout();
		public void onDeleteAccount(CustomException ex);
	}

    public interface RoomListener {
        public void onJoinRoom(Room room, CustomException ex);
        public void onLeaveRoom(boolean byMe);
        public void onStartGame(SFSArray array);
    }

    public interface TournamentListener {
        public void onAccount(ISFSObject param, CustomException ex);
        public void onScoreSet(CustomException ex);
		public void onCurrentTournamentPage(ISFSObject param, CustomException ex);
		public void onTournamentHistoryPage(ISFSObject param, CustomException ex);
		public void onStartGame2(ISFSObject param, CustomException ex);
		public void onReward(int place, int tournamentId, CustomException ex);
    }

    /**
     * Lets one object be installed with setZoneListener; ConnectionListener is not part of it and
     * is only supplied through init.
     */
    public interface ZoneListener extends LoginListener, RoomListener, TournamentListener, PasswordChangeListener {}
	
	/**
	 * Command names must match the server's strings exactly; CustomStartGameRes is only received,
	 * and "delete_account" and "set_image" are written inline where used.
	 */
	final static String CMD_START_GAME = "start_game";
    final static String CMD_USER_INFO = "user_info";
	final static String CMD_TOURNAMENT_SET = "tournament_set";
	final static String CMD_TOURNAMENT_GET = "tournament_get2";
	final static String CMD_TOURNAMENT_REWARD_CHECK = "reward_check";
	final static String CMD_TOURNAMENT_REWARD_DEBUG = "reward_debug";
	final static String CustomStartGameRes = "start_game_res";
	final static String CMD_EXCEPTION = "custom_exception";
	
	
	LoginListener loginListener;
	RoomListener roomListener;
	TournamentListener tournamentListener;
	ConnectionListener connectionListener;
    PasswordChangeListener passwordChangeListener;
	/**
	 * Null before init and after destroy or a lost connection; isConnected and leaveRoom check for
	 * that, while login, logout and the request methods call it directly and need a live client.
	 */
	SmartFox sfs;
	/**
	 * Stays 0 until a user_info reply is handled, which is the value sendScore rejects.
	 */
	int tournamentId;
	
	public void init(ConnectionListener listener) {
		connectionListener = listener;
		sfs = new SmartFox(false);
        // Nine event types are registered; events of any other type never reach dispatch.
        sfs.addEventListener(SFSEvent.CONNECTION, this);
        sfs.addEventListener(SFSEvent.CRYPTO_INIT, this);
        sfs.addEventListener(SFSEvent.CONNECTION_LOST, this);
        sfs.addEventListener(SFSEvent.LOGIN, this);
        sfs.addEventListener(SFSEvent.LOGOUT, this);
        sfs.addEventListener(SFSEvent.LOGIN_ERROR, this);
        sfs.addEventListener(SFSEvent.ROOM_JOIN, this);
        sfs.addEventListener(SFSEvent.USER_EXIT_ROOM, this);
        sfs.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
		Log.d(TAG, "SFS SmartFox created:" + sfs.isConnected() + " BlueBox enabled=" + sfs.useBlueBox());
	}

    public boolean isConnected() {
        if (sfs == null) return false;
        return sfs.isConnected();
    }

	public int getTournamentId() {
		return tournamentId;
	}
	
	public void connect() {
        // Rebuilds the client after destroy or connection loss with the stored connectionListener;
        // after destroy that field is null, so the new connection reports nothing.
        if (sfs == null) init(connectionListener);
		// Does nothing when already connected, so repeated calls do not open a second connection.
		if (!sfs.isConnected()) {
			Log.d(TAG, "SFS connect");
	        ConfigData cfg = new ConfigData();
            cfg.setHost("game-server.example");
			cfg.setPort(9933);
			cfg.setHttpPort(9933);
            cfg.setHttpsPort(8443);
			cfg.setZone(ZONE_NAME);
			sfs.connect(cfg);
		}
	}
	

    public void setTournamentListener(TournamentListener listener) {
    	tournamentListener = listener;
    }

    public void removeTournamentListener() {
        tournamentListener = null;
    }    
    
    public void setLoginListener(LoginListener listener) {
		loginListener = listener;
	}
	
	public void removeLoginListener(){
		loginListener = null;
	}

    public void removeConnectionListener() {
        connectionListener = null;
    }

	public void setRoomListener(RoomListener listener) {
		roomListener = listener;
	}
	
	public void removeRoomListener() {
		roomListener = null;
	}

    public void setPasswordChangeListener(PasswordChangeListener listener) {
        passwordChangeListener = listener;
    }

    public void removePasswordChangeListener() {
        passwordChangeListener = null;
    }

    public void setZoneListener(ZoneListener listener) {
        loginListener = listener;
        roomListener = listener;
        tournamentListener = listener;
        passwordChangeListener = listener;
    }

    public void removeZoneListener() {
        loginListener = null;
        roomListener = null;
        tournamentListener = null;
    }
	
	/**
	 * Requires sfs to be non-null; listeners are removed before disconnect so that the disconnect
	 * raises no callbacks through dispatch.
	 */
	public void destroy() {
		sfs.removeAllEventListeners();   
        sfs.disconnect();
        sfs = null;		
        connectionListener = null;
        loginListener = null;
        roomListener = null;
        tournamentListener = null;
	}
	
	@Override
	public void dispatch(BaseEvent event) throws SFSException {
        try {
            processDispatch(event);
        }
        catch (Exception e) {
            Log.e("cocos_mp", "dispatch", e);
        }
	}

    private void processDispatch(BaseEvent event) {
        Log.d(TAG, "SFS Dispatching " + event.getType() + " (arguments=" + event.getArguments() + ")");
        switch (event.getType()) {
            case SFSEvent.CONNECTION:
                // A failed connection is reported with the same CustomException.parse(1) as a lost
                // one.
                if ((Boolean) event.getArguments().get("success")) {
                    // A bare connection is not reported; onConnect waits for the CRYPTO_INIT
                    // event.
                    sfs.initCrypto();
                } else if (connectionListener != null) {
                    connectionListener.onDisconnect(CustomException.parse(1));
                }
                break;
            case SFSEvent.CRYPTO_INIT:
                boolean success = (Boolean)event.getArguments().get("success");
                Log.d(TAG, "CRYPTO_INIT " + success);
                // A failed crypto init is only logged, so the caller receives neither onConnect
                // nor onDisconnect.
                if (success && connectionListener != null) {
                    connectionListener.onConnect();
                }
                break;
            case SFSEvent.CONNECTION_LOST:
                if (connectionListener != null) {
                    connectionListener.onDisconnect(CustomException.parse(1));
                }
                // The client is torn down and dropped here; the next connect() builds a new one
                // through init, and the listener fields are kept.
                sfs.removeAllEventListeners();
                sfs.disconnect();
                sfs = null;
                break;
            
            case SFSEvent.LOGIN_ERROR:
                if (loginListener != null) {
                	CustomException ce = 
                		CustomException.parse(Integer.parseInt("" + event.getArguments().get("errorCode")));
                    loginListener.onLogin(ce);
                }
                break;
            case SFSEvent.LOGIN:
                if (loginListener != null) {
                	// Throughout, a null exception argument marks success.
                	loginListener.onLogin(null);
                }
                break;
            case SFSEvent.LOGOUT:
                if (loginListener != null) {
                    loginListener.onLogout();
                }
                break;

            case SFSEvent.ROOM_JOIN:
                if (roomListener != null) {
                    // Uses the client's last joined room rather than a room taken from the event
                    // arguments.
                    roomListener.onJoinRoom(sfs.getLastJoinedRoom(), null);
                }                
                break;

            case SFSEvent.USER_EXIT_ROOM:
                User user = (User) event.getArguments().get("user");
                if (roomListener != null) {
                    // isItMe separates this client leaving from another user leaving the room.
                    roomListener.onLeaveRoom(user.isItMe());
                }
                break;

            case SFSEvent.EXTENSION_RESPONSE:
                String cmd = (String) event.getArguments().get("cmd");
                // A reply whose listener is null, or whose command matches no branch, is dropped
                // without logging.
                if (cmd.equals(CMD_USER_INFO) && tournamentListener != null) {
                    ISFSObject param = (ISFSObject) event.getArguments().get("params");
                    // tournamentId only changes while a tournament listener is set, since this
                    // branch requires one.
                    tournamentId = param.getInt("tournament_id");
                    tournamentListener.onAccount(param,  null);
                }           
                else if (cmd.equals(CMD_TOURNAMENT_SET) && tournamentListener != null)
                    tournamentListener.onScoreSet(null);
                else if (cmd.equals("delete_account") && loginListener != null)
                    loginListener.onDeleteAccount(null);
                else if (cmd.equals(CMD_TOURNAMENT_GET) && tournamentListener != null)
					tournamentListener.onCurrentTournamentPage((ISFSObject) event.getArguments().get("params"), null);
                else if (cmd.equals(CMD_TOURNAMENT_REWARD_CHECK)) {
                    ISFSObject param = (ISFSObject) event.getArguments().get("params");
                	int place = param.getInt("reward");
                	// This local shadows the field, so a reward reply never changes
                	// getTournamentId().
                	int tournamentId = param.getInt("last_tournament_id");
                	if (tournamentListener != null) {
						tournamentListener.onReward(place, tournamentId, null);
					}
                }
                else if (cmd.equals(CMD_START_GAME)) {
                    if (roomListener != null) {
                        ISFSObject param = (ISFSObject) event.getArguments().get("params");
                        // Passes on the "players" array of the start_game reply; onStartGame2 is
                        // fed separately by start_game_res.
                        roomListener.onStartGame((SFSArray) param.getSFSArray("players"));
                    }
                }
                else if (cmd.equals(CustomStartGameRes)) {
                	if (tournamentListener != null) {
                		ISFSObject param = (ISFSObject) event.getArguments().get("params");
                		tournamentListener.onStartGame2(param, null);
                	}
                }
                else if (cmd.equals(CMD_EXCEPTION)) {
                    ISFSObject param = (ISFSObject) event.getArguments().get("params");
                    // Each code is routed to the callback of the request it belongs to, with null
                    // data; for example 1041 reaches onPasswordChange(parse(1041)), and a code not
                    // listed, such as 1099, is only logged.
                    int errorCode = param.getInt("code");
                    Log.d(TAG, "Exception got: " + param.getText("message"));
                    // error codes as sent by the server
                    switch (errorCode) {
                        case 1030:
                        case 1031:
                            if (tournamentListener != null)
                                tournamentListener.onCurrentTournamentPage(null, CustomException.parse(errorCode));
                            break;
                        case 1040:
                        case 1041:
                        case 1042:
                            if (passwordChangeListener != null)
                                passwordChangeListener.onPasswordChange(CustomException.parse(errorCode));
                            break;
                        case 1050:
                            if (tournamentListener != null)
                                tournamentListener.onAccount(null, CustomException.parse(errorCode));
                            break;
                        case 1060:
                        case 1061:
                            if (tournamentListener != null)
                                tournamentListener.onScoreSet(CustomException.parse(errorCode));
                            break;
                        case 1070:
                            if (tournamentListener != null)
                                tournamentListener.onReward(0, 0, CustomException.parse(errorCode));
                            break;
                        case 1080:
                            if (tournamentListener != null)
                                tournamentListener.onTournamentHistoryPage(null, CustomException.parse(errorCode));
                            break;
                        case 1092:
                            if (tournamentListener != null)
                                tournamentListener.onStartGame2(null, CustomException.parse(errorCode));
                            break;
                        case 1098:
                            if (loginListener != null)
                                loginListener.onDeleteAccount(CustomException.parse(errorCode));
                            break;
                        default:
                            Log.w(TAG, "Not processed custom exception code");
                    }
                }
                break;

            default:
                Log.d(TAG, "Unexecuted operation");
                break;
		}
    }
	
	public void login(String userName, String userPass) {
		ISFSObject par = new SFSObject();
        par.putText("password", userPass);
		// The login name goes in the request itself with an empty password argument; the password
		// travels in the params object under "password".
		sfs.send(new LoginRequest(userName, "", ZONE_NAME, par));		
	}
	
	public void nonSingUpLogin(String uuid, String fbId, String fbName) {
		// The uuid is used as the login name; fbId and fbName are left out when null.
		Log.d(TAG, "SEND UUID " + uuid + ", fbId=" + fbId);
		SFSObject par = new SFSObject();
		if (fbId != null) par.putText("fbId", fbId);  
		if (fbName != null) par.putText("fbName", fbName);
        par.putInt("ServerVersion", ServerVersion);
		// "sub" is 1 when MainActivity.isBuy returns true for the app context, otherwise 0.
		par.putInt("sub", MainActivity.isBuy(MainActivity.getContext()) ? 1 : 0);
		sfs.send(new LoginRequest(uuid, "", ZONE_NAME, par));
	}
	
	public void deleteAccount() {
        Log.w(TAG, "deleteAccount");
		SFSObject par = new SFSObject();
        // Success comes back as a "delete_account" reply calling onDeleteAccount(null); failure
        // arrives as custom exception code 1098.
        sfs.send(new ExtensionRequest("delete_account", par, null));
	}
	
	public void logout() {
		sfs.send(new LogoutRequest());
	}

    public void getAccount() {
        // Sends no params; the reply fills tournamentId and calls onAccount, and error code 1050
        // goes to onAccount with null data.
        sfs.send(new ExtensionRequest(CMD_USER_INFO, null, null));
    }
    
	public void sendScore(int id, int score, int win, int loss, int evTime1, int evTime2, int evTime3) {
        Log.i(TAG, "sendScore: " + id + ", " + score);
        // An id of 0 is refused locally with CustomException.parse(1062) through onScoreSet, the
        // same callback the server errors 1060 and 1061 use; for example,
        // sendScore(getTournamentId(), …) made before any user_info reply stops here and sends
        // nothing.
        if (id == 0) {
            Log.w(TAG, "Invalid tournament id");
            if (tournamentListener != null)
                tournamentListener.onScoreSet(CustomException.parse(1062));
            return;
        }
		ISFSObject par = new SFSObject();
		par.putInt("score", score);
		par.putInt("win", win);
		par.putInt("loss", loss);
        par.putInt("tournament_id",id);
        par.putInt("evTime1", evTime1);
        par.putInt("evTime2", evTime2);
        par.putInt("evTime3", evTime3);
        sfs.send(new ExtensionRequest(CMD_TOURNAMENT_SET, par, null));
	}

	/**
	 * The reply goes to onCurrentTournamentPage; codes 1030 and 1031 return errors to the same
	 * callback.
	 */
	public void getCurrentTournamentPage() {
		SFSObject par = new SFSObject();
        sfs.send(new ExtensionRequest(CMD_TOURNAMENT_GET, par, null));
	}

	public void getReward() {
		// The reply carries "reward" as the place and "last_tournament_id", both passed to
		// onReward.
		sfs.send(new ExtensionRequest(CMD_TOURNAMENT_REWARD_CHECK, null, null));
	}

	public void sendRewardDebug(int type) {
        ISFSObject par = new SFSObject();
        par.putInt("type", type);
        // processDispatch has no branch for a reward_debug reply.
        sfs.send(new ExtensionRequest(CMD_TOURNAMENT_REWARD_DEBUG, par, null));
    }

    public void leaveRoom() {
        // Safe to call after destroy or connection loss; the leave is reported through
        // USER_EXIT_ROOM to onLeaveRoom.
        if (sfs == null) return;
        Log.d(TAG, "leaveRoom: " + sfs.getLastJoinedRoom());
        sfs.send(new LeaveRoomRequest(sfs.getLastJoinedRoom()));
    }

    public void setImage(String image) {
        // Only the length is logged, not the content; a null image throws here.
        Log.i(TAG, "setImage: " + image.length());
        ISFSObject par = new SFSObject();
        par.putText("image_preview", image);
        sfs.send(new ExtensionRequest("set_image", par, null));
    }

	public void startGame() {
		Log.i(TAG, "startGame");
		    // The reply reaches onStartGame through the start_game branch of processDispatch.
		    SFSObject par = new SFSObject();
		    sfs.send(new ExtensionRequest(CMD_START_GAME, par, null));
		}

}
