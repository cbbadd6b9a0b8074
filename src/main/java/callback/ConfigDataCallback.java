/*
 * Has a single method, so a lambda can take the leftover config data.
 */
package callback;

import com.qualavik.model.SKMList;

/**
 * Receives the remote config values that no dedicated handler consumed.
 */
public interface ConfigDataCallback {
    void onConfigData(SKMList data);
}
