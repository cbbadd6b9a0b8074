/*
 * Runs an AppLovin MAX native ad as a fixed-height banner inside a BaseAdUnit. It follows the same
 * path as the plain native unit: initAd sets up the loader and views, the loaded callback keeps
 * the ad and shows it when requested, and a posted attachBannerView displays it and calls
 * tryLoadAd. It uses an outer view for visibility and an inner view for content, chosen by ad
 * type. Revenue is also reported as an impression. A show request with nothing loaded calls the
 * manager's changeScene.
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
import com.qualavik.ad.SKMAdsStatus;
import com.qualavik.ad.SKMAdsType;
import com.qualavik.ad.data.SKMAdParamUnit;
import com.qualavik.applovin.core.SKMApplovinMaxMgr;
import com.qualavik.util.debug.SKMDebug;

import adbase.BaseAdUnit;

import util.ResUtil;
import util.ScreenUtil;
import util.StringUtil;

import res.NativeAdSizes;

import res.AdViewIds;

import constant.AdCallType;

import services.AppServices;

public class SKMAdNativeBanner extends BaseAdUnit {

    private MaxNativeAdLoader nativeAdLoader;
    private MaxNativeAdView loadedAdView;
    private MaxAd loadedAd;

    /**
     * Visibility is toggled on outerContainer, and the ad view is placed in innerContainer; both
     * are the same view for types other than AT_Banner_Native.
     */
    ViewGroup outerContainer;
    ViewGroup innerContainer;

    /**
     * Same cycle as the plain native unit: Ad_Failed skips the reload check, Ad_None is pending,
     * and Ad_Show allows a reload.
     */
    private SKMAdsStatus loadStatus = SKMAdsStatus.Ad_Show;

    @Keep
    public SKMAdNativeBanner(Activity mActivity, SKMAdParamUnit adParam, int mType) {
        super(mActivity, adParam, mType);
    }

    /**
     * Runs on the handler; needs both containers, and exceptions are logged.
     */
    private void hideBannerViews() {
        try {
            if (outerContainer != null && innerContainer != null) {
                innerContainer.removeAllViews();
                outerContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            SKMDebug.LogE("skm_max", e);
        }
    }

    private void attachBannerView() {
        try {
            // The view is added before the outer frame becomes visible, and tryLoadAd with 30000
            // then queues the next load.
            if (outerContainer != null && loadedAdView != null && innerContainer != null) {
                innerContainer.removeAllViews();
                innerContainer.addView(loadedAdView);
                outerContainer.setVisibility(View.VISIBLE);
                tryLoadAd(30000);
            }
        } catch (Exception e) {
            SKMDebug.LogE("skm_max", e);
        }
    }

    @Override
    public void closeAd() {
        // Only a shown ad reports onAdClose; Ad_Close is set in every case.
        if (mAdStatus == SKMAdsStatus.Ad_Show) {
            onAdClose();
            if (outerContainer != null && innerContainer != null) {
                AppServices.handler().post(this::hideBannerViews);
            }
        }
        mAdStatus = SKMAdsStatus.Ad_Close;
    }

    @Override
    public void initAd() {
        if (mIsInit) {
            return;
        }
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
                // loadStatus is set to Ad_Failed before the callbacks, so the loadAd triggered by
                // tryLoadAd(0) requests again.
                loadStatus = SKMAdsStatus.Ad_Failed;
                onAdSdkLoadFailed(String.valueOf(error.getCode()), error.getMessage());
                SKMApplovinMaxMgr.getInstance().logAdLoadFailed(error, mType);
                tryLoadAd(0);
            }

            @Override
            public void onNativeAdLoaded(final MaxNativeAdView maxNativeAdView, MaxAd ad) {
                SKMDebug.LogD("skm_max", SKMDebug.LogAdType(mType), " onNativeAdLoaded Loaded successfully.: ", ad.getAdUnitId());

                onAdSdkLoaded(ad.getNetworkName());

                // Destroys the earlier ad and hides the outer frame before keeping the new one, so
                // nothing shows until attachBannerView runs.
                onDestroy();

                loadedAd = ad;
                loadedAdView = maxNativeAdView;
                // A null view is still stored; showAd then returns before posting the attach step.
                if (loadedAdView == null) {
                    SKMDebug.LogE("skm_max", SKMDebug.LogAdType(mType) + " The background configuration error of native banner scenes should choose small");
                }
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
                // Each revenue callback is also reported as an impression.
                SKMApplovinMaxMgr.AddListener(AdCallType.CALL_AD_IMPRESSION, mType, mPlaceId, "", false, ad);
            }
        });
        // Type 8 shows the ad in an inner view placed inside an outer frame
        if (mType == SKMAdsType.AT_Banner_Native) {
            outerContainer = mActivity.findViewById(AdViewIds.native_banner_frame);
            innerContainer = mActivity.findViewById(AdViewIds.native_banner_content);
        } else {
            outerContainer = mActivity.findViewById(AdViewIds.native_banner_container);
            innerContainer = outerContainer;
        }
        // Without these views the unit stays unsized and loadAd requests nothing.
        if (outerContainer != null) {
            // The outer frame is 2 dp taller than the inner one. For example, a resource value of
            // 50 gives outer 52 dp and inner 50 dp before conversion to pixels.
            outerContainer.getLayoutParams().height = ScreenUtil.dpToPx(mActivity, ResUtil.getResValue(NativeAdSizes.applovin_native_banner_height) + 2);
            innerContainer.getLayoutParams().height = ScreenUtil.dpToPx(mActivity, ResUtil.getResValue(NativeAdSizes.applovin_native_banner_height));
            // The frame starts hidden until an ad is attached.
            outerContainer.setVisibility(View.GONE);
        }
        loadAd();
    }

    @Override
    public boolean isReady(int type, String placeId) {
        onInitLoad();
        return mIsLoaded;
    }

    @Override
    public void loadAd() {
        if (loadStatus != SKMAdsStatus.Ad_Failed) {
            // A loaded view that has not been shown yet is kept instead of reloaded.
            if (loadedAdView != null && loadStatus != SKMAdsStatus.Ad_Show) {
                SKMDebug.LogD("skm_max", SKMDebug.LogAdType(mType), " loadAd: No need to reload.");
                mIsLoading = false;
                return;
            }
            SKMDebug.LogD("skm_max", SKMDebug.LogAdType(mType), " loadAd:", SKMDebug.LogAdStatus(loadStatus));
        }

        if (mActivity == null || outerContainer == null) {
            return;
        }
        loadStatus = SKMAdsStatus.Ad_None;

        SKMDebug.LogD("skm_max", SKMDebug.LogAdType(mType), " loadAd:");

        // Unlike the plain native unit, there is no onDestroy here; the earlier ad stays until the
        // loaded callback replaces it.
        onLoad();
        onLoadBefore();

        // No template is passed; the view comes from the loader's callback.
        nativeAdLoader.loadAd();
    }

    @Override
    public void onDestroy() {
        if (loadedAd != null) {
            nativeAdLoader.destroy(loadedAd);
            loadedAd = null;
        }
        if (outerContainer != null) {
            outerContainer.setVisibility(View.GONE);
        }
        loadedAdView = null;
    }

    @Override
    public void showAd(String placeId) {
        onInitLoad();
        if (mAdStatus == SKMAdsStatus.Ad_Show) {
            return;
        }
        // placeId must not be null. An empty value keeps the previous placement, and an empty
        // placement becomes "null".
        if (!placeId.isEmpty()) this.mPlaceId = placeId;
        if (StringUtil.isEmpty(this.mPlaceId)) this.mPlaceId = "null";

        mAdStatus = SKMAdsStatus.Ad_Ready;
        onAdShow();
        if (mIsLoaded) {
            showAd();
        } else {
            // Without a loaded ad, the manager's changeScene gets this unit, and the status stays
            // Ad_Ready for the next load.
            SKMApplovinMaxMgr.getInstance().changeScene(this);
        }
    }

    @Override
    protected void showAd() {
        mAdStatus = SKMAdsStatus.Ad_Show;
        loadStatus = SKMAdsStatus.Ad_Show;
        onAdShowReady();
        // Statuses are set first, so a later load callback in Ad_Show state calls this again and
        // attaches the view.
        if (mActivity == null || outerContainer == null || loadedAdView == null) {
            return;
        }
        AppServices.handler().post(this::attachBannerView);
    }
}
