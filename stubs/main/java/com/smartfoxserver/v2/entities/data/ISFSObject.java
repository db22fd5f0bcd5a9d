/*
 * Stand-in for the SmartFox 2X data object interface (com.smartfoxserver.v2.entities.data.ISFSObject):
 * typed key/value pairs as the client and the stand-in server exchange them. Getters return null for
 * a missing key, as the real one does.
 */
package com.smartfoxserver.v2.entities.data;

public interface ISFSObject {
    boolean containsKey(String key);

    Integer getInt(String key);
    void putInt(String key, int value);
    String getText(String key);
    void putText(String key, String value);
    ISFSArray getSFSArray(String key);
    void putSFSArray(String key, ISFSArray value);
}
