/*
 * Stand-in for the SmartFox 2X data array (com.smartfoxserver.v2.entities.data.SFSArray): an ordered
 * list of typed values.
 */
package com.smartfoxserver.v2.entities.data;

import java.util.ArrayList;
import java.util.List;

public class SFSArray implements ISFSArray {
    private final List<Object> data = new ArrayList<>();

    @Override public int size() { return data.size(); }
    @Override public ISFSObject getSFSObject(int index) { return (ISFSObject) data.get(index); }
    @Override public void addSFSObject(ISFSObject value) { data.add(value); }

    @Override
    public String toString() {
        return data.toString();
    }
}
