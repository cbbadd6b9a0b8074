// Stand-in for AppLovin's AppLovinPrivacySettings (not served): records the consent flags it is given.
package com.applovin.sdk;

public class AppLovinPrivacySettings {
    /**
     * Only records the flag here; AppLovin also stores it.
     */
    public static void setHasUserConsent(boolean consent) {
        AppLovinSdk.record("setHasUserConsent " + consent);
    }

    public static void setDoNotSell(boolean doNotSell) {
        AppLovinSdk.record("setDoNotSell " + doNotSell);
    }
}
