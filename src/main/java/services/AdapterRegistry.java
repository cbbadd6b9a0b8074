/*
 * Keeps adapters by name in a LinkedHashMap and starts them in two phases on an activity held
 * weakly. initAdapters starts the adapters present and marks the registry initialized.
 * initDelayedAdapters walks every adapter again and then makes later registrations start at once.
 */
package services;

import android.app.Activity;

import com.qualavik.adapter.AdapterBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The registered adapters by name, in registration order, and the activity they start on.
 */
public class AdapterRegistry {
    private final Map<String, AdapterBase> adapterMap = new LinkedHashMap<>();
    /**
     * Held weakly so the registry does not keep a destroyed activity alive; getActivity then
     * returns null.
     */
    private WeakReference<Activity> activityRef;
    private boolean initialized;
    private boolean delayedInitialized;

    /**
     * A later registration under the same name replaces the earlier one. An adapter registered after
     * the delayed start is started at once.
     */
    public void addAdapters(String name, AdapterBase adapter) {
        // Replacing an existing name keeps its original position in iteration order.
        this.adapterMap.put(name, adapter);
        if (this.delayedInitialized) {
            // The activity passed here may be null if it was never set or has been collected.
            adapter.initActivity(this.getActivity());
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends AdapterBase> T getAdapter(String name) {
        // Unchecked cast: asking for the wrong subclass fails with ClassCastException where the
        // result is assigned, and an unknown name gives null.
        return (T) this.adapterMap.get(name);
    }

    public Map<String, AdapterBase> getAdapterMap() {
        // Returns the live map, so changes made through it change the registry.
        return this.adapterMap;
    }

    /**
     * The adapter that takes the billing messages 6602 and 6603.
     */
    public AdapterBase getMessageAdapter() {
        return this.adapterMap.get("skm_google_pay");
    }

    /**
     * Message 1000: starts every adapter registered so far on the current activity.
     */
    public void initAdapters() {
        this.startAdapters();
        // Set after starting, so isInitialized is still false while the adapters are starting.
        this.initialized = true;
    }

    /**
     * Message 6100: starts the adapters registered since initAdapters; from now on new ones start
     * when they register.
     */
    public void initDelayedAdapters() {
        this.startAdapters();
        this.delayedInitialized = true;
    }

    // Each adapter starts once (AdapterBase.initActivity); a copy is walked because a starting
    // adapter may register others.
    private void startAdapters() {
        Activity activity = this.getActivity();
        for (AdapterBase adapter : new ArrayList<>(this.adapterMap.values())) {
            adapter.initActivity(activity);
        }
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    public void setActivity(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public Activity getActivity() {
        return this.activityRef != null ? this.activityRef.get() : null;
    }
}
