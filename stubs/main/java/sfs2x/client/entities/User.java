/*
 * Stand-in for the SmartFox 2X client user (sfs2x.client.entities.User): a user as one client sees
 * it; isItMe() is true for the client's own user.
 */
package sfs2x.client.entities;

public interface User {
    boolean isItMe();
}
