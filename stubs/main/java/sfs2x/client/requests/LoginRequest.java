/*
 * Stand-in for the SmartFox 2X login request (sfs2x.client.requests.LoginRequest): user name,
 * password, zone and extra parameters for the zone's login handler.
 */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

public class LoginRequest implements IRequest {
    private final String userName;
    private final String password;
    private final String zoneName;
    private final ISFSObject params;

    public LoginRequest(String userName, String password, String zoneName, ISFSObject params) {
        this.userName = userName;
        this.password = password;
        this.zoneName = zoneName;
        this.params = params;
    }

    public LoginRequest(String userName, String password, String zoneName) {
        this(userName, password, zoneName, null);
    }

    public String getUserName() { return userName; }
    public String getPassword() { return password; }
    public String getZoneName() { return zoneName; }
    public ISFSObject getParams() { return params; }
}
