/*
 * One dimension resource id from R: the native banner height.
 */
package res;

import com.wellarex.legends.fight.go.game.R;

/** Dimension resources of the native ads. */
public class NativeAdSizes {
    public static final int applovin_native_banner_height = R.dimen.applovin_native_banner_height;
}
