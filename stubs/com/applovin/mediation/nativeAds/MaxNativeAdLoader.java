// Stand-in for AppLovin MAX's MaxNativeAdLoader (not served): loads on the main looper and hands back a plain native ad view.
package com.applovin.mediation.nativeAds;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private final Context context;
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    public void loadAd() {
        loadAd(null);
    }

    public void loadAd(MaxNativeAdView view) {
        AppLovinSdk.record("load NATIVE " + adUnitId);
        MaxError error = AppLovinSdk.nextLoadError();
        AppLovinSdk.post(() -> {
            if (listener == null) return;
            if (error != null) {
                listener.onNativeAdLoadFailed(adUnitId, error);
                return;
            }
            MaxAd ad = new MaxAd(adUnitId, MaxAdFormat.NATIVE, AppLovinSdk.revenue());
            listener.onNativeAdLoaded(view != null ? view : new MaxNativeAdView(null, context), ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        });
    }

    /**
     * Only records the request; nothing is released here, unlike MAX, which destroys the given ad.
     */
    public void destroy(MaxAd ad) {
        AppLovinSdk.record("destroy NATIVE " + ad.getAdUnitId());
    }
}
