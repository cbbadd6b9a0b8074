package services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qualavik.util.debug.SKMDebug;

/**
 * Notes at app start whether the device is online.
 */
public class NetworkMonitor {
    private boolean connected;

    public void start() {
        try {
            Context context = AppServices.getCore().getApplication();
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            this.connected = info != null && info.isConnected();
        } catch (Exception e) {
            SKMDebug.LogE("skm_common", e);
            this.connected = false;
        }
        SKMDebug.LogD("skm_common", "network connected: ", String.valueOf(this.connected));
    }

    public boolean isConnected() {
        return this.connected;
    }
}
