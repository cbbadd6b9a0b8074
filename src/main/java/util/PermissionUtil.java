/*
 * Checks permissions against any context, and asks for missing ones through the system dialog on
 * the core's activity.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import callback.ObjectCallback;

import services.AppServices;

/**
 * Runtime permission checks, and requests made on the core's activity.
 */
public class PermissionUtil {
    /**
     * The request code the system hands back with the answer to the dialog.
     */
    private static final int REQUEST_CODE = 99008;

    public boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A granted permission answers callback (if any) with true at once; otherwise the system
     * dialog is asked for on the core's activity.
     */
    public void requestPermission(String permission, ObjectCallback callback) {
        // Needs the core bound to an activity; both the check and the dialog use it.
        Activity activity = AppServices.getCore().getActivity();
        if (this.hasPermission(activity, permission)) {
            if (callback != null) {
                callback.onResult(Boolean.TRUE);
            }
            return;
        }
        // In this case the callback is not called from this method; the user's answer arrives
        // through the activity with REQUEST_CODE. Activity.requestPermissions needs API 23.
        activity.requestPermissions(new String[]{permission}, REQUEST_CODE);
    }
}
