/*
 * Declares the calls by type and place id that an ad adapter must implement, and routes each
 * SKMAdParam call to them using mType and mCpPlaceId. closeConfigAd uses only the type and ignores
 * the place id.
 */
package com.qualavik.ad.base;

import com.qualavik.ad.data.SKMAdParam;
import com.qualavik.adapter.AdapterBase;

/**
 * An ad adapter the manager and the game call by ad type and place id. The config calls map to
 * the direct ones unless an adapter handles the config request itself.
 */
public abstract class SKMAdSimpleBase extends AdapterBase {

    public abstract void showAd(int adType, String placeId);

    public abstract void onLoadAD(int adType, String placeId);

    public abstract boolean checkAD(int adType, String placeId);

    public abstract void closeAd(int adType);

    public void showAd(SKMAdParam adParam) {
        // Goes through showConfigAd, so overriding showConfigAd alone changes both config show
        // paths.
        showConfigAd(adParam);
    }

    public void onLoadConfigAd(SKMAdParam adParam) {
        onLoadAD(adParam.mType, adParam.mCpPlaceId);
    }

    public boolean checkConfigAd(SKMAdParam adParam) {
        return checkAD(adParam.mType, adParam.mCpPlaceId);
    }

    public void showConfigAd(SKMAdParam adParam) {
        showAd(adParam.mType, adParam.mCpPlaceId);
    }

    public void closeConfigAd(SKMAdParam adParam) {
        closeAd(adParam.mType);
    }

    /**
     * Opens the network's test tool where it has one.
     */
    public void showAdInspector() {
    }
}
