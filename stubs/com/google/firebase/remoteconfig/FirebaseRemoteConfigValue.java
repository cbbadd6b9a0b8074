// Stand-in for Firebase Remote Config's FirebaseRemoteConfigValue (not served).
package com.google.firebase.remoteconfig;

/**
 * One remote config value, read back as a string.
 */
public interface FirebaseRemoteConfigValue {

    /**
     * The real interface also has asLong, asDouble, asBoolean and asByteArray.
     */
    String asString();

    int getSource();
}
