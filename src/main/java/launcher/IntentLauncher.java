/*
 * A single-method hook through which core code starts an intent.
 */
package launcher;

import android.content.Intent;

/** Starts intents for the core when several activities may be open. */
public interface IntentLauncher {
    void launch(Intent intent);
}
