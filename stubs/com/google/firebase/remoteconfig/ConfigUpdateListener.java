// Stand-in for Firebase Remote Config's ConfigUpdateListener (not served).
package com.google.firebase.remoteconfig;

/**
 * Hears each live update from the server: the changed keys, or the failure exception.
 */
public interface ConfigUpdateListener {

    void onUpdate(ConfigUpdate configUpdate);

    void onError(FirebaseRemoteConfigException error);
}
