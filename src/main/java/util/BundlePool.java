/*
 * Keeps up to 5 spare Bundles on a stack guarded by its own lock, so callers can reuse them
 * instead of allocating new ones.
 */
package util;

import android.os.Bundle;

import java.util.Stack;

public abstract class BundlePool {
    private static Stack<Bundle> pool = new Stack<>();

    public static Bundle obtain() {
        Bundle bundle = null;
        synchronized (pool) {
            if (!pool.isEmpty()) {
                bundle = pool.pop();
            }
        }
        if (bundle == null){
            bundle = new Bundle();
        }
        return bundle;
    }

    public static void recycle(Bundle bundle) {
        // Bundles are cleared before pooling, so obtain never hands out old entries; once 5 are
        // pooled, further bundles are dropped.
        bundle.clear();
        synchronized (pool) {
            if (pool.size() < 5) {
                pool.push(bundle);
            }
        }
    }
}
