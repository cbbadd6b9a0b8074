/*
 * Logs one debug line under the "skm_common" tag with the version name and channel that AppInfo
 * reports, each time init is called.
 */
package services;

import com.qualavik.util.debug.SKMDebug;

import util.AppInfo;

/**
 * App-start analytics: logs the build the session runs (the analytics SDKs start later, after
 * consent).
 */
public class AppAnalytics {
    public void init() {
        SKMDebug.LogD("skm_common", "app start version:", AppInfo.getVersionName(), " channel:", AppInfo.getChannel());
    }
}
