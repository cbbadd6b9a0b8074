// Stand-in for the CyreLio analytics SDK's tracker (not to be had): keeps every event and user update it is
// sent, adding the super properties the provider answers at send time, and makes the id fetchCyreLioId answers.
package analytics;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public final class AnalyticsTracker {

    public interface IdCallback {
        void onId(String id);
    }

    public interface SuperPropertiesProvider {
        JSONObject getSuperProperties();
    }

    /** One tracked event: its name and its properties (super properties included). */
    public static final class Event {
        public final String name;
        public final JSONObject properties;

        Event(String name, JSONObject properties) {
            this.name = name;
            this.properties = properties;
        }
    }

    public static final List<Event> events = new ArrayList<>();
    /** Snapshots of what each user call was sent. */
    public static final List<JSONObject> userSets = new ArrayList<>();
    public static final List<JSONObject> userSetOnces = new ArrayList<>();
    public static final List<JSONObject> userAdds = new ArrayList<>();
    private static SuperPropertiesProvider superPropertiesProvider;
    private static String distinctId;

    private AnalyticsTracker() {
    }

    static void newDistinctId() {
        distinctId = "cl-" + UUID.randomUUID();
    }

    public static void track(String event) {
        trackWithProperties(event, null);
    }

    public static void trackWithProperties(String event, JSONObject properties) {
        JSONObject all = new JSONObject();
        if (superPropertiesProvider != null) {
            merge(all, superPropertiesProvider.getSuperProperties());
        }
        merge(all, properties);
        events.add(new Event(event, all));
        Log.i("CyreLioSDK", "track " + event + " " + all);
    }

    public static void userSet(JSONObject properties) {
        userSets.add(copy(properties));
        Log.i("CyreLioSDK", "user_set " + properties);
    }

    public static void userSetOnce(JSONObject properties) {
        userSetOnces.add(copy(properties));
        Log.i("CyreLioSDK", "user_setOnce " + properties);
    }

    public static void userAdd(JSONObject properties) {
        userAdds.add(copy(properties));
        Log.i("CyreLioSDK", "user_add " + properties);
    }

    public static void setSuperPropertiesProvider(SuperPropertiesProvider provider) {
        superPropertiesProvider = provider;
    }

    /** Answers on the main thread with the id made at init (null before initSdk). */
    public static void fetchCyreLioId(IdCallback callback) {
        String id = distinctId;
        new Handler(Looper.getMainLooper()).post(() -> callback.onId(id));
    }

    public static void clear() {
        events.clear();
        userSets.clear();
        userSetOnces.clear();
        userAdds.clear();
        superPropertiesProvider = null;
        distinctId = null;
    }

    static JSONObject copy(JSONObject src) {
        JSONObject dst = new JSONObject();
        merge(dst, src);
        return dst;
    }

    private static void merge(JSONObject dst, JSONObject src) {
        if (src == null) {
            return;
        }
        try {
            Iterator<String> keys = src.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                dst.put(key, src.get(key));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
