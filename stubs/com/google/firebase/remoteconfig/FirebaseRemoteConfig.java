// Stand-in for Firebase Remote Config (not served): defaults from an XML resource, a server-side template
// that a test publishes, fetch-and-activate (a failure a test sets), values with their source, and live
// updates to the registered listeners when a template with changed keys is published.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;

    /** The project's template on the server side, as last published. */
    private static final Map<String, String> serverTemplate = new HashMap<>();
    private static int failingFetches;
    /** How many times the server was asked, failed fetches included (read by tests and runs). */
    public static int serverFetches;
    private static FirebaseRemoteConfig instance;

    private final FirebaseApp app;
    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> active = new HashMap<>();
    /** Fetched and not yet activated. */
    private Map<String, String> fetched;
    private long lastFetchMillis = -1;
    private long minimumFetchIntervalSeconds = ConfigFetchHandler.DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS;
    private final List<ConfigUpdateListener> updateListeners = new ArrayList<>();

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    /** The instance of the default app; throws while no default app is initialized. */
    public static FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        synchronized (FirebaseRemoteConfig.class) {
            if (instance == null || instance.app != app) {
                instance = new FirebaseRemoteConfig(app);
            }
            return instance;
        }
    }

    /** Test hook: publishes a new server template, which replaces the previous one. */
    public static void publish(Map<String, String> template) {
        FirebaseRemoteConfig config;
        synchronized (FirebaseRemoteConfig.class) {
            serverTemplate.clear();
            serverTemplate.putAll(template);
            config = instance;
        }
        // An instance of an earlier default app (an ended process under a test host) hears nothing.
        if (config != null && FirebaseApp.getApps(null).contains(config.app)) {
            config.onTemplatePublished();
        }
    }

    /** Test hook: the next count fetches fail as if the server could not be reached. */
    public static synchronized void failNextFetches(int count) {
        failingFetches = count;
    }

    private static synchronized Map<String, String> readServer() {
        serverFetches++;
        if (failingFetches > 0) {
            failingFetches--;
            return null;
        }
        return new HashMap<>(serverTemplate);
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        minimumFetchIntervalSeconds = settings.getMinimumFetchIntervalInSeconds();
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    /** Reads a defaults map: {@code <defaultsMap><entry><key/><value/></entry>...</defaultsMap>}. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        Map<String, String> parsed = new HashMap<>();
        XmlResourceParser parser = app.getApplicationContext().getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if (tag.equals("entry")) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("entry") && key != null) {
                        parsed.put(key, value != null ? value : "");
                    }
                    tag = null;
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                }
            }
        } catch (Exception e) {
            source.setException(e);
            return source.getTask();
        } finally {
            parser.close();
        }
        synchronized (this) {
            defaults.clear();
            defaults.putAll(parsed);
        }
        source.setResult(null);
        return source.getTask();
    }

    /**
     * Within the minimum fetch interval of the last fetch the server is not asked again. The result is
     * true when fetched values were activated.
     */
    public synchronized Task<Boolean> fetchAndActivate() {
        // The task is finished before it is returned, whereas the real fetch completes later on a
        // background thread.
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        long now = System.currentTimeMillis();
        if (lastFetchMillis < 0 || now - lastFetchMillis >= minimumFetchIntervalSeconds * 1000L) {
            Map<String, String> template = readServer();
            if (template == null) {
                // The real library reports an unreachable server with the subclass
                // FirebaseRemoteConfigClientException rather than this base type.
                source.setException(new FirebaseRemoteConfigException("Fetch failed: the server could not be reached."));
                return source.getTask();
            }
            fetched = template;
            lastFetchMillis = now;
        }
        source.setResult(activateFetched());
        return source.getTask();
    }

    public Task<Boolean> activate() {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        source.setResult(activateFetched());
        return source.getTask();
    }

    private synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    /**
     * The real method opens a live connection to the backend and returns a registration for
     * removing the listener; here nothing is returned, no listener can be removed, and updates
     * come only from publish.
     */
    public synchronized void addOnConfigUpdateListener(ConfigUpdateListener listener) {
        updateListeners.add(listener);
    }

    /** The listeners hear the keys whose published value differs from the active one. */
    private void onTemplatePublished() {
        Set<String> changed = new HashSet<>();
        List<ConfigUpdateListener> listeners;
        synchronized (this) {
            if (updateListeners.isEmpty()) {
                return;
            }
            Map<String, String> latest;
            synchronized (FirebaseRemoteConfig.class) {
                latest = new HashMap<>(serverTemplate);
            }
            Set<String> keys = new HashSet<>(latest.keySet());
            keys.addAll(active.keySet());
            for (String key : keys) {
                if (!Objects.equals(latest.get(key), active.get(key))) {
                    changed.add(key);
                }
            }
            if (changed.isEmpty()) {
                return;
            }
            fetched = latest;
            lastFetchMillis = System.currentTimeMillis();
            listeners = new ArrayList<>(updateListeners);
        }
        ConfigUpdate update = new ConfigUpdate(changed);
        // Nothing here ever calls onError, which the real live connection uses for stream
        // failures.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (ConfigUpdateListener listener : listeners) {
                listener.onUpdate(update);
            }
        });
    }

    /** Every key with a remote or default value. */
    public synchronized Map<String, FirebaseRemoteConfigValue> getAll() {
        Set<String> keys = new HashSet<>(active.keySet());
        keys.addAll(defaults.keySet());
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        for (String key : keys) {
            all.put(key, active.containsKey(key)
                    ? new Value(active.get(key), VALUE_SOURCE_REMOTE)
                    : new Value(defaults.get(key), VALUE_SOURCE_DEFAULT));
        }
        return all;
    }

    public synchronized String getString(String key) {
        if (active.containsKey(key)) {
            return active.get(key);
        }
        return defaults.containsKey(key) ? defaults.get(key) : "";
    }

    /** The active value, else the default, else 0; a value that is not a number is skipped. */
    public synchronized long getLong(String key) {
        for (Map<String, String> values : List.of(active, defaults)) {
            try {
                if (values.containsKey(key)) {
                    return Long.parseLong(values.get(key).trim());
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return 0L;
    }

    public synchronized double getDouble(String key) {
        for (Map<String, String> values : List.of(active, defaults)) {
            try {
                if (values.containsKey(key)) {
                    return Double.parseDouble(values.get(key).trim());
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return 0.0;
    }

    private static final class Value implements FirebaseRemoteConfigValue {
        private final String value;
        private final int source;

        Value(String value, int source) {
            this.value = value;
            this.source = source;
        }

        @Override
        public String asString() {
            return value;
        }

        @Override
        public int getSource() {
            return source;
        }
    }
}
