/*
 * Pooled record of one ad event. Create reuses an instance from ObjectPool, or builds one when the
 * pool is empty. Recycle resets every field to its zero value before giving the instance back, so
 * a reused one never carries an earlier ad's data.
 */
package com.qualavik.ad.data;

import pool.ObjectPool;

/**
 * What one ad event reports to the listener and the trackers. Pooled: Create / Recycle, so
 * listeners copy what they need before returning.
 */
public class SKMAdInfo {
    public int mType;
    public int mStatus;
    public String mPlaceId;
    public String mAdPlatform;
    public boolean mIsReady;
    public String mNetWorkId;
    public double mRevenue;
    public String mFormat;
    public String ecpm;
    public String adSourceName;
    public String adUnitId;

    public static SKMAdInfo Create() {
        SKMAdInfo info = (SKMAdInfo) ObjectPool.obtain(SKMAdInfo.class);
        if (info == null) {
            info = new SKMAdInfo();
        }
        return info;
    }

    public static void Recycle(SKMAdInfo info) {
        // Each field is cleared before release, and a field added later has to be reset here too,
        // or the next Create would hand out a stale value.
        info.mType = 0;
        info.mStatus = 0;
        info.mPlaceId = null;
        info.mAdPlatform = null;
        info.mIsReady = false;
        info.mNetWorkId = null;
        info.mRevenue = 0;
        info.mFormat = null;
        info.ecpm = null;
        info.adSourceName = null;
        info.adUnitId = null;
        ObjectPool.release(info);
    }

    @Override
    public String toString() {
        return "SKMAdInfo{type=" + mType + ", status=" + mStatus + ", placeId=" + mPlaceId + ", platform=" + mAdPlatform
                + ", ready=" + mIsReady + ", network=" + mNetWorkId + ", revenue=" + mRevenue + ", format=" + mFormat + "}";
    }
}
