// Stand-in for AppLovin's AppLovinSdk (not served): initializes at once and calls back on the main looper; the static hooks let tests set failures, revenue and country, and read what it was asked.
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
    private static double revenue = 0.002;
    private static String countryCode = "US";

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
        configuration.countryCode = countryCode;
        return configuration;
    }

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

    public void showMediationDebugger() {
        record("showMediationDebugger");
    }

    // ---- test hooks ----
    /** The next {@code count} ad loads fail with code -1009. */
    public static synchronized void setLoadFailures(int count) {
        loadFailures = count;
    }

    /** While set, showing an ad reports onAdDisplayFailed instead of displaying it. */
    public static synchronized void setDisplayFailure(boolean fail) {
        displayFailure = fail;
    }

    public static synchronized void setRevenue(double value) {
        revenue = value;
    }

    public static synchronized void setCountryCode(String code) {
        countryCode = code;
    }

    /** What the stand-in was asked, in order (initialize, load, show, ...). */
    public static synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    public static synchronized void reset() {
        requests.clear();
        loadFailures = 0;
        displayFailure = false;
        revenue = 0.002;
        countryCode = "US";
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

    public static synchronized MaxError displayError() {
        return displayFailure ? new MaxError(-23, "Display failed") : null;
    }

    public static synchronized double revenue() {
        return revenue;
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
