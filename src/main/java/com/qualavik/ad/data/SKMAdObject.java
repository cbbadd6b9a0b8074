/*
 * Pairs a placement's config with the runtime count and the last show time kept for it.
 */
package com.qualavik.ad.data;

/**
 * A placement from remote config with its show count and the time of its last full-screen show.
 */
public class SKMAdObject {
    public SKMAdConfigData mAdConfigData;
    public int mCount;
    public long mLastTime;
}
