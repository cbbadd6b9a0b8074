/*
 * Pooled request object. Create reuses an instance or builds one, cloneAdParam fills a second
 * pooled instance with every field copied, and Recycle zeroes all fields before releasing. The
 * copy is a separate pooled object, so it needs its own Recycle call.
 */
package com.qualavik.ad.data;

import pool.ObjectPool;

/**
 * One ad request from the game (or from the app itself): type, the game's place id and the
 * values the rules read. Pooled: Create takes one from the pool, Recycle cleans it and gives it
 * back, so nothing may keep a param after recycling it.
 */
public class SKMAdParam {
    public int mType;
    public String mCpPlaceId;
    public int mParamIdx;
    public int mValue;
    public int mGameCount;
    public int mRoundCount;
    public int mStage;
    public int mPosX;
    public int mPosY;
    public int mWidth;
    public int mHeight;

    public static SKMAdParam Create() {
        SKMAdParam param = (SKMAdParam) ObjectPool.obtain(SKMAdParam.class);
        if (param == null) {
            param = new SKMAdParam();
        }
        return param;
    }

    /**
     * A pooled copy, for a request that must outlive the call that recycles the original.
     */
    public SKMAdParam cloneAdParam() {
        // The copy is taken from the pool as well, so its receiver recycles it just as it would
        // the original.
        SKMAdParam copy = Create();
        copy.mType = mType;
        copy.mCpPlaceId = mCpPlaceId;
        copy.mParamIdx = mParamIdx;
        copy.mValue = mValue;
        copy.mGameCount = mGameCount;
        copy.mRoundCount = mRoundCount;
        copy.mStage = mStage;
        copy.mPosX = mPosX;
        copy.mPosY = mPosY;
        copy.mWidth = mWidth;
        copy.mHeight = mHeight;
        return copy;
    }

    public void Recycle() {
        // Every field is reset so the next Create starts from zero, and a field added to the class
        // needs a line here and one in cloneAdParam.
        mType = 0;
        mCpPlaceId = null;
        mParamIdx = 0;
        mValue = 0;
        mGameCount = 0;
        mRoundCount = 0;
        mStage = 0;
        mPosX = 0;
        mPosY = 0;
        mWidth = 0;
        mHeight = 0;
        ObjectPool.release(this);
    }
}
