// Stand-in for the CyreLio analytics SDK's initializer (not to be had): keeps the settings it is started with.
package analytics;

import android.app.Application;
import android.util.Log;

public final class AnalyticsInitializer {
    /** The last start: app id, server, channel, log flag; null until initSdk runs. */
    public static String appId;
    public static String serverUrl;
    public static String channel;
    public static boolean enableLog;

    private AnalyticsInitializer() {
    }

    public static void initSdk(Application application, String appId, String serverUrl, String channel,
                               boolean enableLog, int flushLevel, boolean debugMode) {
        AnalyticsInitializer.appId = appId;
        AnalyticsInitializer.serverUrl = serverUrl;
        AnalyticsInitializer.channel = channel;
        AnalyticsInitializer.enableLog = enableLog;
        AnalyticsTracker.newDistinctId();
        Log.i("CyreLioSDK", "init appId=" + appId + " server=" + serverUrl + " channel=" + channel);
    }
}
