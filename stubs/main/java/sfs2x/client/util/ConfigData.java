/*
 * Stand-in for the SmartFox 2X client settings (sfs2x.client.util.ConfigData): host, port and zone
 * (the HTTP ports are accepted and ignored). The stand-in client keeps them for its log only; it
 * opens no socket.
 */
package sfs2x.client.util;

public class ConfigData {
    private String host = "127.0.0.1";
    private int port = 9933;
    private String zone;

    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }
    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }
    public void setHttpPort(int httpPort) { }
    public void setHttpsPort(int httpsPort) { }
    public String getZone() { return zone; }
    public void setZone(String zone) { this.zone = zone; }
}
