// Stand-in base (package-private) of the AppLovin MAX full-screen ad stand-ins: load on the main looper, show, revenue, hide.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

abstract class FullscreenAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loaded;

    protected FullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    /**
     * The load error is taken when loadAd is called but is delivered later on the posted task, and
     * a listener cleared before then hears nothing.
     */
    public void loadAd() {
        AppLovinSdk.record("load " + format.getLabel() + " " + adUnitId);
        MaxError error = AppLovinSdk.nextLoadError();
        AppLovinSdk.post(() -> {
            if (listener == null) return;
            if (error != null) {
                listener.onAdLoadFailed(adUnitId, error);
            } else {
                loaded = new MaxAd(adUnitId, format, AppLovinSdk.revenue());
                listener.onAdLoaded(loaded);
            }
        });
    }

    public boolean isReady() {
        return loaded != null;
    }

    protected void show(String placement) {
        AppLovinSdk.record("show " + format.getLabel() + " " + adUnitId + (placement != null ? " placement=" + placement : ""));
        MaxAd ad = loaded != null ? loaded : new MaxAd(adUnitId, format, 0);
        MaxError error = loaded == null ? new MaxError(-24, "Ad not ready") : AppLovinSdk.nextDisplayError();
        // Display, revenue, reward and hide all fire in one posted task, so the ad closes at once,
        // unlike the real SDK, which hides only when the user dismisses it.
        AppLovinSdk.post(() -> {
            if (listener == null) return;
            if (error != null) {
                listener.onAdDisplayFailed(ad, error);
                return;
            }
            loaded = null;
            listener.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            if (listener instanceof MaxRewardedAdListener) {
                ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward());
            }
            listener.onAdHidden(ad);
        });
    }

    public void destroy() {
        listener = null;
        revenueListener = null;
        loaded = null;
    }
}
