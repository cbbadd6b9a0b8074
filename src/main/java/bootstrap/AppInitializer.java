/*
 * Logs one debug line at app start with the package name, version name, channel and the device
 * tier that DeviceTier computes for app.
 */
package bootstrap;

import android.app.Application;

import com.qualavik.util.debug.SKMDebug;

import util.AppInfo;
import util.DeviceTier;

/** Runs after the base application has started: logs what the app starts as. */
public class AppInitializer {
    public static void init(Application app) {
        SKMDebug.LogD("skm_common", "app start ", AppInfo.getPackageName(), " v", AppInfo.getVersionName(),
                " channel ", AppInfo.getChannel(), " tier ", String.valueOf(DeviceTier.getDeviceTier(app)));
    }
}
