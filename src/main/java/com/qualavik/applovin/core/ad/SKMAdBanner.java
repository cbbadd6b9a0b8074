/*
 * Hosts an AppLovin MAX adaptive banner inside activity containers chosen by banner position and
 * screen orientation, and uses mAdStatus to decide when it is visible. initAd builds the view,
 * wires the listeners, sizes the containers, adds the view hidden with auto-refresh paused, then
 * calls loadAd. showAd(String) marks the unit Ad_Ready; showAd() switches it to Ad_Show and posts
 * showBanner, either right away if loaded or later from onAdLoaded. closeAd, onPause and onStop
 * post hideBanner, and onDestroy detaches and destroys the view.
 */
package com.qualavik.applovin.core.ad;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.qualavik.ad.SKMAdsStatus;
import com.qualavik.ad.data.SKMAdParamUnit;
import com.qualavik.applovin.core.SKMApplovinMaxMgr;
import com.qualavik.ad.SKMAdsType;
import com.qualavik.util.debug.SKMDebug;

import java.lang.reflect.InvocationTargetException;

import adbase.BaseAdUnit;

import callback.AdLoadCallback;

import util.StringUtil;

import res.AdViewIds;

import constant.AdCallType;

import services.AppServices;

public class SKMAdBanner extends BaseAdUnit {
    /**
     * outerContainer wraps adViewContainer, which holds maxAdView; top banners use one view for
     * both, and bottom banners use separate views picked by orientation.
     */
    ViewGroup outerContainer, adViewContainer;
    MaxAdView maxAdView;
    private AdLoadCallback loadCallback;

    @Keep
    public SKMAdBanner(Activity activity, SKMAdParamUnit adParam, int type) {
        super(activity, adParam, type);
    }

    /**
     * Returns early when there is no activity or container, or the view is not visible, so a call
     * while already hidden posts nothing; the hide itself runs later on the AppServices handler.
     */
    private void hideBannerAsync() {
        if (mActivity == null)
            return;
        if (null == outerContainer)
            return;
        if (maxAdView == null || maxAdView.getVisibility() != View.VISIBLE)
            return;

        AppServices.handler().post(this::hideBanner);
    }

    /**
     * Refresh is paused before hiding so the hidden banner stops fetching new ads; any exception
     * is logged and swallowed.
     */
    private void hideBanner() {
        try {
            // Stop refreshing the ad.
            pauseAutoRefresh();

            if (null != maxAdView)
                maxAdView.setVisibility(View.GONE);
            if (null != outerContainer)
                outerContainer.setVisibility(View.GONE);
        } catch (Exception e) {
            SKMDebug.LogE("skm_max", e);
        }
    }

    /**
     * Refresh resumes only when the view exists, but the outer container is made visible even if
     * maxAdView is null.
     */
    private void showBanner() {
        try {
            if (null != maxAdView) {
                resumeAutoRefresh();
                maxAdView.setVisibility(View.VISIBLE);
            }
            if (null != outerContainer)
                outerContainer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            SKMDebug.LogE("skm_max", e);
        }
    }

    private void resumeAutoRefresh() {
        if (null != maxAdView)
            maxAdView.startAutoRefresh();
    }

    private void pauseAutoRefresh() {
        if (null != maxAdView) {
            // This extra parameter is set on every pause, immediately before stopAutoRefresh.
            maxAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            maxAdView.stopAutoRefresh();
        }
    }

    @Override
    public void closeAd() {
        // onAdClose and the hide run only if the banner is currently shown, but the status always
        // becomes Ad_Close, so a later onAdLoaded pauses refresh instead of showing.
        if (mAdStatus == SKMAdsStatus.Ad_Show) {
            onAdClose();
            hideBannerAsync();
        }
        mAdStatus = SKMAdsStatus.Ad_Close;
    }

    @Override
    public void initAd() {
        // mIsInit is set before the activity check and cleared again when there is no activity, so
        // a later call can retry once an activity exists.
        if (mIsInit)
            return;
        mIsInit = true;

        if (mActivity == null) {
            mIsInit = false;
            return;
        }

        SKMDebug.LogD("skm_max", SKMDebug.LogAdType(mType), " initAd");
        // The view is built with the application context rather than the activity.
        maxAdView = new MaxAdView(getAdUnitId(), mActivity.getApplicationContext());

        maxAdView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd ad) {
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                SKMDebug.LogD("skm_max", SKMDebug.LogAdType(mType), " onAdLoaded: Loaded successfully", ad.getAdUnitId());
                onAdSdkLoaded(ad.getNetworkName());

                // If showAd(String) marked the unit Ready before loading finished, the fresh ad is
                // shown now; if the status is neither Ready nor Show (initial or closed), refresh
                // is paused so a hidden banner stays idle; when already shown nothing changes.
                if (mAdStatus == SKMAdsStatus.Ad_Ready) {
                    showAd();
                } else if (mAdStatus != SKMAdsStatus.Ad_Show) {
                    if (null != maxAdView)
                        pauseAutoRefresh();
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                SKMDebug.LogW("skm_max", SKMDebug.LogAdType(mType), " onAdLoadFailed: ", error.getMessage());
                onAdSdkLoadFailed(String.valueOf(error.getCode()), error.getMessage());
                SKMApplovinMaxMgr.getInstance().logAdLoadFailed(error, mType);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                SKMDebug.LogW("skm_max", SKMDebug.LogAdType(mType), " onAdDisplayFailed: ", error.getMessage());
                onSdkImpressionFailed(ad.getNetworkName(), String.valueOf(error.getCode()), error.getMessage());
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                SKMDebug.LogD("skm_max", SKMDebug.LogAdType(mType), " onAdClicked: ", ad.getAdUnitId());
                onAdSdkClick(ad.getNetworkName());
                SKMApplovinMaxMgr.AddListener(AdCallType.CALL_AD_CLICK, mType, mPlaceId,"", false, ad);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                SKMDebug.LogD("skm_max", SKMDebug.LogAdType(mType), " onAdDisplayed: ", ad.getAdUnitId());
                // Impressions report a revenue of 0.0 here; the actual revenue arrives separately
                // through onAdRevenuePaid.
                onAdSdkImpression(ad.getNetworkName(), 0.0);
                SKMApplovinMaxMgr.AddListener(AdCallType.CALL_AD_IMPRESSION, mType, mPlaceId,"", false, ad);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                SKMDebug.LogD("skm_max", SKMDebug.LogAdType(mType), " onAdHidden: Close ", ad.getAdUnitId());
                onAdSdkClose(ad.getNetworkName());
            }
        });

        maxAdView.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                onAdSdkRevenue(ad.getNetworkName(), ad.getRevenue());
                SKMApplovinMaxMgr.AddListener(AdCallType.CALL_Revenue, mType, mPlaceId,"", false, ad);
            }
        });

        // Only AT_Banner_Bottom and AT_Banner_Top pick containers, and only bottom banners depend
        // on orientation; top banners always use AdViewIds.container.
        final int orientation = mActivity.getResources().getConfiguration().orientation;
        if (mType == SKMAdsType.AT_Banner_Bottom) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                outerContainer = mActivity.findViewById(AdViewIds.landscape_outer_container);
                adViewContainer = mActivity.findViewById(AdViewIds.landscape_container);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                outerContainer = mActivity.findViewById(AdViewIds.portrait_outer_container);
                adViewContainer = mActivity.findViewById(AdViewIds.portrait_container);
            }
        } else if (mType == SKMAdsType.AT_Banner_Top) {
            outerContainer = mActivity.findViewById(AdViewIds.container);
            adViewContainer = outerContainer;
        }

        try {
            MaxAdFormat maxAdFormat = MaxAdFormat.BANNER;
            // The adaptive height is in dp and is converted to pixels; for example, 50 dp at
            // density 2 gives 100 px for the view and inner container, and 104 px for the outer
            // container.
            int height = maxAdFormat.getAdaptiveSize(mActivity).getHeight();
            // The banner fills the container width.
            int widthDp = ViewGroup.LayoutParams.MATCH_PARENT;
            int heightDp = AppLovinSdkUtils.dpToPx(mActivity.getApplicationContext(), height);

            maxAdView.setLayoutParams(new FrameLayout.LayoutParams(widthDp, heightDp));
            maxAdView.setExtraParameter("adaptive_banner", "true");

            outerContainer.getLayoutParams().height = heightDp + 4;
            adViewContainer.getLayoutParams().height = heightDp;

            // The view is added hidden with refresh paused, so nothing appears until showAd;
            // loadAd below still runs if this block throws.
            adViewContainer.addView(maxAdView);
            outerContainer.setVisibility(View.GONE);
            maxAdView.setVisibility(View.GONE);
            pauseAutoRefresh();
        } catch (Exception ex) {
            SKMDebug.LogE("skm_max", ex);
        }

        loadAd();
    }

    @Override
    public boolean isReady(int type, String placeId) {
        onInitLoad();
        return mIsLoaded;
    }

    @Override
    public void showAd(String placeId) {
        // Marking Ready first lets onAdLoaded display the banner if it finishes loading after this
        // call. placeId must be non-null. An empty placeId keeps the previous placement, and an empty
        // placement becomes the literal "null".
        mAdStatus = SKMAdsStatus.Ad_Ready;
        if (!placeId.isEmpty())
            mPlaceId = placeId;
        if (StringUtil.isEmpty(mPlaceId))
            mPlaceId = "null";

        onAdShow();

        // When not ready, the status stays Ad_Ready, so the next onAdLoaded calls showAd() and
        // displays the banner.
        boolean isReady = isReady();

        SKMApplovinMaxMgr.AddListener(AdCallType.CALL_AD_SHOW, mType, mPlaceId,"", false, null, isReady);
        if (isReady) {
            onAdShowReady();
            showAd();
        }
    }

    @Override
    protected void showAd() {
        // The status becomes Ad_Show before the guards, so even if the view or container is
        // missing, onResume will call showAd() again later.
        mAdStatus = SKMAdsStatus.Ad_Show;

        if (mActivity == null)
            return;
        if (null == outerContainer)
            return;
        if (maxAdView == null)
            return;

        AppServices.handler().post(this::showBanner);
    }

    @Override
    public void loadAd() {
        if (maxAdView == null)
            return;
        onLoad();

        // With an adapter, the load goes through it using mAmazonParam.Value and one lazily created
        // callback reused on every load. Otherwise MAX loads the view directly.
        if (SKMApplovinMaxMgr.getInstance().getAdapter() != null) {
            final String adUnitId = mAmazonParam.Value;

            if(loadCallback == null) {
                loadCallback = new AdLoadCallback() {
                };
            }

            SKMApplovinMaxMgr.getInstance().getAdapter().loadBanner(adUnitId, loadCallback);
        } else
            maxAdView.loadAd();
    }

    @Override
    public void onPause() {
        // Pausing only hides the view and leaves the status at Ad_Show, which is what lets
        // onResume display it again through showAd().
        if (mAdStatus == SKMAdsStatus.Ad_Show)
            hideBannerAsync();
    }

    @Override
    public void onResume() {
        if (mAdStatus == SKMAdsStatus.Ad_Show)
            showAd();
    }

    @Override
    public void onStop() {
        if (mAdStatus == SKMAdsStatus.Ad_Show)
            hideBannerAsync();
    }

    @Override
    public void onDestroy() {
        if (maxAdView != null) {
            // The view is detached from its parent first so the container no longer holds it.
            final ViewParent parent = maxAdView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(maxAdView);
            }

            // Destroy any Unity banner views hosted inside the ad view.
            final int childCount = maxAdView.getChildCount();
            try {
                // Unity's BannerView is looked up by name through reflection; if the class is
                // absent, the error is logged and no child is destroyed. childCount is read before
                // the loop.
                Class<?> bannerViewClass = Class.forName("com.unity3d.services.banners.BannerView");

                for (int i = 0; i < childCount; i++) {
                    SKMDebug.LogW("skm_max", "BannerView");
                    final View child = maxAdView.getChildAt(i);
                    if (bannerViewClass.isInstance(child)) {
                        bannerViewClass.getDeclaredMethod("destroy").invoke(child);
                    }
                }
            } catch (ClassNotFoundException e) {
                SKMDebug.LogE("skm_max", e);
            } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
                SKMDebug.LogW("skm_max", e.getMessage());
            }

            // Listeners are cleared before destroy so no callback reaches this unit. Setting the
            // field to null makes loadAd, showAd() and the show and hide helpers do nothing
            // afterwards.
            maxAdView.setRevenueListener(null);
            maxAdView.setListener(null);
            maxAdView.destroy();

            maxAdView = null;
            // For top banners, outerContainer is also adViewContainer, so this empties the view
            // that held the banner.
            if (outerContainer != null)
                outerContainer.removeAllViews();
        }
        super.onDestroy();
    }
}
