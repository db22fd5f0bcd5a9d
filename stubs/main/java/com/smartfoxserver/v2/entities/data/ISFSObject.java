/*
 * Stand-in for the SmartFox 2X data object interface (com.smartfoxserver.v2.entities.data.ISFSObject):
 * typed key/value pairs as the client and the stand-in server exchange them. Getters return null for
 * a missing key, as the real one does.
 */
package com.smartfoxserver.v2.entities.data;

import java.util.Set;

public interface ISFSObject {
    boolean containsKey(String key);
    boolean isNull(String key);
    Set<String> getKeys();
    int size();
    void removeElement(String key);

    Integer getInt(String key);
    void putInt(String key, int value);
    Long getLong(String key);
    void putLong(String key, long value);
    Boolean getBool(String key);
    void putBool(String key, boolean value);
    String getText(String key);
    void putText(String key, String value);
    String getUtfString(String key);
    void putUtfString(String key, String value);
    ISFSObject getSFSObject(String key);
    void putSFSObject(String key, ISFSObject value);
    ISFSArray getSFSArray(String key);
    void putSFSArray(String key, ISFSArray value);
}
