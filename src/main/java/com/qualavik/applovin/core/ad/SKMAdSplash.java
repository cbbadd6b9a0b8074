/*
 * Wraps an AppLovin MAX app-open ad as a BaseAdUnit. initAd builds a MaxAppOpenAd for the unit id,
 * attaches the event and revenue listeners and starts the first load. Callbacks go to the
 * base-class hooks; only impressions and revenue are also reported through
 * SKMApplovinMaxMgr.AddListener. Each close or failure starts another load with a delay argument
 * of 0, and showAd posts the show to the app handler only when the ad is ready.
 */
package com.qualavik.applovin.core.ad;

import android.app.Activity;

import androidx.annotation.Keep;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.sdk.AppLovinSdk;
import com.qualavik.ad.data.SKMAdParamUnit;
import com.qualavik.applovin.core.SKMApplovinMaxMgr;
import com.qualavik.util.debug.SKMDebug;

import adbase.BaseAdUnit;

import constant.AdCallType;

import services.AppServices;

import util.StringUtil;

public class SKMAdSplash extends BaseAdUnit {

    private MaxAppOpenAd appOpenAd;

    private boolean adShowing = false;

    @Keep
    public SKMAdSplash(Activity activity, SKMAdParamUnit adParam, int index) {
        super(activity, adParam, index);
        mIsLoading = false;
    }

    private void showAppOpenAd(String placeId) {
        appOpenAd.showAd(placeId);
    }

    @Override
    public void initAd() {
        if (mIsInit)
            return;
        // Set before the activity check and reset when there is no activity, so a later call can
        // retry.
        mIsInit = true;
        if (mActivity == null) {
            mIsInit = false;
            return;
        }
        SKMDebug.LogD("skm_max", SKMDebug.LogAdType(mType), " initAd");

        appOpenAd = new MaxAppOpenAd(getAdUnitId(), mActivity);
        appOpenAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                SKMDebug.LogD("skm_max", SKMDebug.LogAdType(mType), " onAdLoaded: ", ad.getAdUnitId());
                onAdSdkLoaded(ad.getNetworkName());
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                SKMDebug.LogD("skm_max", SKMDebug.LogAdType(mType), " onAdDisplayed: ", ad.getAdUnitId());
                // App-open impressions pass 0 as the impression value, not a revenue figure.
                onAdSdkImpression(ad.getNetworkName(), 0);
                SKMApplovinMaxMgr.AddListener(AdCallType.CALL_AD_IMPRESSION, mType, mPlaceId, "", false, ad);
                //请不要在此方法中加载广告，在对应的关闭接口中加载
            }
            @Override
            public void onAdHidden(MaxAd ad) {
                SKMDebug.LogD("skm_max", SKMDebug.LogAdType(mType), " onAdHidden: ", ad.getAdUnitId());
                onAdSdkClose(ad.getNetworkName());
                // The next ad is loaded only after this one closes.
                tryLoadAd(0);
            }
            @Override
            public void onAdClicked(MaxAd ad) {
                SKMDebug.LogD("skm_max", SKMDebug.LogAdType(mType), " onAdClicked: ", ad.getAdUnitId());
                onAdSdkClick(ad.getNetworkName());
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                SKMDebug.LogW("skm_max", SKMDebug.LogAdType(mType), " onAdDisplayFailed:");
                onSdkImpressionFailed(ad.getNetworkName(), String.valueOf(error.getCode()), error.getMessage());
                // A display failure also starts a new load.
                tryLoadAd(0);
            }


            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                SKMDebug.LogW("skm_max", SKMDebug.LogAdType(mType), " onAdLoadFailed: ", SKMDebug.LogStr(error.getCode()));
                onAdSdkLoadFailed(String.valueOf(error.getCode()),error.getMessage());
                SKMApplovinMaxMgr.getInstance().logAdLoadFailed(error, mType);
                tryLoadAd(0);
            }

        });
        appOpenAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                onAdSdkRevenue(ad.getNetworkName(),ad.getRevenue());
                SKMApplovinMaxMgr.AddListener(AdCallType.CALL_Revenue, mType, mPlaceId, "", false, ad);
            }
        });
        // The first load starts only after both listeners are attached.
        loadAd();
    }


    @Override
    public boolean isReady(int type, String placeId) {
        boolean ret = false;
        // Also requires the AppLovin SDK to be initialized for this activity; otherwise the result
        // is false.
        if (appOpenAd != null  && AppLovinSdk.getInstance(mActivity).isInitialized()) {
            ret = appOpenAd.isReady();
        }
        return ret;
    }

    @Override
    public void loadAd() {
        if (appOpenAd != null) {
            SKMDebug.LogD("skm_max", SKMDebug.LogAdType(mType), " loadAd: ");
            onLoad();
            {
                // Every load runs onLoadBefore; there is no adapter path here.
                onLoadBefore();
                appOpenAd.loadAd();
            }
        }
    }

    @Override
    public void showAd(String placeId) {
        if (mActivity != null) {
            SKMDebug.LogD("skm_max", SKMDebug.LogAdType(mType), " showAd: ", placeId);
            // An empty placeId keeps the previous mPlaceId; if that is empty too it becomes
            // "null".
            if (!placeId.isEmpty())
                mPlaceId = placeId;
            if (StringUtil.isEmpty(mPlaceId))
                mPlaceId = "null";
            onAdShow();
            // Readiness and the show use the placeId as passed, not mPlaceId.
            if (isReady(1, placeId)) {
                onAdShowReady();
                // The show runs later on the handler; when the ad is not ready nothing is shown
                // and nothing is reported.
                AppServices.handler().post(() -> showAppOpenAd(placeId));
            }
        }
    }
}
