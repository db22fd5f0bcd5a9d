package com.galsatix.tournaments_sfs.models;

import com.smartfoxserver.v2.entities.data.ISFSObject;

/** Reading helpers for the models: SFS getters return null for a missing key. */
final class SFSValues {
    private SFSValues() {
    }

    static int getInt(ISFSObject object, String key) {
        Integer value = object.getInt(key);
        // An absent key gives 0, so in every model 0 also means missing.
        return value != null ? value : 0;
    }
}
