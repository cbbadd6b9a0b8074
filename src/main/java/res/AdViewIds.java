/*
 * Re-exposes generated view ids from the app's R class as constants, so other code refers to them
 * without importing R.
 */
package res;

import com.wellarex.legends.fight.go.game.R;

/** View ids of the overlays and of the ad containers. */
public class AdViewIds {
    /**
     * Each constant is initialized from R, so it equals the generated id of the same resource.
     */
    public static final int splash_image = R.id.splash_image;
    public static final int debug_button = R.id.debug_button;
    public static final int debug_view = R.id.debug_view;
    public static final int log_view = R.id.log_view;
    public static final int title = R.id.title;
    public static final int webView = R.id.webView;
    public static final int closeButton = R.id.closeButton;
    public static final int container = R.id.container;
    /**
     * The portrait and landscape variants each have an inner container and an outer container.
     */
    public static final int portrait_container = R.id.portrait_container;
    public static final int portrait_outer_container = R.id.portrait_outer_container;
    public static final int landscape_container = R.id.landscape_container;
    public static final int landscape_outer_container = R.id.landscape_outer_container;
    public static final int native_ad_container = R.id.native_ad_container;
    public static final int native_banner_container = R.id.native_banner_container;
    public static final int native_banner_content = R.id.native_banner_content;
    public static final int native_banner_frame = R.id.native_banner_frame;
}
