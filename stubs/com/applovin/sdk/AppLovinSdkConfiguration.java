// Stand-in for AppLovin's AppLovinSdkConfiguration (not served): the country code is the device's.
package com.applovin.sdk;

import java.util.Locale;

public class AppLovinSdkConfiguration {
    public String getCountryCode() {
        // Device locale here; AppLovin reports a country it determines itself.
        return Locale.getDefault().getCountry();
    }
}
