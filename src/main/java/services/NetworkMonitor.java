/*
 * Logs once, when start is called, whether an active network is connected; any failure is logged
 * instead of thrown.
 */
package services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qualavik.util.debug.SKMDebug;

/**
 * Notes at app start whether the device is online (the check needs ACCESS_NETWORK_STATE; without
 * it the failure is logged).
 */
public class NetworkMonitor {
    public void start() {
        try {
            Context context = AppServices.getCore().getApplication();
            // With no active network, getActiveNetworkInfo returns null and the log reads false.
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            SKMDebug.LogD("skm_common", "network connected: ", String.valueOf(info != null && info.isConnected()));
        } catch (Exception e) {
            SKMDebug.LogE("skm_common", e);
        }
    }
}
