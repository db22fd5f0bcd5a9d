/*
 * Stand-in for the SmartFox 2X extension request (sfs2x.client.requests.ExtensionRequest): a command
 * for the zone's server extension with its parameters (null means none) and an optional room.
 */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.entities.Room;

public class ExtensionRequest implements IRequest {
    private final String extCmd;
    private final ISFSObject params;
    private final Room room;

    public ExtensionRequest(String extCmd, ISFSObject params, Room room) {
        this.extCmd = extCmd;
        this.params = params != null ? params : new SFSObject();
        this.room = room;
    }

    public ExtensionRequest(String extCmd, ISFSObject params) {
        this(extCmd, params, null);
    }

    public String getExtCmd() { return extCmd; }
    public ISFSObject getParams() { return params; }
    public Room getRoom() { return room; }
}
