// Stand-in for AppLovin's AppLovinSdkSettings (not served): keeps the verbose-logging flag.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private boolean verbose;

    public void setVerboseLogging(boolean verbose) {
        this.verbose = verbose;
    }
}
