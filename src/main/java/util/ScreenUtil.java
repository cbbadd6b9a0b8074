/*
 * Converts dp to pixels using display metrics cached from the first context passed in, and runs
 * short vibrations after checking the VIBRATE permission.
 */
package util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;

import com.qualavik.util.debug.SKMDebug;

import services.AppServices;

public abstract class ScreenUtil {
    /**
     * Filled on first use and never refreshed, so later contexts and configuration changes have no
     * effect on it.
     */
    private static DisplayMetrics displayMetrics;

    public static float getDensity(Context context) {
        return getDisplayMetrics(context).density;
    }

    /**
     * Adds 0.5 and then truncates toward zero. At density 2.625, 10 dp gives 26.75 and so 26, but
     * -10 dp gives -25.75 and so -25, where dpToPxRounded gives -26.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) ((getDensity(context) * dp) + 0.5f);
    }

    public static int dpToPxRounded(Context context, float dp) {
        return Math.round(getDensity(context) * dp);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        if (displayMetrics == null) {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
        return displayMetrics;
    }

    public static boolean checkVibratePermission(Context context) {
        boolean granted = true;
        // If not granted, the context must be an Activity, since it is cast to one. The permission
        // is requested, but this call still returns false.
        if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED) {
            granted = false;
            if (!((Activity) context).isFinishing()) {
                AppServices.getPermissionUtil().requestPermission(Manifest.permission.VIBRATE, null);
            }
        }
        return granted;
    }

    public static void vibrate(Context context, long milliseconds) {
        if (!checkVibratePermission(context)) {
            return;
        }
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                // Cancels any running vibration so the new one replaces it.
                vibrator.cancel();
                // Before Android O only the plain duration overload exists; later versions use a
                // one-shot effect at default amplitude.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    vibrator.vibrate(milliseconds);
                    return;
                }
                vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
            }
        } catch (Exception e) {
            SKMDebug.LogE("skm_common", e);
        }
    }
}
