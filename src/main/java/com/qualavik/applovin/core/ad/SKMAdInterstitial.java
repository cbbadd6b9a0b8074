/*
 * Wraps a MAX interstitial, reporting each SDK callback to the base class and to SKMApplovinMaxMgr
 * listeners. initAd creates the ad, wires the listeners and starts the first load. isReady checks
 * shown status, new-user status and cooldown before asking the SDK. showAd(String) posts
 * showInterstitialNow when ready. Reloads go through tryLoadAd after a load or display failure,
 * and after display or hide depending on mLoadingTiming.
 */
package com.qualavik.applovin.core.ad;

import android.app.Activity;

import androidx.annotation.Keep;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.qualavik.ad.SKMAdsStatus;
import com.qualavik.ad.data.SKMAdParamUnit;
import com.qualavik.applovin.core.SKMApplovinMaxMgr;
import com.qualavik.util.debug.SKMDebug;

import adbase.BaseAdUnit;

import callback.AdLoadCallback;

import util.StringUtil;
import util.TimeUtil;

import constant.AdCallType;

import services.AppServices;

public class SKMAdInterstitial extends BaseAdUnit {
    MaxInterstitialAd interstitialAd;
    private AdLoadCallback loadCallback;
    /**
     * True only until the first adapter load, so every later loadAd goes straight to MAX.
     */
    private boolean readyToLoad = true;

    @Keep
    public SKMAdInterstitial(Activity activity, SKMAdParamUnit adParam, int type) {
        super(activity, adParam, type);
    }

    @Override
    public void initAd() {
        if (mIsInit)
            return;
        // As with the banner, the flag is undone when there is no activity, so initAd can run
        // again later.
        mIsInit = true;

        if (mActivity == null) {
            mIsInit = false;
            return;
        }

        SKMDebug.LogD("skm_max", SKMDebug.LogAdType(mType), " initAd");
        setUserAdEntity();
        // Unlike the banner view, the interstitial is built with the activity itself.
        interstitialAd = new MaxInterstitialAd(getAdUnitId(), mActivity);

        final MaxAdListener listener = new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                SKMDebug.LogD("skm_max", SKMDebug.LogAdType(mType), " onAdLoaded: Loaded successfully ", ad.getAdUnitId());
                onAdSdkLoaded(ad.getNetworkName());
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                SKMDebug.LogW("skm_max", SKMDebug.LogAdType(mType), " onAdLoadFailed: code :",SKMDebug.LogStr(error.getCode()),", msg : ", error.getMessage(),"adUnitId: ", adUnitId);
                onAdSdkLoadFailed(String.valueOf(error.getCode()), error.getMessage());
                SKMApplovinMaxMgr.getInstance().logAdLoadFailed(error, mType);
                // A failed load schedules another attempt through tryLoadAd(0L); a display failure
                // does the same.
                tryLoadAd(0L);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                SKMDebug.LogW("skm_max", SKMDebug.LogAdType(mType), " onAdDisplayFailed: code :",SKMDebug.LogStr(error.getCode()),", msg : ", error.getMessage(),"adUnitId: ", ad.getAdUnitId());
                onSdkImpressionFailed(ad.getNetworkName(), String.valueOf(error.getCode()), error.getMessage());
                tryLoadAd(0L);
                SKMApplovinMaxMgr.AddListener(AdCallType.CALL_AD_DISPLAY_FAILED, mType, mPlaceId,"",true, ad);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                SKMDebug.LogD("skm_max", SKMDebug.LogAdType(mType), " onAdDisplayed: ", ad.getAdUnitId());
                // The reported value is revenue times 1000; for example, a revenue of 0.002 passes
                // 2.0.
                onAdSdkImpression(ad.getNetworkName(), ad.getRevenue() * 1000.0);
                SKMApplovinMaxMgr.AddListener(AdCallType.CALL_AD_IMPRESSION, mType, mPlaceId,"", false, ad);

                // When mLoadingTiming is 1, the next load is requested when the ad is displayed,
                // with mParamAd.Delay; when it is 0, it is requested on hide with -1L; other
                // values trigger no reload here.
                if (mLoadingTiming == 1) {
                    tryLoadAd(mParamAd.Delay);
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                SKMDebug.LogD("skm_max", SKMDebug.LogAdType(mType), " onAdHidden: Closed  ", ad.getAdUnitId());
                SKMApplovinMaxMgr.AddListener(AdCallType.CALL_SUCCESS, mType, mPlaceId,"",true, ad);
                onAdSdkClose(ad.getNetworkName());
                if (mLoadingTiming == 0) {
                    tryLoadAd(-1L);
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                SKMDebug.LogD("skm_max", SKMDebug.LogAdType(mType), " onAdClicked: ", ad.getAdUnitId());
                onAdSdkClick(ad.getNetworkName());
                SKMApplovinMaxMgr.AddListener(AdCallType.CALL_AD_CLICK, mType, mPlaceId,"", false, ad);
            }
        };

        interstitialAd.setListener(listener);

        interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                onAdSdkRevenue(ad.getNetworkName(), ad.getRevenue());
                SKMApplovinMaxMgr.AddListener(AdCallType.CALL_Revenue, mType, mPlaceId,"", false, ad);
            }
        });
        loadAd();
    }

    @Override
    public boolean isReady(int type, String placeId) {
        onInitLoad();

        // Each check short-circuits to false in turn; checkCd must return true to pass, and a
        // missing interstitialAd also gives false.
        if (checkShowEdStatus())
            return false;
        if (checkNewUser())
            return false;
        if (!checkCd())
            return false;
        if(interstitialAd != null)
            return interstitialAd.isReady();
        return false;
    }

    @Override
    public void showAd(String placeId) {
        try {
            // This branch returns before the placement is updated, so CALL_AD_SHOWED carries the
            // previous mPlaceId.
            if (checkShowEdStatus()) {
                SKMApplovinMaxMgr.AddListener(AdCallType.CALL_AD_SHOWED, mType, mPlaceId,"", false, null);
                return;
            }

            // An empty placeId keeps the previous placement, and an empty placement becomes
            // "null"; a null placeId throws here and the exception is caught and logged below.
            if (!placeId.isEmpty())
                mPlaceId = placeId;
            if (StringUtil.isEmpty(mPlaceId))
                mPlaceId = "null";

            onAdShow();

            boolean isReady = isReady();

            SKMApplovinMaxMgr.AddListener(AdCallType.CALL_AD_SHOW, mType, mPlaceId,"", false, null, isReady);
            // Status and mShowTime are set before the show is posted to the handler; when there is
            // no activity or no ready ad, CALL_FAILED is reported and the status is left
            // unchanged.
            if (mActivity != null && isReady) {
                onAdShowReady();
                mAdStatus = SKMAdsStatus.Ad_Show;
                mShowTime = TimeUtil.now();
                AppServices.handler().post(this::showInterstitialNow);
            } else {
                SKMApplovinMaxMgr.AddListener(AdCallType.CALL_FAILED, mType, mPlaceId,"", true, null);
            }
        } catch (Exception ex) {
            SKMDebug.LogE("skm_max", ex);
        }
    }

    private void showInterstitialNow() {
        interstitialAd.showAd();
    }

    @Override
    public void loadAd() {
        if (interstitialAd == null)
            return;
        SKMDebug.LogD("skm_max", SKMDebug.LogAdType(mType), " load: ");
        onLoad();

        // Only the first load goes through the adapter; later loads use MAX directly.
        if (SKMApplovinMaxMgr.getInstance().getAdapter() != null && readyToLoad) {
            readyToLoad = false;
            final String adUnitId = mAmazonParam.Value;

            if(loadCallback == null) {
                loadCallback = new AdLoadCallback() {
                };
            }
            SKMApplovinMaxMgr.getInstance().getAdapter().loadInterstitial(adUnitId, loadCallback);
        } else {
            // onLoadBefore runs only on the direct MAX path, not before the adapter load.
            onLoadBefore();
            interstitialAd.loadAd();
            SKMDebug.LogD("skm_max", SKMDebug.LogAdType(mType), " interstitialAd.loadAd end");
        }
    }

    @Override
    public void onDestroy() {
        if (interstitialAd != null) {
            // Listeners are cleared before destroy, and the field is set to null so loadAd does
            // nothing afterwards.
            interstitialAd.setListener(null);
            interstitialAd.setRevenueListener(null);
            interstitialAd.destroy();
            interstitialAd = null;
        }
        super.onDestroy();
    }
}
