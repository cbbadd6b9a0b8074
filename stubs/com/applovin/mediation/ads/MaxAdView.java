// Stand-in for AppLovin MAX's MaxAdView (not served): a banner view that puts a plain view inside itself when it loads.
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    /**
     * Extra parameters are ignored and the auto-refresh calls do nothing here, while the real view
     * refreshes banners by itself.
     */
    public void setExtraParameter(String key, String value) {
    }

    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
    }

    public void loadAd() {
        AppLovinSdk.record("load BANNER " + adUnitId);
        MaxError error = AppLovinSdk.nextLoadError();
        AppLovinSdk.post(() -> {
            if (listener == null) return;
            if (error != null) {
                listener.onAdLoadFailed(adUnitId, error);
                return;
            }
            // The gray filler is added only on the first successful load and stays through later
            // loads until destroy removes it.
            if (getChildCount() == 0) {
                View plain = new View(getContext());
                plain.setBackgroundColor(Color.GRAY);
                addView(plain, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            MaxAd ad = new MaxAd(adUnitId, MaxAdFormat.BANNER, AppLovinSdk.revenue());
            listener.onAdLoaded(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        });
    }

    public void destroy() {
        listener = null;
        revenueListener = null;
        removeAllViews();
    }
}
