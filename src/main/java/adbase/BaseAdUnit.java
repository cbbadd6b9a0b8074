/*
 * Keeps the load and show state shared by every ad unit and reports each SDK event to
 * SKMAdAnalytics. A subclass calls onLoad when a request starts, then onAdSdkLoaded or
 * onAdSdkLoadFailed, which reset or raise the failure count that tryLoadAd turns into a back-off.
 * Impression, close and failed-show callbacks update mAdStatus and mIsLoaded. Reload timing, delay
 * and cooldown come from setUserAdEntity, which lays the remote data over the configured unit and
 * runs again whenever the remote data changes.
 */
package adbase;

import android.app.Activity;

import com.qualavik.ad.SKMAdManager;
import com.qualavik.ad.SKMAdsStatus;
import com.qualavik.ad.SKMAdsType;
import com.qualavik.ad.base.SKMAdInterface;
import com.qualavik.ad.data.SKMAdAnalytics;
import com.qualavik.ad.data.SKMAdParamUnit;
import com.qualavik.ad.data.SKMAdRemoteData;
import com.qualavik.util.debug.SKMDebug;

import constant.EventKeys;
import services.AppServices;
import util.EventLogger;
import util.TimeUtil;

/**
 * State and reports shared by the ad units. mIsLoaded is set by onAdSdkLoaded and cleared when a
 * full-screen ad closes or fails to show; a failed load is retried after 2, 4, ... 64 s.
 */
public abstract class BaseAdUnit extends SKMAdInterface {
    protected Activity mActivity;
    protected String mPlaceId;
    /**
     * Moves to Ad_Show on impression, Ad_Close on close and Ad_Failed on a failed show;
     * checkShowEdStatus reads it.
     */
    protected SKMAdsStatus mAdStatus = SKMAdsStatus.Ad_None;
    protected boolean mIsInit;
    protected boolean mIsLoaded;
    /**
     * Set by onLoad and cleared by either load result; mLoadTask skips its load while this is
     * true, so a posted retry never doubles a request in flight.
     */
    protected boolean mIsLoading;
    /** 0: reload after the ad closes; 1: reload as soon as it is displayed (after mParamAd.Delay). */
    protected int mLoadingTiming;
    protected SKMAdParamUnit mParamAd;
    protected SKMAdParamUnit mAmazonParam;
    /** When the last full-screen show started (ms), for the cooldown. */
    protected long mShowTime;
    protected SKMAdRemoteData mAdRemoteData;
    /**
     * Cooldown in seconds, resolved by setUserAdEntity; zero or less turns checkCd off.
     */
    private int mCdTime;
    /**
     * Consecutive load failures since the last success; tryLoadAd(0) turns it into the back-off
     * delay.
     */
    private int mRetryCount;
    /**
     * Posted to the shared handler by tryLoadAd and removed by onLoad and onDestroy, so a pending
     * retry cannot fire after a new load has started or the unit is destroyed.
     */
    private final Runnable mLoadTask = () -> {
        if (!mIsLoading) {
            loadAd();
        }
    };

    /**
     * mType and mIdx are taken from the arguments here. A unit without Amazon data gets an empty
     * one, so mAmazonParam is never null. setUserAdEntity runs before any remote data is set, so
     * the configured values apply at first.
     */
    public BaseAdUnit(Activity activity, SKMAdParamUnit adParam, int type) {
        mActivity = activity;
        mType = type;
        mParamAd = adParam;
        mIdx = adParam.Idx;
        mAmazonParam = adParam.Amazon != null ? adParam.Amazon : new SKMAdParamUnit();
        setUserAdEntity();
    }

    public String getAdUnitId() {
        return mParamAd.Value;
    }

    public void onInitLoad() {
        onInitLoad(false);
    }

    @Override
    public void onInitLoad(boolean load) {
        // The first call initializes the unit. Later calls with load true start a load only when
        // nothing is loaded or loading, so repeated calls don't stack requests.
        if (!mIsInit) {
            initAd();
        } else if (load && !mIsLoaded && !mIsLoading) {
            loadAd();
        }
    }

    /**
     * Schedules the next load: a negative delay loads now, a positive one after that many ms,
     * and 0 right away unless the last load failed, when it waits 2^failures s (at most 64 s).
     */
    protected void tryLoadAd(long delay) {
        // Any pending load is dropped first, so only the latest schedule stands.
        AppServices.handler().removeCallbacks(mLoadTask);
        if (delay < 0) {
            mLoadTask.run();
            return;
        }
        // Worked example: one failure gives 1000 << 1 = 2000 ms and three failures give 8000 ms.
        // The shift is capped at 6, so from the sixth failure on the wait stays 64000 ms.
        if (delay == 0 && mRetryCount > 0) {
            delay = 1000L << Math.min(mRetryCount, 6);
        }
        SKMDebug.LogD("skm_ad", SKMDebug.LogAdType(mType), " tryLoadAd in ms ", String.valueOf(delay));
        AppServices.handler().postDelayed(mLoadTask, delay);
    }

    protected void onLoad() {
        // A request is starting now, so a pending retry is cancelled; mIsLoading then blocks
        // mLoadTask until a result arrives.
        AppServices.handler().removeCallbacks(mLoadTask);
        mIsLoading = true;
        SKMAdAnalytics.Track("ad_load", mType, mPlaceId, null);
    }

    /**
     * Runs right before a direct network request: the unit's parameters are resolved again so
     * a remote change applies to this load.
     */
    protected void onLoadBefore() {
        setUserAdEntity();
    }

    protected void onAdSdkLoaded(String network) {
        mIsLoaded = true;
        mIsLoading = false;
        // A success resets the back-off, so the next tryLoadAd(0) loads at once.
        mRetryCount = 0;
        SKMAdAnalytics.Track("ad_load_success", mType, mPlaceId, network);
    }

    protected void onAdSdkLoadFailed(String code, String message) {
        mIsLoaded = false;
        mIsLoading = false;
        // Each failure doubles the wait that the next tryLoadAd(0) applies.
        mRetryCount++;
        SKMAdAnalytics.Track("ad_load_failed", mType, mPlaceId, code);
    }

    protected void onAdSdkImpression(String network, double revenue) {
        mAdStatus = SKMAdsStatus.Ad_Show;
        SKMAdAnalytics.Track("ad_impression", mType, mPlaceId, network);
    }

    protected void onAdSdkRevenue(String network, double revenue) {
        SKMAdAnalytics.Track("ad_revenue", mType, mPlaceId, network, revenue);
    }

    protected void onAdSdkClick(String network) {
        SKMAdAnalytics.Track("ad_click", mType, mPlaceId, network);
    }

    protected void onAdSdkRewarded(String network) {
        SKMAdAnalytics.Track("ad_rewarded", mType, mPlaceId, network);
    }

    protected void onAdSdkClose(String network) {
        onAdSdkClose(network, false);
    }

    /**
     * A full-screen ad is used up once it closes, and a splash shown before it is hidden.
     */
    protected void onAdSdkClose(String network, boolean rewarded) {
        mAdStatus = SKMAdsStatus.Ad_Close;
        // The shown ad can't be shown again, so the unit reports not loaded until a new load
        // succeeds.
        mIsLoaded = false;
        SKMAdAnalytics.Track(rewarded ? "ad_close_rewarded" : "ad_close", mType, mPlaceId, network);
        AppServices.getCore().onAdDelay(500L);
    }

    /**
     * As a failed show does, a failed display hides a splash shown before it.
     */
    protected void onSdkImpressionFailed(String network, String code, String message) {
        mAdStatus = SKMAdsStatus.Ad_Failed;
        mIsLoaded = false;
        SKMAdAnalytics.Track("ad_show_failed", mType, mPlaceId, code);
        AppServices.getCore().onAdDelay(500L);
    }

    /** The game asked to show this unit. */
    protected void onAdShow() {
        SKMAdAnalytics.Track("ad_show", mType, mPlaceId, null);
    }

    /**
     * The unit is ready and will show: the placement's show is counted for the manager's total
     * and cooldown rules, and full-screen shows are tracked for the game.
     */
    protected void onAdShowReady() {
        // Counted for every type; adTrack below runs only for the four full-screen types.
        AppServices.ads().noteAdData(mType, mPlaceId);
        if (mType == SKMAdsType.AT_Interstitial || mType == SKMAdsType.AT_IntGraphic
                || mType == SKMAdsType.AT_RewardVideo || mType == SKMAdsType.AT_Int_RewardVideo) {
            SKMAdManager.adTrack(mType, mPlaceId, SKMAdAnalytics.GetPlatform());
        }
    }

    /** The game closed a banner-like unit that was showing. */
    protected void onAdClose() {
        SKMAdAnalytics.Track("ad_close", mType, mPlaceId, null);
    }

    /** True while an ad of this unit is on screen. */
    protected boolean checkShowEdStatus() {
        return mAdStatus == SKMAdsStatus.Ad_Show;
    }

    /** True while the player is still new: less play time than NewUserTime seconds. */
    protected boolean checkNewUser() {
        // NewUserTime is in seconds while PLAY_TIME is compared in ms: NewUserTime 300 means less
        // than 300000 ms of play. Zero or less turns the check off.
        return mParamAd.NewUserTime > 0 && EventLogger.getLong(EventKeys.PLAY_TIME) < mParamAd.NewUserTime * 1000L;
    }

    /** True when the cooldown since the last show has passed (or there is none). */
    protected boolean checkCd() {
        // Example: with mCdTime 30 and a show at t ms, the check passes once now - t reaches
        // 30000. mShowTime 0 means no show start has been recorded.
        return mCdTime <= 0 || mShowTime == 0 || TimeUtil.now() - mShowTime >= mCdTime * 1000L;
    }

    /**
     * Resolves the reload timing, reload delay and cooldown: the remote data where it has a
     * value, the configured unit otherwise.
     */
    protected void setUserAdEntity() {
        SKMAdRemoteData remote = mAdRemoteData;
        // Null remote fields fall back one at a time, so remote data can override just some of the
        // values.
        mLoadingTiming = remote != null && remote.LoadingTiming != null ? remote.LoadingTiming : mParamAd.LoadingTiming;
        mCdTime = remote != null && remote.CdTime != null ? remote.CdTime : mParamAd.CdTime;
        // Delay is written into mParamAd itself, so a remote Delay stays in place even when later
        // remote data has none.
        if (remote != null && remote.Delay != null) {
            mParamAd.Delay = remote.Delay;
        }
    }

    @Override
    public void setAdRemoteData(SKMAdRemoteData adRemoteData) {
        // Stored first, because setUserAdEntity reads mAdRemoteData.
        mAdRemoteData = adRemoteData;
        setUserAdEntity();
    }

    @Override
    public void onDestroy() {
        // Drops a pending retry so that it cannot call loadAd after destruction.
        AppServices.handler().removeCallbacks(mLoadTask);
        mIsLoaded = false;
        mIsLoading = false;
    }
}
