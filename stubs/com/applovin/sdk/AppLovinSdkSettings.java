// Stand-in for AppLovin's AppLovinSdkSettings (not served): takes the verbose-logging flag.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    /**
     * Empty here; AppLovin turns on verbose logs.
     */
    public void setVerboseLogging(boolean verbose) {
    }
}
