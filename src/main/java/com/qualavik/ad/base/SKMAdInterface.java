/*
 * Declares what every ad object implements: init, load, readiness, show, onInitLoad and remote
 * data. mType and mIdx identify it to SKMAdBase.getAdObj. The lifecycle hooks, closeAd and the
 * no-argument showAd do nothing unless a unit overrides them. isReady() asks about the object's
 * own type with no place id.
 */
package com.qualavik.ad.base;

import com.qualavik.ad.data.SKMAdParam;
import com.qualavik.ad.data.SKMAdRemoteData;

/**
 * One ad object of an ad base: a unit of one type at one placement index. The base routes the
 * game's load, check, show and close calls to it.
 */
public abstract class SKMAdInterface {
    public int mType;
    /**
     * Defaults to 1; BaseAdUnit overwrites it with the unit's Idx.
     */
    public int mIdx = 1;

    public abstract void initAd();

    public abstract void loadAd();

    public abstract boolean isReady(int type, String placeId);

    public abstract void showAd(String placeId);

    public boolean isReady() {
        return isReady(mType, null);
    }

    /**
     * Config requests carry position and size; only units that use them override this.
     */
    public void showAd(SKMAdParam adParam) {
        showAd(adParam.mCpPlaceId);
    }

    protected void showAd() {
    }

    public void closeAd() {
    }

    /**
     * Initializes the unit if needed; with load true it also starts a load when nothing is
     * loaded or loading.
     */
    public abstract void onInitLoad(boolean load);

    public abstract void setAdRemoteData(SKMAdRemoteData adRemoteData);

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
