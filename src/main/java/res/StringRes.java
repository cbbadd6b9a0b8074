/*
 * String resource ids from R for the subscribe and privacy titles.
 */
package res;

import com.wellarex.legends.fight.go.game.R;

/** The web popup's titles. */
public class StringRes {
    public static final int subscribeTitle = R.string.subscribe_title;
    public static final int privacyTitle = R.string.privacy_title;
}
