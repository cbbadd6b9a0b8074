/*
 * Has a single method, so a lambda can take the messages the core passes on.
 */
package callback;

import android.os.Message;

/**
 * Receives the main-handler messages that the core does not consume itself.
 */
public interface MessageHandler {
    void handleMessage(Message msg);
}
