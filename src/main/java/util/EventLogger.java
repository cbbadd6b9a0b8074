/*
 * Stores settings in one private SharedPreferences file, "skm_settings", reached through static
 * calls. Each call looks the file up through the core's application, so the core must have an
 * application first. getDefaultString reads the separate default preferences file.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import services.AppServices;

/**
 * The app's stored settings: one SharedPreferences file, read and written through static calls.
 * Missing keys read as "", 0 or the given default.
 */
public class EventLogger {
    private static final String PREFS_NAME = "skm_settings";
    /**
     * The instance holds no state; getInstance only lets callers treat the static store as an
     * object.
     */
    private static final EventLogger instance = new EventLogger();

    public static EventLogger getInstance() {
        return instance;
    }

    private static SharedPreferences prefs() {
        // Looked up on every call rather than cached; Android returns the same SharedPreferences
        // object for the same name in a process.
        return AppServices.getCore().getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // a put sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key) {
        // A missing key reads as 0. A key stored with another type throws ClassCastException, as
        // with all SharedPreferences getters.
        return prefs().getLong(key, 0L);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static float getFloat(String key) {
        // Same rule with floats: a missing key is 0f, which ValueTracker relies on for a new
        // total.
        return prefs().getFloat(key, 0f);
    }

    public static void putFloat(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    /**
     * Reads the app's default SharedPreferences, where SDKs such as the consent platform keep
     * their values (e.g. IABTCF_PurposeConsents).
     */
    public static String getDefaultString(String key) {
        // Reads the default preferences file, not "skm_settings", so values written with putString
        // never appear here.
        return PreferenceManager.getDefaultSharedPreferences(AppServices.getCore().getApplication()).getString(key, "");
    }
}
