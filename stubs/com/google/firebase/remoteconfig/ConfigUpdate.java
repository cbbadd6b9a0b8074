// Stand-in for Firebase Remote Config's ConfigUpdate (not served).
package com.google.firebase.remoteconfig;

import java.util.Set;

/**
 * One live update from the server: the keys whose values changed.
 */
public class ConfigUpdate {
    private final Set<String> updatedKeys;

    public ConfigUpdate(Set<String> updatedKeys) {
        this.updatedKeys = updatedKeys;
    }

    public Set<String> getUpdatedKeys() {
        return updatedKeys;
    }
}
