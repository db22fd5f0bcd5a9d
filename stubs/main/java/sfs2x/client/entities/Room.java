/*
 * Stand-in for the SmartFox 2X client room (sfs2x.client.entities.Room): a joined room as one client
 * sees it.
 */
package sfs2x.client.entities;

public interface Room {
    String getName();
    int getUserCount();
}
