/*
 * Builds and drives a mediation manager's ad objects. A subclass calls setParaObject to pick its
 * config object, then creatorAd once per ad type to turn the configured units into ad objects by
 * reflection, then initNewObjEnd. When the SDK is ready, initSubSdK starts each object. Requests
 * reach an object by type and placement index through getAdObj, with place ids mapped to indexes
 * by the AdScene data. Lifecycle calls are passed to every object after the adapter's own
 * handling.
 */
package com.qualavik.ad.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.qualavik.ad.SKMAdListener;
import com.qualavik.ad.SKMAdsType;
import com.qualavik.ad.data.SKMAdInfo;
import com.qualavik.ad.data.SKMAdParamUnit;
import com.qualavik.ad.data.SKMAdSceneParam;
import com.qualavik.util.debug.SKMDebug;

import java.util.ArrayList;
import java.util.List;

import constant.AdCallType;
import res.AdViewIds;
import res.NativeAdLayouts;
import services.AppServices;

/**
 * Base of a mediation manager: its para object from the config, the table of ad objects built
 * from the configured unit ids (one per type and placement index), the listener, and the
 * lifecycle fan-out to the ad objects.
 */
public abstract class SKMAdBase extends SKMAdSimpleBase {
    /** The manager's object in the config (e.g. "Max"): SDK key and unit ids. */
    protected JSONObject mParaObject;
    /**
     * When true, creatorAd also reads the Amazon unit keys.
     */
    protected boolean mIsAmazon = false;
    protected Activity mActivity;
    /** Log tag of the manager. */
    protected String mTagName = "skm_ad";
    /**
     * May stay null; OnFailed then reports nothing.
     */
    private SKMAdListener mListener;
    /**
     * Filled only by creatorAd, in creation order; getAdObj relies on that order to pick a type's
     * first object.
     */
    private final List<SKMAdInterface> mAdObjects = new ArrayList<>();

    /**
     * Runs once when the manager is created: the place-id scenes are read from the config.
     */
    public void init() {
        AppServices.ads().setAdSceneData();
    }

    public SKMAdListener getListener() {
        return mListener;
    }

    public void setListener(SKMAdListener listener) {
        mListener = listener;
    }

    /**
     * Takes the current activity and adds the layout with the banner and native containers to
     * it, once.
     */
    protected void initActivity() {
        mActivity = getActivity();
        // The native container id shows that the layout was already added, so repeated calls don't
        // add a second copy over the content.
        if (mActivity != null && mActivity.findViewById(AdViewIds.native_ad_container) == null) {
            View layout = LayoutInflater.from(mActivity).inflate(NativeAdLayouts.ad_containers, null);
            mActivity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    protected void setParaObject(String name) {
        // creatorAd reads its units from this object, so this call comes first.
        mParaObject = AppServices.config().getConfig().getJSONObject(name);
    }

    protected void creatorAd(String key, Class<? extends SKMAdInterface> cls, int type, SKMAdBase base) {
        creatorAd(key, null, cls, type, base);
    }

    /**
     * One ad object per unit configured under key (a unit id, a unit object, or an array of them
     * for placement indexes 1, 2, ...). The Amazon key is read only for Amazon builds. A type
     * without a configured unit gets no object.
     */
    protected void creatorAd(String key, String amazonKey, Class<? extends SKMAdInterface> cls, int type, SKMAdBase base) {
        // Example: a key holding ["u1", "", {"Value":"u3"}] gives unit u1 with Idx 1 and unit u3
        // with Idx 3. The empty entry is dropped but keeps its index slot.
        List<SKMAdParamUnit> units = parseUnits(mParaObject.get(key));
        List<SKMAdParamUnit> amazon = amazonKey != null && mIsAmazon ? parseUnits(mParaObject.get(amazonKey)) : new ArrayList<>();
        for (int i = 0; i < units.size(); i++) {
            SKMAdParamUnit unit = units.get(i);
            // Amazon units pair with regular units by list position, not by Idx, so an entry
            // dropped from either list shifts the pairing.
            if (i < amazon.size()) {
                unit.Amazon = amazon.get(i);
            }
            try {
                // Each ad class needs a public constructor taking (Activity, SKMAdParamUnit, int).
                // A class without one, or a constructor that throws, is logged and that unit is
                // skipped.
                SKMAdInterface adObj = cls.getConstructor(Activity.class, SKMAdParamUnit.class, int.class)
                        .newInstance(base.mActivity, unit, type);
                base.mAdObjects.add(adObj);
            } catch (ReflectiveOperationException e) {
                SKMDebug.LogE(mTagName, e);
            }
        }
        // Also reached when every configured entry was empty or had no Value.
        if (units.isEmpty()) {
            SKMDebug.LogW(mTagName, "creatorAd()=> no unit id for ", key);
        }
    }

    private static List<SKMAdParamUnit> parseUnits(Object value) {
        List<SKMAdParamUnit> units = new ArrayList<>();
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.size(); i++) {
                SKMAdParamUnit unit = parseUnit(array.get(i));
                if (unit != null) {
                    // Indexes follow array positions and start at 1.
                    unit.Idx = i + 1;
                    units.add(unit);
                }
            }
        } else {
            SKMAdParamUnit unit = parseUnit(value);
            if (unit != null) {
                units.add(unit);
            }
        }
        return units;
    }

    private static SKMAdParamUnit parseUnit(Object value) {
        SKMAdParamUnit unit = null;
        // An empty string counts as no unit.
        if (value instanceof String && !((String) value).isEmpty()) {
            unit = new SKMAdParamUnit();
            unit.Value = (String) value;
        } else if (value instanceof JSONObject) {
            unit = ((JSONObject) value).to(SKMAdParamUnit.class);
        }
        // A unit object without a non-empty Value is dropped as well.
        return unit != null && unit.Value != null && !unit.Value.isEmpty() ? unit : null;
    }

    /**
     * After the last creatorAd: the stored remote unit data is applied to the new objects.
     */
    protected void initNewObjEnd() {
        SKMDebug.LogD(mTagName, "initNewObjEnd()=> ad objects: ", String.valueOf(mAdObjects.size()));
        // Objects created after this call don't get the remote data from it.
        AppServices.ads().paraAdMediatedPlatformData(null);
    }

    protected void initSdk() {
    }

    /**
     * The SDK is ready: every ad object is initialized, which starts its first load.
     */
    protected void initSubSdK() {
        for (SKMAdInterface adObj : mAdObjects) {
            // With load false, objects that are already initialized don't start a new load here.
            adObj.onInitLoad(false);
        }
    }

    /**
     * The object of this type at this placement index, else the type's first one. Graphic
     * interstitials and reward interstitials fall back to the interstitial and the rewarded unit.
     */
    public SKMAdInterface getAdObj(int type, int idx) {
        // First object of the type seen; returned when no object has the requested index.
        SKMAdInterface first = null;
        for (SKMAdInterface adObj : mAdObjects) {
            if (adObj.mType == type) {
                if (adObj.mIdx == idx) {
                    return adObj;
                }
                if (first == null) {
                    first = adObj;
                }
            }
        }
        // The fallbacks apply only when the type has no object at all. Example:
        // getAdObj(AT_IntGraphic, 2) with no graphic units gives the interstitial at index 2, else
        // the first interstitial. The result can be null.
        if (first == null && type == SKMAdsType.AT_IntGraphic) {
            return getAdObj(SKMAdsType.AT_Interstitial, idx);
        }
        if (first == null && type == SKMAdsType.AT_Int_RewardVideo) {
            return getAdObj(SKMAdsType.AT_RewardVideo, idx);
        }
        return first;
    }

    /**
     * A place id listed in AdScene picks its placement index; otherwise idx is used.
     */
    public SKMAdInterface getAdObj(int type, int idx, String placeId) {
        // Whenever the place id is listed, the scene's index wins over idx.
        SKMAdSceneParam sceneParam = AppServices.ads().getParamIdx(placeId);
        return getAdObj(type, sceneParam != null ? sceneParam.Idx : idx);
    }

    /**
     * The placement index of a place id from the AdScene config, 1 when it is not listed.
     */
    public int getPlaceIdx(String cpPlaceId) {
        SKMAdSceneParam sceneParam = AppServices.ads().getParamIdx(cpPlaceId);
        return sceneParam != null ? sceneParam.Idx : 1;
    }

    /**
     * Reports a request that could not be served to the listener as CALL_FAILED, as a rewarded
     * failure: the reward callback, then the status callback, on the same info.
     */
    public void OnFailed(int type, String placeId) {
        if (mListener != null) {
            SKMAdInfo info = SKMAdInfo.Create();
            info.mType = type;
            info.mStatus = AdCallType.CALL_FAILED.getCode();
            info.mPlaceId = placeId;
            mListener.onVideoAdReward(info);
            mListener.onAdStatusListen(info);
            // The info is recycled only after both listener calls have returned.
            SKMAdInfo.Recycle(info);
        }
    }

    /**
     * A banner-like unit takes its slot: the other banner shown at the same edge (bottom: 2 and
     * 8, top: 1 and 9) is closed, and the unit is loaded if it has nothing yet.
     */
    public void changeScene(SKMAdInterface adObj) {
        // Only Banner_Top and Banner_Native_Top count as top; any other type, banner or not,
        // counts as bottom.
        boolean top = adObj.mType == SKMAdsType.AT_Banner_Top || adObj.mType == SKMAdsType.AT_Banner_Native_Top;
        for (SKMAdInterface other : mAdObjects) {
            if (other == adObj) {
                continue;
            }
            boolean otherTop = other.mType == SKMAdsType.AT_Banner_Top || other.mType == SKMAdsType.AT_Banner_Native_Top;
            boolean otherBottom = other.mType == SKMAdsType.AT_Banner_Bottom || other.mType == SKMAdsType.AT_Banner_Native;
            // Example: a top banner closes every other top-type object, including other placements
            // of its own type. A bottom unit closes every Banner_Bottom and Banner_Native object
            // except itself.
            if ((top && otherTop) || (!top && otherBottom)) {
                other.closeAd();
            }
        }
        // Starts a load only if nothing is loaded or loading; an uninitialized unit is initialized
        // instead.
        adObj.onInitLoad(true);
    }

    @Override
    public void onPause() {
        // The adapter's own pause runs before the objects' pause; resume, stop and destroy keep
        // the same order.
        super.onPause();
        for (SKMAdInterface adObj : mAdObjects) {
            adObj.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (SKMAdInterface adObj : mAdObjects) {
            adObj.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        for (SKMAdInterface adObj : mAdObjects) {
            adObj.onStop();
        }
    }

    @Override
    public void onDestroy() {
        // The objects are destroyed but stay in the table.
        super.onDestroy();
        for (SKMAdInterface adObj : mAdObjects) {
            adObj.onDestroy();
        }
    }
}
