/*
 * Layout resource ids for the splash, loading, debug and web popup overlays, taken from the app's
 * R class.
 */
package res;

import com.wellarex.legends.fight.go.game.R;

/** Layouts of the activity's overlays. */
public class LayoutIds {
    public static final int splash_layout = R.layout.splash;
    public static final int loading_layout = R.layout.loading;
    public static final int debug_layout = R.layout.debug;
    public static final int webPopup = R.layout.web_popup;
}
