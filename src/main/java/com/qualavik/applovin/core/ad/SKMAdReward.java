/*
 * Wraps an AppLovin MAX rewarded ad as a BaseAdUnit. initAd gets the MaxRewardedAd for the unit
 * id, attaches the event and revenue listeners, then starts the first load. Each SDK callback is
 * forwarded to the base-class hooks (onAdSdk*) and reported through SKMApplovinMaxMgr.AddListener
 * with an AdCallType. userRewarded is set in onUserRewarded and read in onAdHidden to pick success
 * or close. showAd checks readiness, reports the attempt and posts the actual show to the app
 * handler.
 */
package com.qualavik.applovin.core.ad;

import android.app.Activity;

import androidx.annotation.Keep;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.qualavik.ad.data.SKMAdParamUnit;
import com.qualavik.applovin.core.SKMApplovinMaxMgr;
import com.qualavik.util.debug.SKMDebug;

import adbase.BaseAdUnit;

import callback.AdLoadCallback;

import constant.AdCallType;

import services.AppServices;

import util.StringUtil;

public class SKMAdReward extends BaseAdUnit {

    private MaxRewardedAd rewardedAd;

    /**
     * Set by onUserRewarded and cleared in onAdHidden, so each display starts unrewarded.
     */
    private boolean userRewarded = false;
    /**
     * True until the first load; only that load can go through the manager's adapter.
     */
    private boolean useManagerLoad = true;
    /**
     * Created on first use and reused for every later adapter load.
     */
    private AdLoadCallback rewardListener;

    @Keep
    public SKMAdReward(Activity activity, SKMAdParamUnit adParam, int index) {
        super(activity, adParam, index);
        mIsLoading = false;
    }

    private void showRewardedAd() {
        // onDestroy may have run after the show was posted.
        if (rewardedAd != null) {
            rewardedAd.showAd();
        }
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

        setUserAdEntity();
        // Any exception during setup is logged and not rethrown.
        try {
            // Unlike the app-open unit, the rewarded ad comes from MaxRewardedAd.getInstance
            // instead of a constructor.
            rewardedAd = MaxRewardedAd.getInstance(getAdUnitId(), mActivity);

            // 设置广告加载监听器
            rewardedAd.setListener(new MaxRewardedAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    SKMDebug.LogD("skm_max", SKMDebug.LogAdType(mType), " onAdLoaded: successfully: ", ad.getAdUnitId());
                    onAdSdkLoaded(ad.getNetworkName());
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    SKMDebug.LogW("skm_max", SKMDebug.LogAdType(mType), " onAdDisplayed: ", ad.getAdUnitId());
                    // The impression value is revenue times 1000, so a revenue of 0.002 is passed
                    // as 2.0.
                    onAdSdkImpression(ad.getNetworkName(),ad.getRevenue() * 1000);//applovin 展示算一次
                    SKMApplovinMaxMgr.AddListener(AdCallType.CALL_AD_IMPRESSION, mType, mPlaceId, "", false, ad);
                    // Timing 1 starts the next load as soon as the ad shows, using the configured
                    // delay.
                    if (mLoadingTiming == 1) {
                        tryLoadAd(mParamAd.Delay);
                    }
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    SKMDebug.LogD("skm_max", SKMDebug.LogAdType(mType), " onAdHidden: Closed ", ad.getAdUnitId(), " ");
                    // A reward during this display turns the close into CALL_SUCCESS; otherwise it
                    // is CALL_CLOSE.
                    if (userRewarded) {
                        SKMApplovinMaxMgr.AddListener(AdCallType.CALL_SUCCESS, mType, mPlaceId, "", true, ad);
                    } else {
                        SKMApplovinMaxMgr.AddListener(AdCallType.CALL_CLOSE, mType, mPlaceId, "", true, ad);
                    }
                    onAdSdkClose(ad.getNetworkName(),userRewarded);
                    // 重置用户奖励标志
                    userRewarded = false;
                    // Timing 0 waits until the ad is closed before loading again, with -1 as the
                    // delay.
                    if (mLoadingTiming == 0) {
                        tryLoadAd(-1);
                    }
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    SKMDebug.LogD("skm_max", SKMDebug.LogAdType(mType), " onAdClicked: ", ad.getAdUnitId());
                    SKMApplovinMaxMgr.AddListener(AdCallType.CALL_AD_CLICK, mType, mPlaceId, "", false, ad);
                    onAdSdkClick(ad.getNetworkName());
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    SKMDebug.LogW("skm_max", SKMDebug.LogAdType(mType), " onAdLoadFailed code :", SKMDebug.LogStr(error.getCode()), ", msg : ", error.getMessage(), " adUnitId: ", adUnitId);
                    onAdSdkLoadFailed(String.valueOf(error.getCode()),error.getMessage());
                    SKMApplovinMaxMgr.getInstance().logAdLoadFailed(error, mType);
                    // A failed load schedules another attempt with a delay argument of 0.
                    tryLoadAd(0);
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    SKMDebug.LogW("skm_max", SKMDebug.LogAdType(mType), " onAdDisplayFailed: code :", SKMDebug.LogStr(error.getCode()), ", msg : ", error.getMessage(), " adUnitId: ", ad.getAdUnitId());
                    onSdkImpressionFailed(ad.getNetworkName(), String.valueOf(error.getCode()), error.getMessage());
                    tryLoadAd(0);
                    SKMApplovinMaxMgr.AddListener(AdCallType.CALL_AD_DISPLAY_FAILED, mType, mPlaceId, "", true, ad);
                }


                @Override
                public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
                    userRewarded = true;
                    SKMDebug.LogD("skm_max", SKMDebug.LogAdType(mType), " onUserRewarded: Distribute rewards.");
                    onAdSdkRewarded(ad.getNetworkName());
                }
            });

            rewardedAd.setRevenueListener(new MaxAdRevenueListener()
            {
                @Override
                public void onAdRevenuePaid(MaxAd ad)
                {
                    onAdSdkRevenue(ad.getNetworkName(),ad.getRevenue());
                    SKMApplovinMaxMgr.AddListener(AdCallType.CALL_Revenue, mType, mPlaceId, "", false, ad);
                }
            });
            // The first load starts only after both listeners are attached, so no load event is
            // missed.
            loadAd();
        }catch (Exception e){
            SKMDebug.LogE("skm_max",e);
        }
    }

    @Override
    public boolean isReady(int type, String placeId) {
        // onInitLoad runs on every readiness check, before the SDK is asked.
        onInitLoad();
        boolean ret = false;
        // False when initAd has not built the ad yet or onDestroy has cleared it.
        if (rewardedAd != null) {
            ret = rewardedAd.isReady();
        }
        return ret;

    }

    @Override
    public void loadAd() {
        // mIsLoaded is cleared before each load attempt.
        mIsLoaded = false;
        if (rewardedAd != null) {
            SKMDebug.LogD("skm_max", SKMDebug.LogAdType(mType), " load: ");
            onLoad();

            // The adapter is used once, on the first load when it is available; every later call
            // sets up with onLoadBefore and loads through the SDK.
            if (SKMApplovinMaxMgr.getInstance().getAdapter() != null && useManagerLoad) {
                useManagerLoad = false;
                // The adapter path uses mAmazonParam.Value rather than getAdUnitId(), and it skips
                // onLoadBefore.
                String adUnitId = mAmazonParam.Value;
                if(rewardListener == null)
                {
                    rewardListener = new AdLoadCallback() {

                    };
                }
                SKMApplovinMaxMgr.getInstance().getAdapter().loadRewardVideo(adUnitId, rewardListener);
            } else {
                onLoadBefore();
                rewardedAd.loadAd();
            }
        }
    }

    @Override
    public void onDestroy() {
        if(rewardedAd!=null){
            // Listeners are detached before destroy so no callback reaches this unit afterwards;
            // clearing the field makes isReady false and the posted show skip.
            rewardedAd.setListener(null);
            rewardedAd.setRevenueListener(null);
            rewardedAd.destroy();
            rewardedAd = null;
        }
        super.onDestroy();
    }

    @Override
    public void showAd(String placeId) {
        try {
            mPlaceId = placeId;
            // An empty placement id is reported as the string "null".
            if(StringUtil.isEmpty(mPlaceId))
            {
                mPlaceId = "null";
            }
            // Type 1 marks a readiness check made for a show.
            boolean isReady = isReady(1, mPlaceId);
            // The show request is reported together with whether the ad was ready.
            SKMApplovinMaxMgr.AddListener(AdCallType.CALL_AD_SHOW, mType, mPlaceId, "", false, null,isReady);
            onAdShow();
            if (isReady) {
                onAdShowReady();
                // The show runs later on the handler, not inside this call.
                AppServices.handler().post(this::showRewardedAd);
            }else {
                // When the ad is not ready the caller gets CALL_FAILED and nothing is shown.
                SKMApplovinMaxMgr.AddListener(AdCallType.CALL_FAILED, mType, mPlaceId, "", true, null);
            }
        } catch (Exception e) {
            // Any exception during the show request is reported as CALL_ERROR.
            SKMApplovinMaxMgr.AddListener(AdCallType.CALL_ERROR, mType, mPlaceId, "", true, null);
            SKMDebug.LogE("skm_max",e);
        }
    }


}
