/*
 * Calls AppInfo's package-name and version-name getters once at startup, dropping the returned
 * values.
 */
package startup;

import android.app.Application;

import util.AppInfo;

/** Loads the app's identity (package, channel, version) once the application exists. */
public class UtilInitializer {
    public static void init(Application app) {
        AppInfo.getPackageName();
        AppInfo.getVersionName();
    }
}
