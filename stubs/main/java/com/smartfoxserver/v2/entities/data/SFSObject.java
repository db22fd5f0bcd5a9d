/*
 * Stand-in for the SmartFox 2X data object (com.smartfoxserver.v2.entities.data.SFSObject): an
 * insertion-ordered map of typed values. A value read as another type throws ClassCastException,
 * as with the real one.
 */
package com.smartfoxserver.v2.entities.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class SFSObject implements ISFSObject {
    private final Map<String, Object> data = new LinkedHashMap<>();

    private void put(String key, Object value) {
        if (key == null) throw new IllegalArgumentException("SFSObject key can't be null");
        data.put(key, value);
    }

    @Override public boolean containsKey(String key) { return data.containsKey(key); }

    @Override public Integer getInt(String key) { return (Integer) data.get(key); }
    @Override public void putInt(String key, int value) { put(key, value); }
    @Override public String getText(String key) { return (String) data.get(key); }
    @Override public void putText(String key, String value) { put(key, value); }
    @Override public ISFSArray getSFSArray(String key) { return (ISFSArray) data.get(key); }
    @Override public void putSFSArray(String key, ISFSArray value) { put(key, value); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : data.entrySet()) {
            if (sb.length() > 1) sb.append(", ");
            Object v = e.getValue();
            // long texts (image previews) are shortened in logs
            String s = String.valueOf(v);
            sb.append(e.getKey()).append('=').append(s.length() > 80 ? s.substring(0, 80) + "...(" + s.length() + ")" : s);
        }
        return sb.append('}').toString();
    }
}
