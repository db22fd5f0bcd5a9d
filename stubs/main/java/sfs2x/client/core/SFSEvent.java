/*
 * Stand-in for the SmartFox 2X client events (sfs2x.client.core.SFSEvent): the event names the
 * tournament code registers, with the real client's argument names (success, reason, user, zone,
 * errorCode, errorMessage, zoneName, room, cmd, params, sourceRoom).
 */
package sfs2x.client.core;

import java.util.Map;

public class SFSEvent extends BaseEvent {
    public static final String CONNECTION = "connection";
    public static final String CONNECTION_LOST = "connectionLost";
    public static final String CRYPTO_INIT = "cryptoInit";
    public static final String LOGIN = "login";
    public static final String LOGIN_ERROR = "loginError";
    public static final String LOGOUT = "logout";
    public static final String ROOM_JOIN = "roomJoin";
    public static final String USER_EXIT_ROOM = "userExitRoom";
    public static final String EXTENSION_RESPONSE = "extensionResponse";

    public SFSEvent(String type, Map<String, Object> arguments) {
        super(type, arguments);
    }
}
