/*
 * Wraps an AppLovin MAX native ad loader as a BaseAdUnit that draws into one container view found
 * in the activity. initAd builds the loader, its listeners and a template view, then starts
 * loadAd. The loaded callback keeps the new ad and view, and shows them if a show is pending or
 * one is already on screen. showAd(SKMAdParam) moves and sizes the container, then showAd(String)
 * marks the request Ad_Ready. The no-argument showAd sets Ad_Show and posts attachAdView, which
 * swaps the view in and calls tryLoadAd. loadStatus tracks the load cycle apart from mAdStatus,
 * the display state kept by the base class.
 */
package com.qualavik.applovin.core.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.qualavik.ad.SKMAdsStatus;
import com.qualavik.ad.data.SKMAdParam;
import com.qualavik.ad.data.SKMAdParamUnit;
import com.qualavik.applovin.core.SKMApplovinMaxMgr;
import com.qualavik.util.debug.SKMDebug;

import adbase.BaseAdUnit;

import util.ScreenUtil;
import util.StringUtil;

import res.NativeAdLayouts;
import res.NativeAdViewIds;

import res.AdViewIds;

import constant.AdCallType;

import services.AppServices;

public class SKMAdNative extends BaseAdUnit {

    private MaxNativeAdLoader nativeAdLoader;
    /**
     * Template passed to each nativeAdLoader.loadAd call; built once in initAd and reused.
     */
    private MaxNativeAdView nativeAdView;
    /**
     * View delivered by the loaded callback and added by attachAdView; null when nothing is
     * loaded.
     */
    private MaxNativeAdView loadedAdView;
    /**
     * Handle of the current ad, destroyed through the loader before it is replaced or dropped.
     */
    private MaxAd loadedAd;
    ViewGroup adContainer;
    /**
     * Last applied position and pixel size, so showAd touches the container only when a value
     * changes.
     */
    int posX, posY;
    int adWidth, adHeight;
    /**
     * Ad_Failed makes loadAd skip its reload check, Ad_None marks a pending request, and Ad_Show
     * (the start value and the value once shown) lets loadAd replace a loaded view.
     */
    private SKMAdsStatus loadStatus = SKMAdsStatus.Ad_Show;

    @Keep
    public SKMAdNative(Activity mActivity, SKMAdParamUnit adParamUnit, int mType) {
        super(mActivity, adParamUnit, mType);
    }

    /**
     * Runs on the AppServices handler; empties the container before hiding it, and any exception
     * is logged rather than thrown.
     */
    private void hideAdContainer() {
        try {
            ViewGroup container = adContainer;
            if (container != null) {
                container.removeAllViews();
                adContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            SKMDebug.LogE("skm_max", e);
        }
    }

    /**
     * Posted after the layout params change so the new size is applied; it is only posted when
     * adContainer is non-null.
     */
    private void relayoutContainer() {
        adContainer.requestLayout();
    }

    /**
     * Clears any earlier child first, so the container holds one ad view, then calls tryLoadAd
     * with 30000 to queue the next load.
     */
    private void attachAdView() {
        try {
            if (adContainer != null && loadedAdView != null) {
                adContainer.removeAllViews();
                adContainer.setVisibility(View.VISIBLE);
                adContainer.addView(loadedAdView);
                tryLoadAd(30000);
            }
        } catch (Exception e) {
            SKMDebug.LogE("skm_max", e);
        }
    }

    @Override
    public void closeAd() {
        // Only a shown ad reports onAdClose, but the status always becomes Ad_Close, so a later
        // load callback does not show anything.
        if (mAdStatus == SKMAdsStatus.Ad_Show) {
            onAdClose();
            if (adContainer != null) {
                AppServices.handler().post(this::hideAdContainer);
            }
        }
        mAdStatus = SKMAdsStatus.Ad_Close;
    }

    @Override
    public void initAd() {
        if (mIsInit) {
            return;
        }
        // mIsInit is set first and reset when there is no activity, so a later initAd call can try
        // again.
        mIsInit = true;
        if (mActivity == null) {
            mIsInit = false;
            return;
        }
        SKMDebug.LogD("skm_max", SKMDebug.LogAdType(mType), " initAd");

        String adUnitId = getAdUnitId();
        nativeAdLoader = new MaxNativeAdLoader(adUnitId, mActivity);
        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdClicked(MaxAd ad) {
                SKMDebug.LogD("skm_max", SKMDebug.LogAdType(mType), " onNativeAdClicked: ", ad.getAdUnitId());
                onAdSdkClick(ad.getNetworkName());
            }

            @Override
            public void onNativeAdExpired(MaxAd ad) {
                SKMDebug.LogD("skm_max", SKMDebug.LogAdType(mType), " onNativeAdExpired: ", ad.getAdUnitId());
            }

            @Override
            public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
                SKMDebug.LogW("skm_max", SKMDebug.LogAdType(mType), " onNativeAdLoadFailed: code ", SKMDebug.LogStr(error.getCode()), ",Message:", error.getMessage());
                onAdSdkLoadFailed(String.valueOf(error.getCode()), error.getMessage());
                loadStatus = SKMAdsStatus.Ad_Failed;
                SKMApplovinMaxMgr.getInstance().logAdLoadFailed(error, mType);
                // loadStatus is already Ad_Failed here, so the next loadAd skips its reload check
                // and requests again.
                tryLoadAd(0);
            }

            @Override
            public void onNativeAdLoaded(final MaxNativeAdView maxNativeAdView, MaxAd ad) {
                SKMDebug.LogD("skm_max", SKMDebug.LogAdType(mType), " onNativeAdLoaded: Loaded successfully.: ", ad.getAdUnitId());
                onAdSdkLoaded(ad.getNetworkName());
                // The earlier ad is destroyed before the new one is kept.
                if (loadedAd != null) {
                    nativeAdLoader.destroy(loadedAd);
                    loadedAd = null;
                }
                loadedAd = ad;
                loadedAdView = maxNativeAdView;
                // Ad_Ready means showAd(String) was waiting for this load; Ad_Show means an ad was
                // on screen, so the show is reported again and the new view replaces it.
                if (mAdStatus == SKMAdsStatus.Ad_Ready) {
                    showAd();
                } else if (mAdStatus == SKMAdsStatus.Ad_Show) {
                    onAdShow();
                    showAd();
                }
            }
        });

        nativeAdLoader.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                onAdSdkRevenue(ad.getNetworkName(), ad.getRevenue());
                SKMApplovinMaxMgr.AddListener(AdCallType.CALL_Revenue, mType, mPlaceId, "", false, ad);
            }
        });

        // If this view is missing, loadAd returns before requesting anything.
        adContainer = mActivity.findViewById(AdViewIds.native_ad_container);

        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(NativeAdLayouts.applovin_ad_native)
                .setTitleTextViewId(NativeAdViewIds.ad_headline)
                .setBodyTextViewId(NativeAdViewIds.ad_body)
                .setAdvertiserTextViewId(NativeAdViewIds.ad_advertiser)
                .setIconImageViewId(NativeAdViewIds.ad_app_icon)
                .setMediaContentViewGroupId(NativeAdViewIds.ad_media)
                .setOptionsContentViewGroupId(NativeAdViewIds.ad_options_view)
                .setStarRatingContentViewGroupId(NativeAdViewIds.ad_stars)
                .setCallToActionButtonId(NativeAdViewIds.ad_call_to_action)
                .build();

        nativeAdView = new MaxNativeAdView(binder, mActivity);

        loadAd();

    }

    @Override
    public boolean isReady(int type, String placeId) {
        onInitLoad();
        return mIsLoaded;
    }

    @Override
    public void loadAd() {
        // A loaded view that has not been shown yet is kept instead of reloaded.
        if (loadStatus != SKMAdsStatus.Ad_Failed) {
            if (loadedAdView != null && loadStatus != SKMAdsStatus.Ad_Show) {
                SKMDebug.LogD("skm_max", SKMDebug.LogAdType(mType), " loadAd: No need to reload.");
                mIsLoading = false;
                return;
            }
            SKMDebug.LogD("skm_max", SKMDebug.LogAdType(mType), " loadAd:" + loadStatus);
        }

        if (mActivity == null || adContainer == null) {
            return;
        }

        loadStatus = SKMAdsStatus.Ad_None;
        SKMDebug.LogD("skm_max", SKMDebug.LogAdType(mType), " loadAd:");

        onLoad();
        // onDestroy destroys the earlier ad, hides the container and clears loadedAdView before
        // the new request.
        onDestroy();
        onLoadBefore();

        nativeAdLoader.loadAd(nativeAdView);
    }

    @Override
    public void onDestroy() {
        if (loadedAd != null) {
            nativeAdLoader.destroy(loadedAd);
            loadedAd = null;
        }
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
        loadedAdView = null;

    }

    @Override
    public void showAd(SKMAdParam adParam) {
        // posX and posY start at 0, so a first request at (0, 0) applies no position. Without the
        // container, neither position nor size is applied.
        if (adContainer != null && (posX != adParam.mPosX || posY != adParam.mPosY)) {
            posX = adParam.mPosX;
            posY = adParam.mPosY;
            adContainer.setX(posX);
            adContainer.setY(posY);
        }
        // Zero sizes default to 260 x 240 dp and are written back into adParam. For example, a 0 x
        // 0 request becomes 260 x 240 before ScreenUtil converts it.
        if (adParam.mWidth == 0) {
            adParam.mWidth = 260;
        }
        if (adParam.mHeight == 0) {
            adParam.mHeight = 240;
        }
        int newWidth = ScreenUtil.dpToPxRounded(mActivity, adParam.mWidth);
        int newHeight = ScreenUtil.dpToPxRounded(mActivity, adParam.mHeight);
        // The layout params are changed in place, and the relayout is posted to the handler.
        if (adContainer != null && (adWidth != newWidth || adHeight != newHeight)) {
            adWidth = newWidth;
            adHeight = newHeight;
            adContainer.getLayoutParams().width = adWidth;
            adContainer.getLayoutParams().height = adHeight;
            AppServices.handler().post(this::relayoutContainer);
        }
        showAd(adParam.mCpPlaceId);

    }

    @Override
    public void showAd(String placeId) {
        onInitLoad();
        // A repeat request while shown does nothing, including no placement change.
        if (mAdStatus == SKMAdsStatus.Ad_Show) {
            return;
        }
        // placeId must not be null. An empty value keeps the previous placement, and a placement
        // still empty becomes the text "null".
        if (!placeId.isEmpty()) this.mPlaceId = placeId;
        if (StringUtil.isEmpty(this.mPlaceId)) this.mPlaceId = "null";
        mAdStatus = SKMAdsStatus.Ad_Ready;
        onAdShow();
        // If nothing is loaded, the status stays Ad_Ready and onNativeAdLoaded shows the ad when
        // it arrives.
        if (mIsLoaded) {
            showAd();
        }
    }

    @Override
    protected void showAd() {
        // Both statuses are set even when the view cannot be attached yet.
        mAdStatus = SKMAdsStatus.Ad_Show;
        loadStatus = SKMAdsStatus.Ad_Show;
        onAdShowReady();

        if (mActivity == null || adContainer == null || loadedAdView == null) {
            return;
        }
        // View changes are posted to the AppServices handler rather than made here.
        AppServices.handler().post(this::attachAdView);
    }
}
