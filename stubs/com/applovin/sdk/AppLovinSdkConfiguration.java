// Stand-in for AppLovin's AppLovinSdkConfiguration (not served): answers the country code a test set.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    String countryCode;

    public String getCountryCode() {
        return countryCode;
    }
}
