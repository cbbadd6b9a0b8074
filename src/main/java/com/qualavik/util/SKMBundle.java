/*
 * Pairs a pooled wrapper with a pooled Android Bundle. of takes both from their pools and puts the
 * first pair, and recycle returns both and nulls the bundle.
 */
package com.qualavik.util;

import android.os.Bundle;

import pool.ObjectPool;

import util.BundlePool;

/**
 * A pooled analytics bundle: of() takes one from the pool, recycle() clears it and gives it back,
 * after which it must not be used.
 */
public class SKMBundle {
    private Bundle bundle;

    public static SKMBundle of(String key, String value) {
        SKMBundle b = (SKMBundle) ObjectPool.obtain(SKMBundle.class);
        if (b == null) {
            b = new SKMBundle();
        }
        b.bundle = BundlePool.obtain();
        b.putString(key, value);
        return b;
    }

    public SKMBundle putString(String key, String value) {
        // Returns this so that puts can be chained.
        this.bundle.putString(key, value);
        return this;
    }

    /**
     * The pooled bundle itself, valid until recycle().
     */
    public Bundle getBundle() {
        return this.bundle;
    }

    /**
     * A copy that outlives recycle().
     */
    public Bundle toBundle() {
        return new Bundle(this.bundle);
    }

    public void recycle() {
        // The null check makes a repeated recycle do nothing, instead of releasing the wrapper to
        // the pool again.
        if (this.bundle != null) {
            BundlePool.recycle(this.bundle);
            this.bundle = null;
            ObjectPool.release(this);
        }
    }

    @Override
    public String toString() {
        return String.valueOf(this.bundle);
    }
}
