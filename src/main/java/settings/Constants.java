/*
 * Exposes the resource id of the remote config defaults XML as a constant.
 */
package settings;

import com.wellarex.legends.fight.go.game.R;

public class Constants {
    /**
     * The remote config defaults resource (res/xml) handed to FirebaseAdapter.start.
     */
    public static final int REMOTE_CONFIG_DEFAULTS = R.xml.remote_config_defaults;
}
