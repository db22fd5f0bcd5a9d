/* Stand-in for Firebase Remote Config's value (com.google.firebase.remoteconfig.FirebaseRemoteConfigValue): one fetched value, read by type. */
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    String asString();

    long asLong();

    boolean asBoolean();
}
