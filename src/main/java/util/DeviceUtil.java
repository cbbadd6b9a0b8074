/*
 * Detects a display cutout from the activity's current window insets.
 */
package util;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

public abstract class DeviceUtil {
    /**
     * True when the activity's window has a display cutout (notch). Needs API 28 and an attached
     * window; otherwise false.
     */
    public static boolean isNotch(Activity activity) {
        // Below API 28 the cutout API does not exist, so every device there reports no notch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        // Null before the decor view is attached, for example during onCreate, so an early call
        // returns false even on a notched device.
        WindowInsets insets = decor.getRootWindowInsets();
        if (insets == null) {
            return false;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        // A cutout object with no bounding rectangles still counts as no notch.
        return cutout != null && !cutout.getBoundingRects().isEmpty();
    }
}
