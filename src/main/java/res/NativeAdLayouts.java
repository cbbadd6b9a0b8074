/*
 * Two layout ids from R; ad_containers refers to the layout named skm_ad_containers.
 */
package res;

import com.wellarex.legends.fight.go.game.R;

/** Layouts of the ads: the native template and the ad containers added over the activity. */
public class NativeAdLayouts {
    public static final int applovin_ad_native = R.layout.applovin_ad_native;
    public static final int ad_containers = R.layout.skm_ad_containers;
}
