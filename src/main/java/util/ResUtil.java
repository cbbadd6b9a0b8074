/*
 * Converts a dimension resource back to density-independent pixels using the core application's
 * display metrics.
 */
package util;

import android.content.Context;

import services.AppServices;

public abstract class ResUtil {
    /**
     * A dimension resource in dp (its pixel size divided by the density, rounded).
     */
    public static int getResValue(int resId) {
        Context context = AppServices.getCore().getApplication();
        float px = context.getResources().getDimension(resId);
        // For example, a 24dp resource at density 2.0 gives 48 px, and 48 / 2.0 rounds to 24; a
        // 15dp resource at 1.5 gives 22.5 px, and 22.5 / 1.5 gives 15.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
