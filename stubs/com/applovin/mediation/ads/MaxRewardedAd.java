// Stand-in for AppLovin MAX's MaxRewardedAd (not served): one instance per unit id; rewards before it hides.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends FullscreenAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();
    private final String adUnitId;

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.REWARDED);
        this.adUnitId = adUnitId;
    }

    /**
     * This stub ignores the activity argument, whereas AppLovin MAX builds the rewarded ad with
     * it.
     */
    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd r = instances.get(adUnitId);
        if (r == null) {
            r = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, r);
        }
        return r;
    }

    public void showAd() {
        show(null);
    }

    @Override
    public void destroy() {
        super.destroy();
        synchronized (MaxRewardedAd.class) {
            instances.remove(adUnitId);
        }
    }
}
