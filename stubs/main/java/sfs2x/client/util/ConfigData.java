/*
 * Stand-in for the SmartFox 2X client settings (sfs2x.client.util.ConfigData): host, ports and zone.
 * The stand-in client keeps them for its log only; it opens no socket.
 */
package sfs2x.client.util;

public class ConfigData {
    private String host = "127.0.0.1";
    private int port = 9933;
    private int httpPort = 8080;
    private int httpsPort = 8443;
    private String zone;

    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }
    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }
    public int getHttpPort() { return httpPort; }
    public void setHttpPort(int httpPort) { this.httpPort = httpPort; }
    public int getHttpsPort() { return httpsPort; }
    public void setHttpsPort(int httpsPort) { this.httpsPort = httpsPort; }
    public String getZone() { return zone; }
    public void setZone(String zone) { this.zone = zone; }
}
