/*
 * View ids from R for each slot of the native ad template: headline, body, advertiser, icon,
 * media, options, star rating and call to action.
 */
package res;

import com.wellarex.legends.fight.go.game.R;

/** The views of the native ad template that the MAX view binder fills. */
public class NativeAdViewIds {
    public static final int ad_headline = R.id.ad_headline;
    public static final int ad_body = R.id.ad_body;
    public static final int ad_advertiser = R.id.ad_advertiser;
    public static final int ad_app_icon = R.id.ad_app_icon;
    public static final int ad_media = R.id.ad_media;
    public static final int ad_options_view = R.id.ad_options_view;
    public static final int ad_stars = R.id.ad_stars;
    public static final int ad_call_to_action = R.id.ad_call_to_action;
}
