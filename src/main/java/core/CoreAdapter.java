/*
 * Abstract analytics and remote config adapter. Its static helpers look up the adapter registered
 * as "skm_firebase" on every call and delegate typed reads to it, so the lookup reflects
 * registration at call time. Subclasses supply event logging, user properties, ad revenue, consent
 * handling and the three typed getters.
 */
package core;

import com.qualavik.ad.data.SKMAdInfo;
import com.qualavik.adapter.AdapterBase;
import com.qualavik.util.SKMBundle;

import services.AppServices;

/**
 * Base of the analytics and remote config adapter. The registered one ("skm_firebase") answers the
 * static typed config lookups; before it is registered they give 0 and the empty string.
 */
public abstract class CoreAdapter extends AdapterBase {
    /**
     * The base class never changes this flag; it stays false unless a subclass sets it.
     */
    protected boolean initialized = false;

    private static CoreAdapter configSource() {
        return AppServices.adapters().getAdapter("skm_firebase");
    }

    public static long getConfigLong(String key) {
        CoreAdapter source = configSource();
        // The adapter is asked with default 0L, the same value returned when no adapter is
        // registered.
        return source != null ? source.getLong(key, 0L) : 0L;
    }

    public static double getConfigDouble(String key) {
        CoreAdapter source = configSource();
        return source != null ? source.getDouble(key) : 0.0;
    }

    public static String getConfigString(String key) {
        CoreAdapter source = configSource();
        return source != null ? source.getString(key) : "";
    }

    public abstract void logSimpleEvent(String eventName);

    public abstract void logBundleEvent(String eventName, SKMBundle bundle);

    public abstract void setUserProperty(String key, String value);

    public abstract void logAdRevenue(SKMAdInfo info);

    /** Applies the stored consent to analytics (the consent listener's result). */
    public abstract void updateConsent();

    /** Reports the stored CMP events once (the consent listener's flow end). */
    public abstract void reportCmpEvents();

    public abstract double getDouble(String key);

    public abstract String getString(String key);

    public abstract long getLong(String key, long defValue);
}
