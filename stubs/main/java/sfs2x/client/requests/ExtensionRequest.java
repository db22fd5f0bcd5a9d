/*
 * Stand-in for the SmartFox 2X extension request (sfs2x.client.requests.ExtensionRequest): a command
 * for the zone's server extension with its parameters (null means none); the room argument is not
 * kept (the tournament server answers each command for the sender's session).
 */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.entities.Room;

public class ExtensionRequest implements IRequest {
    private final String extCmd;
    private final ISFSObject params;

    public ExtensionRequest(String extCmd, ISFSObject params, Room room) {
        this.extCmd = extCmd;
        this.params = params != null ? params : new SFSObject();
    }

    public String getExtCmd() { return extCmd; }
    public ISFSObject getParams() { return params; }
}
