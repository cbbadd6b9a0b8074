/*
 * Calls getInstance on two manager singletons and drops the results, because creating them
 * registers their adapters. Nothing here is needed after Init returns.
 */
package starter;

import com.qualavik.firebase.core.fcm.SKMFcmMgr;
import com.qualavik.google.SKMGooglePlayCoreMgr;

/** Starts the modules that nothing else starts. */
public class SdkStarter {
    public static void Init() {
        // Registers "skm_google_play_core" (review, app update, store page).
        SKMGooglePlayCoreMgr.getInstance();
        // Registers "skm_fcm" (a tapped push notification).
        SKMFcmMgr.getInstance();
    }
}
