// Stand-in for AppLovin's AppLovinSdkUtils (not served): dp to px and the ad size type.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkUtils {
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static class Size {
        private final int height;

        public Size(int width, int height) {
            // The width is dropped here; AppLovin's Size also keeps it.
            this.height = height;
        }

        public int getHeight() {
            return height;
        }
    }
}
