// Stand-in for AppLovin's AppLovinSdk (not served): initializes at once and calls back on the main looper; the static hooks let tests set load and display failures and read what it was asked.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxError;

import java.util.ArrayList;
import java.util.List;

public class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;
    private static final List<String> requests = new ArrayList<>();
    private static int loadFailures;
    private static boolean displayFailure;
    private static final double REVENUE = 0.002;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();
    private boolean initialized;

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Always succeeds on the next main-looper turn with no network work, unlike AppLovin, which
     * first fetches its configuration and initializes the mediated networks.
     */
    public void initialize(AppLovinSdkInitializationConfiguration config, SdkInitializationListener listener) {
        record("initialize key=" + config.getSdkKey() + " mediation=" + config.getMediationProvider());
        post(() -> {
            initialized = true;
            listener.onSdkInitialized(getConfiguration());
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Only records the call; no debugger screen opens here, unlike AppLovin.
     */
    public void showMediationDebugger() {
        record("showMediationDebugger");
    }

    // ---- test hooks ----
    /** The next {@code count} ad loads fail with code -1009. */
    public static synchronized void setLoadFailures(int count) {
        loadFailures = count;
    }

    /** While set, every show fails to display with code -23. */
    public static synchronized void setDisplayFailure(boolean fail) {
        displayFailure = fail;
    }

    /** What the stand-in was asked, in order (initialize, load, show, ...). */
    public static synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    public static synchronized void reset() {
        requests.clear();
        loadFailures = 0;
        displayFailure = false;
        instance = null;
    }

    // ---- shared by the ad stand-ins ----
    public static synchronized void record(String request) {
        requests.add(request);
    }

    /** The error for the next load, or null when it succeeds. */
    public static synchronized MaxError nextLoadError() {
        if (loadFailures > 0) {
            loadFailures--;
            return new MaxError(-1009, "No fill");
        }
        return null;
    }

    /** The error for a show of a loaded ad, or null when it displays. */
    public static synchronized MaxError nextDisplayError() {
        return displayFailure ? new MaxError(-23, "Fullscreen ad failed to display") : null;
    }

    public static double revenue() {
        return REVENUE;
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
