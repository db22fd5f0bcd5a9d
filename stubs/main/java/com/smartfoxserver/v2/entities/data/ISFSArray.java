/*
 * Stand-in for the SmartFox 2X data array interface (com.smartfoxserver.v2.entities.data.ISFSArray):
 * an ordered list of values; only the object elements the tournament code uses.
 */
package com.smartfoxserver.v2.entities.data;

public interface ISFSArray {
    int size();
    ISFSObject getSFSObject(int index);
    void addSFSObject(ISFSObject value);
}
