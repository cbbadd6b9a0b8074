package app.remoteconfig;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;

/**
 * Receives the outcome of one fetch: the values, or the failure exception.
 */
public interface ConfigFetchListener {

    void onSuccess(ConfigUpdate remoteConfigValues);

    void onFailure(FirebaseRemoteConfigException e);
}
