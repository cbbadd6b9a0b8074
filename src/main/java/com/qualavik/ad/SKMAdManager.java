/*
 * Routes game ad requests to the registered ad adapters and gates them with per-placement remote
 * limits. Requests arrive as JSON or as a type and placement id and become an SKMAdParam.
 * checkCanReplaceAdType may then swap the param's type, and checkAdStatus checks it against the
 * remote configs that AddAdObject stores and that noteAdData updates with persisted show counts
 * and last-show times. checkAdStatus records in the shared isRemoteAd field whether a placement
 * has remote config, and onCheckConfigAd and onShowConfigAd read it right afterward. Showing a
 * checked kind can wait on a consent request whose callback re-enters the show path, and icon
 * types go to separate adapters looked up by name.
 */
package com.qualavik.ad;

import android.app.Activity;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.qualavik.ad.base.SKMAdBase;
import com.qualavik.ad.base.SKMAdInterface;
import com.qualavik.ad.base.SKMAdSimpleBase;
import com.qualavik.ad.data.SKMAdCondition;
import com.qualavik.ad.data.SKMAdConfigData;
import com.qualavik.ad.data.SKMAdInfo;
import com.qualavik.ad.data.SKMAdObject;
import com.qualavik.ad.data.SKMAdParam;
import com.qualavik.ad.data.SKMAdRemoteData;
import com.qualavik.ad.data.SKMAdSceneParam;
import com.qualavik.util.SKMBundle;
import com.qualavik.util.debug.SKMDebug;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import json.JsonUtil;

import notification.EventTrack;

import consent.ConsentAdapter;

import callback.ConsentCallback;

import constant.AdCallType;
import constant.EventKeys;
import constant.PackageType;

import services.AppServices;

import util.AppInfo;
import util.EventLogger;
import util.ReflectUtil;

public class SKMAdManager {
    /**
     * Remote per-placement config keyed by CpPlaceId and filled by AddAdObject; any placement
     * found here is held to the checkAdStatus limits.
     */
    private final Map<String, SKMAdObject> mRemoteConfigAdObjectHandlers = new HashMap<>();
    /**
     * Holds the first SKMAdObject registered for each AdType_AdIdx key, e.g. "3_1"; later objects
     * with the same key are ignored. getAdObjectByIdx reads this map.
     */
    private final Map<String, SKMAdObject> mAdObjectGroupHandlers = new HashMap<>(); //分组
    /**
     * Each checkAdStatus call sets this to whether the placement has remote config. Callers read
     * it right after the call, so another check must not run in between.
     */
    private boolean isRemoteAd = false;
    /**
     * Load requests that onLoadConfigAd buffers while no ad adapter exists, keyed as
     * type_paramIdx; the map is created on first use.
     */
    private Map<String, SKMAdParam> mAdParamList;
    /**
     * Scene configs keyed by scene id; null until setAdSceneData or putSceneMap creates the map.
     */
    protected Map<String, SKMAdSceneParam> mSceneMap;
    /**
     * Filled by getAdBase from the adapter registry; while it stays null, the registry is queried
     * again on every call.
     */
    SKMAdBase mAdBase;
    /**
     * Copy of a param whose show waits on the consent dialog; the consent callback shows it, then
     * recycles and clears it. A second deferred request made before the callback replaces it.
     */
    private SKMAdParam _adData;
    /**
     * Cleared while a purchase runs: the app-open ad on return from the background is then not
     * shown.
     */
    private boolean interstitialAllowed = true;

    public void setInterstitialAllowed(boolean allowed) {
        interstitialAllowed = allowed;
    }

    public boolean isInterstitialAllowed() {
        return interstitialAllowed;
    }

    /**
     * Posts an ad tracking event. Interstitials get the interstitial tag and every other type gets
     * the video tag. The placement id is stored under both the place-id key and "source", and the
     * bundle is recycled right after posting.
     */
    public static void adTrack(int type, String placeID, String max) {
        String tag = (type == SKMAdsType.AT_Interstitial) ? "game_ad_interstitial" : "game_ad_video";
        SKMBundle bundle = SKMBundle.of(EventKeys.AD_MEDIATION, max);
        bundle.putString(EventKeys.AD_PLACE_ID, placeID);
        bundle.putString("source", placeID);
        AppServices.getEventCenter().postEventData2(EventTrack.CyreLio,"TrackNBundle", tag, bundle);
        bundle.recycle();
    }

    /**
     * Keeps the first param for each type_paramIdx key, e.g. type 3 with idx 1 gives "3_1"; a
     * later param with the same key is dropped, not swapped in.
     */
    private void addLoadAdParam(SKMAdParam adParam) {
        if (mAdParamList == null) {
            mAdParamList = new HashMap<>();
        }
        String key = adParam.mType + "_" + adParam.mParamIdx;
        if (!mAdParamList.containsKey(key)) {
            mAdParamList.put(key, adParam);
        }
    }

    /**
     * Returns true only for a configured placement that is open (Status not 0), under its Total
     * cap, past ProtectionTime of play time, and either never noted as shown or past CdTime
     * seconds since the last show. Every other case returns false. For an unconfigured placement
     * isRemoteAd stays false, and callers then fall through to the adapter.
     */
    private boolean checkAdStatus(SKMAdParam adParam) {
        // Reset first so that the value from a previous call never carries into this result.
        isRemoteAd = false;
        if (mRemoteConfigAdObjectHandlers.containsKey(adParam.mCpPlaceId)) {
            isRemoteAd = true;
            SKMAdObject adObject = mRemoteConfigAdObjectHandlers.get(adParam.mCpPlaceId);
            if (adObject != null) {
                // Compared below against ProtectionTime * 1000, so this value is handled as
                // milliseconds.
                long playTime = EventLogger.getLong(EventKeys.PLAY_TIME);
                if (adObject.mAdConfigData.Status == 0) {
                    String message = "checkAdStatus Ads is closed！ " + adObject.mAdConfigData.toString();
                    SKMDebug.LogD("skm_ad", message);

                    AppServices.getEventCenter().postEventData(EventTrack.SKMFBCrashlytics, "LogNormal", message);
                    return false;
                }
                // Total 9999 turns the cap off; otherwise, e.g. Total 3 with mCount 3, the ad is
                // refused.
                if (adObject.mCount >= adObject.mAdConfigData.Total && adObject.mAdConfigData.Total != 9999) {
                    String message = "checkAdStatus Ads have been shown! target =" + adObject.mAdConfigData.Total + "; curCount=" + adObject.mCount;

                    AppServices.getEventCenter().postEventData(EventTrack.SKMFBCrashlytics, "LogNormal", message);
                    SKMDebug.LogD(message);
                    return false;
                }
                // Before the protection time has passed, e.g. ProtectionTime 60 with 45000 ms
                // played, control skips to the final return false and logs nothing.
                if (playTime >= adObject.mAdConfigData.ProtectionTime * 1000L) {
                    //检测CD
                    if (adObject.mLastTime == 0) {
                        return true;
                    }
                    long curTime = System.currentTimeMillis() - adObject.mLastTime;
                    // Example: with CdTime 30, 12000 ms since the last show is refused, while
                    // 30000 ms or more passes.
                    if (curTime >= adObject.mAdConfigData.CdTime * 1000L) {
                        return true;
                    } else {
                        String message = "checkAdStatus Ad cd! targetCd =" + adObject.mAdConfigData.CdTime + "; curTime=" + curTime;

                        AppServices.getEventCenter().postEventData(EventTrack.SKMFBCrashlytics, "LogNormal", message);
                        SKMDebug.LogD(message);
                        return false;
                    }
                }
            }
        } else {
            // No remote entry: the method logs and returns false with isRemoteAd false, which
            // callers take as leave to ask the adapter directly.
            String message = " checkAdStatus RemoteConfig Ads is null！placeId:" + adParam.mCpPlaceId;
            SKMDebug.LogW("skm_ad", SKMDebug.LogAdType(adParam.mType), message);
        }
        return false;
    }

    /**
     * Unlisted values, such as StarFavorSplash and Icon_AppLuck, come back as the number in text,
     * e.g. 401 gives "401".
     */
    public static String getAdTypeName(int type) {
        switch (type) {
            case SKMAdsType.AT_Banner_Top:
                return "bannerTop";
            case SKMAdsType.CollapsibleBannerTop:
                return "collapsibleBannerTop";
            case SKMAdsType.CollapsibleBanner:
                return "collapsibleBanner";
            case SKMAdsType.AT_Banner_Native:
                return "bannerNative";
            case SKMAdsType.AT_Banner_Bottom:
                return "banner";
            case SKMAdsType.AT_Banner_Native_Top:
                return "bannerNativeTop";
            case SKMAdsType.AT_Interstitial:
                return "int";
            case SKMAdsType.AT_RewardVideo:
                return "reward";
            case SKMAdsType.AT_Int_RewardVideo:
                return "reward-int";
            case SKMAdsType.AT_Interactive:
                return "Interactive";
            case SKMAdsType.AT_IntGraphic:
                return "graphic-int";
            case SKMAdsType.AT_FullScreenVideo:
                return "fullScreen";
            case SKMAdsType.AT_Native:
                return "native";
            case SKMAdsType.AT_Native_Int:
                return "native-int";
            case SKMAdsType.AT_Splash:
                return "splash";
            case SKMAdsType.PicIcon:
                return "pic-icon";
            case SKMAdsType.FolderIcon:
                return "folder-icon";
            case SKMAdsType.GifIcon:
                return "gif-icon";
            case SKMAdsType.AudioIcon:
                return "audio-icon";
            case SKMAdsType.RewardedIcon:
                return "rewarded-icon";
            default:
                return String.valueOf(type);
        }
    }

    /**
     * Uses the condition's key; a key that matches none of the known ones gives 0.
     */
    private int getParamByKey(SKMAdCondition adCondition, SKMAdParam adParam) {
        return getParamByKey(adCondition.key, adParam);
    }

    public void init(){
    }

    /**
     * These full-screen, reward and splash kinds go through the adapter's checkConfigAd and the
     * consent gate before they show; banner, native and icon kinds skip both.
     */
    private boolean isNeedCheck(SKMAdParam adParam) {
        return adParam.mType == SKMAdsType.AT_Interstitial || adParam.mType == SKMAdsType.AT_IntGraphic
                || adParam.mType == SKMAdsType.AT_RewardVideo || adParam.mType == SKMAdsType.AT_Int_RewardVideo
                || adParam.mType == SKMAdsType.AT_Native_Int
                || adParam.mType == SKMAdsType.AT_Splash;
    }

    /**
     * Replaces any entry already stored under the same scene id.
     */
    private void putSceneMap(String sceneId, SKMAdSceneParam sceneParam) {
        if (mSceneMap == null) {
            mSceneMap = new HashMap<>();
        }
        mSceneMap.put(sceneId, sceneParam);
    }

    /**
     * Types that isNeedCheck selects must first pass the adapter's own check, and when consent is
     * required they must also pass the consent adapter; other types show directly. If the consent
     * adapter is available but not yet consented, the method clones the param, starts the request
     * and returns false. The callback re-enters with the clone on status 1, 2 or 3; any other
     * status drops the request.
     */
    private boolean showConfigAdWithConsent(SKMAdParam adData) {
        boolean isCheckAd = isNeedCheck(adData);
        boolean canShowAd = true;
        if (isCheckAd) {
            canShowAd = getAdBase().checkConfigAd(adData);
        }
        // Consent is consulted only after the adapter says it could show, so an ad that is not
        // ready never opens the consent dialog.
        if (isCheckAd && canShowAd && AppServices.getConsentService().isAdRequired()) {
            ConsentAdapter adapter = AppServices.adapters().getAdapter("skm_google_cmp");
            if (adapter != null && adapter.isAvailable() && !adapter.isConsented()) {
                canShowAd = false;
                // Cleared so that the deferral returns false below without calling OnFailed.
                isCheckAd = false;
                // Cloned because showAd recycles its param as soon as this method returns, which
                // is before the consent callback can run.
                _adData = adData.cloneAdParam();
                adapter.requestConsent(AppServices.getCore().getActivity(), 1, new ConsentCallback() {
                    @Override
                    public void onCallBack(int status, String message) {
                        if (status == 1 || status == 2 || status == 3) {
                            // Re-enters with the saved copy and repeats the adapter check; the
                            // copy is recycled only after this call returns.
                            showConfigAdWithConsent(_adData);
                            if (_adData != null) {
                                _adData.Recycle();
                                _adData = null;
                            }
                        }
                    }
                });
            }
        }
        if (canShowAd) {
            getAdBase().showConfigAd(adData);
            return true;
        } else {
            SKMDebug.LogI("skm_ad", "showConfigAdWithConsent()=> Ad check is false！" + adData.mCpPlaceId);
            // Only a checked type that the adapter refused reports OnFailed; a consent deferral
            // has isCheckAd cleared and reports nothing.
            if (isCheckAd) {
                getAdBase().OnFailed(adData.mType, adData.mCpPlaceId);
            }
            return false;
        }
    }

    /**
     * A placement that is already known gets the new config but keeps its count and last-show
     * time. A new placement starts from the count saved under "Ad_" + CpPlaceId and is also
     * offered to the group map. Any exception during parsing or setup is logged, and the config is
     * dropped.
     */
    public void AddAdObject(String jsonData) {
        try {
            SKMAdConfigData adConfigData = JSON.parseObject(jsonData, SKMAdConfigData.class);
            if (mRemoteConfigAdObjectHandlers.containsKey(adConfigData.CpPlaceId)) {
                SKMAdObject adObject = mRemoteConfigAdObjectHandlers.get(adConfigData.CpPlaceId);
                if (adObject != null) {
                    adObject.mAdConfigData = adConfigData;
                }
            } else {
                SKMAdObject adObject = new SKMAdObject();
                adObject.mAdConfigData = adConfigData;
                adObject.mCount = EventLogger.getInt("Ad_" + adObject.mAdConfigData.CpPlaceId);
                mRemoteConfigAdObjectHandlers.put(adObject.mAdConfigData.CpPlaceId, adObject);

                String key = adObject.mAdConfigData.AdType + "_" + adObject.mAdConfigData.AdIdx;
                if (!mAdObjectGroupHandlers.containsKey(key)) {
                    mAdObjectGroupHandlers.put(key, adObject);
                }
            }
        }catch (Exception e) {
            SKMDebug.LogE("skm_ad", e);
        }
    }

    public SKMAdObject GetAdObject(String keyName) {
        return mRemoteConfigAdObjectHandlers.get(keyName);
    }

    /**
     * Replaces every occurrence of the game count, round count and stage key tokens with the
     * param's values, e.g. the GAME_COUNT token with mGameCount 5 becomes "5". Text without any of
     * the tokens comes back unchanged.
     */
    String GetEvaluator(String expression, SKMAdParam adParam) {
        if (expression.contains(EventKeys.GAME_COUNT)) {
            expression = expression.replace(EventKeys.GAME_COUNT, String.valueOf(getParamByKey(EventKeys.GAME_COUNT, adParam)));
        }
        if (expression.contains(EventKeys.ROUND_COUNT)) {
            expression = expression.replace(EventKeys.ROUND_COUNT, String.valueOf(getParamByKey(EventKeys.ROUND_COUNT, adParam)));
        }
        if (expression.contains(EventKeys.STAGE)) {
            expression = expression.replace(EventKeys.STAGE, String.valueOf(getParamByKey(EventKeys.STAGE, adParam)));
        }
        return expression;
    }

    public void onLoadAd(int type, String placeId) {

    }

    /**
     * Runs the full check on a param made by SKMAdParam.Create and recycles it before returning,
     * so the param must not be kept past onCheckConfigAd.
     */
    public boolean checkAd(int adType, String placeId) {

        SKMAdParam adParam = SKMAdParam.Create();
        adParam.mType = adType;
        adParam.mCpPlaceId = placeId;
        boolean canShow = onCheckConfigAd(adParam);
        adParam.Recycle();
        return canShow;
    }

    /**
     * Swaps the requested type for the type the remote config names, but only within these pairs,
     * each working both ways: bottom and native banner, top and native top banner, and
     * interstitial and native interstitial. The param is changed in place. Example: a request for
     * type 3 whose config names 13 becomes 13, and reverts to 3 if the adapter says 13 cannot
     * show.
     */
    SKMAdParam checkCanReplaceAdType(SKMAdParam adParam) {
        if (!mRemoteConfigAdObjectHandlers.isEmpty() && getCanReplaceAdType(adParam.mType)) {
            if (mRemoteConfigAdObjectHandlers.containsKey(adParam.mCpPlaceId)) {
                SKMAdObject adObject = mRemoteConfigAdObjectHandlers.get(adParam.mCpPlaceId);
                if (adObject != null && adObject.mAdConfigData.AdType != adParam.mType) {
                    int originalType = adParam.mType;
                    if (adParam.mType == SKMAdsType.AT_Banner_Bottom && adObject.mAdConfigData.AdType == SKMAdsType.AT_Banner_Native) {
                        adParam.mType = SKMAdsType.AT_Banner_Native;
                    } else if (adParam.mType == SKMAdsType.AT_Banner_Native && adObject.mAdConfigData.AdType == SKMAdsType.AT_Banner_Bottom) {
                        adParam.mType = SKMAdsType.AT_Banner_Bottom;
                    } else if (adParam.mType == SKMAdsType.AT_Banner_Top && adObject.mAdConfigData.AdType == SKMAdsType.AT_Banner_Native_Top) {
                        adParam.mType = SKMAdsType.AT_Banner_Native_Top;
                    } else if (adParam.mType == SKMAdsType.AT_Banner_Native_Top && adObject.mAdConfigData.AdType == SKMAdsType.AT_Banner_Top) {
                        adParam.mType = SKMAdsType.AT_Banner_Top;
                    } else if (adParam.mType == SKMAdsType.AT_Interstitial && adObject.mAdConfigData.AdType == SKMAdsType.AT_Native_Int) {
                        adParam.mType = SKMAdsType.AT_Native_Int;
                    } else if (adParam.mType == SKMAdsType.AT_Native_Int && adObject.mAdConfigData.AdType == SKMAdsType.AT_Interstitial) {
                        adParam.mType = SKMAdsType.AT_Interstitial;
                    }
                    // Revert to the requested type if the replacement cannot be shown
                    if (adParam.mType != originalType) {
                        if (!getCanShowAd(adParam)) {
                            adParam.mType = originalType;
                        }
                    }
                }
            }
        }
        return adParam;
    }

    /**
     * Tries JsonUtil.parse first and falls back to fastjson when that returns null; the parsed
     * param is not recycled.
     */
    public boolean checkConfigAd(String jsonStr) {
        SKMDebug.LogD("skm_ad", "checkConfigAd: ", jsonStr);
        SKMAdParam adParam = JsonUtil.parse(jsonStr, 7, SKMAdParam.class);
        if (adParam == null) {
            adParam = JSON.parseObject(jsonStr, SKMAdParam.class);
        }
        return onCheckConfigAd(adParam);
    }

    public boolean checkRemoteAd(String placeId) {
        if (!mRemoteConfigAdObjectHandlers.isEmpty()) {
            return mRemoteConfigAdObjectHandlers.containsKey(placeId);
        }
        return false;
    }

    /**
     * Only the type is set before the close, and the param is recycled afterward.
     */
    public void closeAd(int adType) {
        SKMAdParam adParam = SKMAdParam.Create();
        adParam.mType = adType;
        onCloseConfigAd(adParam);
        adParam.Recycle();
    }

    public void closeConfigAd(String jsonStr) {
        SKMDebug.LogD("skm_ad", "closeConfigAd: ", jsonStr);
        SKMAdParam adParam = JsonUtil.parse(jsonStr, 7, SKMAdParam.class);
        if (adParam == null) {
            adParam = JSON.parseObject(jsonStr, SKMAdParam.class);
        }
        onCloseConfigAd(adParam);
    }

    /**
     * Removes by the given key; entries added by addLoadAdParam use the type_paramIdx form, e.g.
     * "2_0".
     */
    public void deleLoadAdParam(String placeId) {
        if (mAdParamList != null) {
            mAdParamList.remove(placeId);
        }
    }

    /**
     * Caches the first non-null adapter the registry returns; until then the result can be null,
     * and every caller checks for that.
     */
    public SKMAdBase getAdBase() {
        if (mAdBase == null) {
            mAdBase = AppServices.adapters().getAdapter("skm_ad");
        }
        return mAdBase;
    }

    /**
     * Builds the group key from the type and index, e.g. type 3 with idx 1 reads "3_1"; returns
     * null when nothing was registered under that key.
     */
    public SKMAdObject getAdObjectByIdx(int type, int idx) {
        String key = type + "_" + idx;
        return mAdObjectGroupHandlers.get(key);
    }

    /**
     * Asks the adapter only and ignores the remote limits; returns false when no adapter is
     * registered.
     */
    boolean getCanShowAd(SKMAdParam adParam) {
        if (getAdBase() != null) {
            return getAdBase().checkConfigAd(adParam);
        }
        return false;
    }

    public SKMAdParam getLoadAdParam(String placeId) {
        if (mAdParamList != null && mAdParamList.containsKey(placeId)) {
            return mAdParamList.get(placeId);
        }
        return null;
    }

    /**
     * Returns null both for an unknown scene and before the scene map exists; only the second case
     * logs.
     */
    public SKMAdSceneParam getParamIdx(String sceneId) {
        if (mSceneMap != null) {
            if (mSceneMap.containsKey(sceneId)) {
                return mSceneMap.get(sceneId);
            }
        } else {
            SKMDebug.LogW("skm_ad", "GetParamIdx()=> SKMAdBase GetParamIdx mSceneMap or mAdSceneObject is null");
        }
        return null;
    }

    public Map<String, SKMAdSceneParam> getSceneMap() {
        return mSceneMap;
    }

    /**
     * Records a show for a configured placement. Unless Total is 9999, it bumps the count and
     * saves it under "Ad_" + placeId, which AddAdObject reloads. Unknown placements are only
     * logged.
     */
    public void noteAdData(int adType, String placeId) {
        SKMAdObject adObject = mRemoteConfigAdObjectHandlers.get(placeId);
        if (adObject == null) {
            SKMDebug.LogW("skm_ad", "NoteAdData Ad does not exist " + placeId);
            return;
        }
        if (adObject.mAdConfigData.Total != 9999) {
            adObject.mCount++;
            EventLogger.putInt("Ad_" + placeId, adObject.mCount);
        }
        // Only these full-screen kinds stamp mLastTime, the value the checkAdStatus cooldown
        // reads; banner, native and splash shows count toward Total but get no cooldown.
        if (adType == SKMAdsType.AT_Interstitial || adType == SKMAdsType.AT_RewardVideo || adType == SKMAdsType.AT_Int_RewardVideo ||
            adType == SKMAdsType.AT_Native_Int || adType == SKMAdsType.AT_IntGraphic) {
            adObject.mLastTime = System.currentTimeMillis();
        }
    }

    /**
     * The white-package channel always passes. Otherwise the type may be swapped in place, and
     * then a configured placement needs both checkAdStatus and the adapter to pass. An
     * unconfigured placement is decided by the adapter alone, and the result is false when no
     * adapter exists.
     */
    boolean onCheckConfigAd(SKMAdParam adParam) {
        if (AppInfo.getChannel().equals(PackageType.WhitePackage.getValue())) {
            return true;
        }
        adParam = checkCanReplaceAdType(adParam);
        if (getAdBase() != null) {
            if (checkAdStatus(adParam)) {
                return getAdBase().checkConfigAd(adParam);
            } else {
                // isRemoteAd comes from the checkAdStatus call just above, and it separates a
                // remote refusal from a placement with no remote entry.
                if (isRemoteAd) {
                    SKMDebug.LogD("Ad not filling well！" + adParam.mCpPlaceId);
                    return false;
                }
                return getAdBase().checkConfigAd(adParam);
            }
        }
        return false;
    }

    /**
     * Routes by the type after any swap. Icon_AppLuck goes to "skm_appluck", types 200 to 204 go
     * to "skm_odeeo", and all others go to the main adapter. A missing adapter turns the close
     * into a no-op.
     */
    void onCloseConfigAd(SKMAdParam adParam) {
        adParam = checkCanReplaceAdType(adParam);

        if (adParam.mType == SKMAdsType.Icon_AppLuck) {
            SKMAdSimpleBase adapter = AppServices.adapters().getAdapter("skm_appluck");
            if (adapter != null) {
                adapter.closeConfigAd(adParam);
            }
        } else if ((adParam.mType >= SKMAdsType.PicIcon && adParam.mType <= SKMAdsType.RewardedIcon)) {
            SKMAdSimpleBase adapter = AppServices.adapters().getAdapter("skm_odeeo");
            if (adapter != null) {
                adapter.closeConfigAd(adParam);
            }
        } else if (getAdBase() != null) {
            getAdBase().closeConfigAd(adParam);
        }
    }

    /**
     * Parses with fastjson only. The param goes to the adapter, or into the buffer read by
     * getLoadAdParam when no adapter is registered yet.
     */
    public void onLoadConfigAd(String jsonStr) {
        SKMAdParam adParam = JSON.parseObject(jsonStr, SKMAdParam.class);
        if (getAdBase() != null) {
            getAdBase().onLoadConfigAd(adParam);
        } else {
            addLoadAdParam(adParam);
        }
    }

    /**
     * Returns true only when the main adapter path shows the ad or the white-package fallback
     * runs; the icon routes return false even after they call show. On the main path a remote
     * refusal reports OnFailed, and a pass or an unconfigured placement goes to the consent-gated
     * show.
     */
    boolean onShowConfigAd(SKMAdParam adParam) {
        if (adParam == null) {
            return false;
        }
        adParam = checkCanReplaceAdType(adParam);
        boolean canShow = false;

        if (adParam.mType == SKMAdsType.Icon_AppLuck) {
            SKMAdSimpleBase adapter = AppServices.adapters().getAdapter("skm_appluck");
            if (adapter != null) {
                adapter.showAd(adParam);
            }
        } else if ((adParam.mType >= SKMAdsType.PicIcon && adParam.mType <= SKMAdsType.RewardedIcon)) {
            SKMAdSimpleBase adapter = AppServices.adapters().getAdapter("skm_odeeo");
            if (adapter != null) {
                adapter.showConfigAd(adParam);
            }
        } else if (getAdBase() != null) {
            if (checkAdStatus(adParam)) {
                canShow = showConfigAdWithConsent(adParam);
            } else {
                if (isRemoteAd) {
                    SKMDebug.LogI("skm_ad", "Ad not filling well！" + adParam.mCpPlaceId);
                    getAdBase().OnFailed(adParam.mType, adParam.mCpPlaceId);
                } else {
                    canShow = showConfigAdWithConsent(adParam);
                }
            }
        }  else {
            SKMDebug.LogE("skm_ad", "Ad lib does not exist ");
            if (AppInfo.getChannel().equals(PackageType.WhitePackage.getValue())) {
                try {
                    SKMAdInfo adInfo = SKMAdInfo.Create();
                    adInfo.mType = adParam.mType;
                    adInfo.mStatus = AdCallType.CALL_SUCCESS.getCode();
                    adInfo.mPlaceId = adParam.mCpPlaceId;

                    Method method = ReflectUtil.getStaticMethod("com.qualavik.service.SKMPushMessageToUnity", "OnVideoAdReward", SKMAdInfo.class);
                    if (method == null) {
                        SKMDebug.LogE("skm_ad", "not is unity");
                        method = ReflectUtil.getStaticMethod("com.qualavik.base.PushJniService", "OnVideoAdRewardTest", Activity.class, SKMAdInfo.class);
                        if (method != null) {
                            // The receiver argument is ignored because the target method is
                            // static.
                            method.invoke(this, AppServices.getCore().getActivity(), adInfo);
                        } else {
                            SKMDebug.LogE("skm_ad", "not get cocos2dx");
                        }
                    } else {
                        method.invoke(this, adInfo);
                    }
                    SKMAdInfo.Recycle(adInfo);

                    canShow = true;
                }catch (Exception e) {
                    SKMDebug.LogE("skm_ad", e.getMessage());
                }
            }
        }
        return canShow;
    }

    /**
     * Hands the "splash", "int" and "reward" sections to the index-1 splash, interstitial and
     * reward ad objects. A null json falls back to the stored AD_MEDIATED_PLATFORM_DATA setting,
     * and a missing section passes null to setAdRemoteData. Nothing happens without an adapter or
     * when parsing yields no object.
     */
    public void paraAdMediatedPlatformData(String json) {
        if (getAdBase() == null) {
            return;
        }
        if (json == null && AppServices.getSettingsService()!= null) {
            json = AppServices.getSettingsService().getString(EventKeys.AD_MEDIATED_PLATFORM_DATA);
        }
        JSONObject object = JSONObject.parseObject(json);
        if (object != null) {
            //开屏
            SKMAdInterface adInterface = getAdBase().getAdObj(SKMAdsType.AT_Splash, 1);
            if (adInterface != null) {
                SKMAdRemoteData adRemoteData = object.getObject("splash", SKMAdRemoteData.class);
                adInterface.setAdRemoteData(adRemoteData);
            }
            //插屏
            adInterface = getAdBase().getAdObj(SKMAdsType.AT_Interstitial, 1);
            if (adInterface != null) {
                SKMAdRemoteData adRemoteData = object.getObject("int", SKMAdRemoteData.class);
                adInterface.setAdRemoteData(adRemoteData);
            }
            //激励
            adInterface = getAdBase().getAdObj(SKMAdsType.AT_RewardVideo, 1);
            if (adInterface != null) {
                SKMAdRemoteData adRemoteData = object.getObject("reward", SKMAdRemoteData.class);
                adInterface.setAdRemoteData(adRemoteData);
            }
        }
    }

    /**
     * Loads scenes from the config's "AdScene" object only while the map is empty, so once the map
     * is filled later calls do nothing; each scene's palaceId is set to its key.
     */
    public void setAdSceneData(){
        if (mSceneMap == null) {
            mSceneMap = new HashMap<>();
        }
        if (mSceneMap.isEmpty()) {
            JSONObject config = AppServices.config().getConfig();
            if (config != null) {
                JSONObject adScene = config.getJSONObject("AdScene");
                if (adScene != null && !adScene.isEmpty()) {
                    for (String sceneId : adScene.keySet()) {
                        SKMAdSceneParam sceneParam = adScene.getObject(sceneId, SKMAdSceneParam.class);
                        sceneParam.palaceId = sceneId;
                        putSceneMap(sceneId, sceneParam);
                    }
                }
            } else {
                SKMDebug.LogE("skm_ad","Init()=> mAdSceneObject is null");
            }
        }
    }

    /**
     * Adds a default-config placement only if its key is absent, restoring the persisted count;
     * unlike AddAdObject, it does not touch the group map.
     */
    public void setAllData(){
        if (!mRemoteConfigAdObjectHandlers.containsKey("")) {
            SKMAdObject adObject = new SKMAdObject();
            adObject.mAdConfigData = new SKMAdConfigData();
            adObject.mCount = EventLogger.getInt("Ad_" + "");
            mRemoteConfigAdObjectHandlers.put("", adObject);

        }
    }

    /**
     * The param is recycled right after the show, which is why a consent deferral works on a
     * clone.
     */
    public void showAd(int adType, String placeId) {
        SKMAdParam adParam = SKMAdParam.Create();
        adParam.mType = adType;
        adParam.mCpPlaceId = placeId;
        onShowConfigAd(adParam);
        adParam.Recycle();
    }

    /**
     * Uses the same parse fallback as checkConfigAd and drops the show result.
     */
    public void showConfigAd(String jsonStr) {
        SKMDebug.LogD("skm_ad", "showConfigAd: ", jsonStr);
        SKMAdParam adParam = JsonUtil.parse(jsonStr, 7, SKMAdParam.class);
        if (adParam == null) {
            adParam = JSON.parseObject(jsonStr, SKMAdParam.class);
        }
        onShowConfigAd(adParam);
    }

    /**
     * Any other key, null included, gives 0.
     */
    int getParamByKey(String key, SKMAdParam adParam) {
        if (Objects.equals(key, EventKeys.GAME_COUNT)) {
            return adParam.mGameCount;
        } else if (Objects.equals(key, EventKeys.ROUND_COUNT)) {
            return adParam.mRoundCount;
        } else if (Objects.equals(key, EventKeys.STAGE)) {
            return adParam.mStage;
        }
        return 0;
    }

    /**
     * Public entry for a param that is already built; a type swap inside changes the caller's
     * param in place.
     */
    public boolean checkConfigAd(SKMAdParam adParam) {
        return onCheckConfigAd(adParam);
    }

    public void closeConfigAd(SKMAdParam adParam) {
        onCloseConfigAd(adParam);
    }

    public boolean showConfigAd(SKMAdParam adParam) {
        return onShowConfigAd(adParam);
    }

    /**
     * corner is stored as mPosX and offsetValue as mPosY before the usual show path runs.
     */
    public void showAd(int adType, String placeId, int corner, int offsetValue) {
        SKMAdParam adParam = SKMAdParam.Create();
        adParam.mType = adType;
        adParam.mCpPlaceId = placeId;
        adParam.mPosX = corner;
        adParam.mPosY = offsetValue;
        onShowConfigAd(adParam);
        adParam.Recycle();
    }


    /**
     * Exactly the six types that make up the replacement pairs in checkCanReplaceAdType.
     */
    boolean getCanReplaceAdType(int adType) {
        return adType == SKMAdsType.AT_Banner_Bottom || adType == SKMAdsType.AT_Banner_Top || adType == SKMAdsType.AT_Interstitial
            || adType == SKMAdsType.AT_Banner_Native_Top || adType == SKMAdsType.AT_Banner_Native || adType == SKMAdsType.AT_Native_Int;
    }
}
