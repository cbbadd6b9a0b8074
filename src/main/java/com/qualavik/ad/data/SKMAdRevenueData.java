/*
 * Pooled holder of one revenue event. Create reuses a released instance or builds one, and Recycle
 * clears every field and releases it, so a tracker that keeps a value must copy it first.
 */
package com.qualavik.ad.data;

import pool.ObjectPool;

/**
 * One ad revenue event for the attribution trackers. Pooled: trackers copy what they need.
 */
public class SKMAdRevenueData {
    public String eventType;
    public String adPlatform;
    public String currency;
    public double revenue;
    public String adType;
    public String adUnitId;
    public String networkName;

    public static SKMAdRevenueData Create() {
        SKMAdRevenueData data = (SKMAdRevenueData) ObjectPool.obtain(SKMAdRevenueData.class);
        if (data == null) {
            data = new SKMAdRevenueData();
        }
        return data;
    }

    public void Recycle() {
        eventType = null;
        adPlatform = null;
        currency = null;
        // Reset to 0 here, so a reused instance reports no revenue until it is set again.
        revenue = 0;
        adType = null;
        adUnitId = null;
        networkName = null;
        ObjectPool.release(this);
    }
}
