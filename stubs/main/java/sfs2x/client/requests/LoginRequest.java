/*
 * Stand-in for the SmartFox 2X login request (sfs2x.client.requests.LoginRequest): user name, zone
 * and extra parameters for the zone's login handler (the zone checks no password, so it is not kept).
 */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

public class LoginRequest implements IRequest {
    private final String userName;
    private final String zoneName;
    private final ISFSObject params;

    public LoginRequest(String userName, String password, String zoneName, ISFSObject params) {
        this.userName = userName;
        this.zoneName = zoneName;
        this.params = params;
    }

    public String getUserName() { return userName; }
    public String getZoneName() { return zoneName; }
    public ISFSObject getParams() { return params; }
}
