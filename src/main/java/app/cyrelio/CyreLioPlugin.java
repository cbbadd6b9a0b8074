/*
 * Routes analytics requests from the app's event center to the AnalyticsTracker and TimerTracker
 * wrappers through one lazily created singleton adapter. getInstance registers the instance under
 * "skm_cyrelio" and enables the event center. Init then calls onInit, which subscribes to the
 * CyreLio track, reads the app id, server and channel from config, starts the SDK and installs a
 * super-properties provider. onEvent dispatches each incoming SKMEvent by action name to the
 * track, timer, user-property and super-property methods. Three JSON objects keep state across
 * calls: super properties read through the provider, user properties re-sent whole on each flush,
 * and set-once properties re-sent whole on each once-update.
 */
package app.cyrelio;

import android.os.Bundle;

import adapter.AbstractAdapter;

import analytics.AnalyticsInitializer;
import analytics.AnalyticsTracker;
import analytics.TimerTracker;

import callback.AdvertisingIdCallback;

import com.qualavik.event.SKMEvent;
import com.qualavik.model.SKMModelBase;
import com.qualavik.util.SKMBundle;
import com.qualavik.util.debug.SKMDebug;

import constant.EventKeys;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import model.ModelInfo;

import notification.EventListener;
import notification.EventTrack;

import org.json.JSONException;
import org.json.JSONObject;

import report.EventReporter;

import services.AppServices;

import util.AppInfo;
import util.StringUtil;

public class CyreLioPlugin extends AbstractAdapter implements EventListener {

    private static CyreLioPlugin instance;

    private String appId = "";

    /**
     * The provider set in registerSuperProperties returns this same object each time it is called,
     * so keys put after registration appear in what it returns.
     */
    private final JSONObject superProperties;

    /**
     * Keeps every key ever put, and flushUserProperties sends the whole object, so earlier keys
     * are sent again with each flush.
     */
    private final JSONObject userProperties;

    /**
     * Created lazily by the set-once methods and never cleared, so each once-update sends every
     * key gathered so far.
     */
    JSONObject userSetOnceProperties;

    public CyreLioPlugin(){
        superProperties = new JSONObject();
        userProperties = new JSONObject();
        logVersionName("skm_cyrelio", "com.qualavik.cyrelio.BuildConfig");
    }

    /**
     * getInstance runs first, so the plugin is registered and the event center is enabled before
     * onInit subscribes; null is passed because onInit does not read its callback.
     */
    public static void Init() {
        getInstance().onInit(null);
    }

    /**
     * Entries whose value is null are skipped, and the others are stored without flushing; one
     * flush then sends all user properties, old and new, in a single userSet. An exception stops
     * the loop and is logged, and later keys and the flush are then skipped.
     */
    private void setUserPropertiesFromBundle(Bundle bundle) {
        if (bundle != null) {
            try {
                Set<String> keySet = bundle.keySet();
                for (String key : keySet) {
                    Object obj = bundle.get(key);
                    if (obj != null) {
                        putUserProperty(key, obj, false);
                    }
                }
                flushUserProperties();
            } catch (Exception e) {
                SKMDebug.LogE("skm_cyrelio", e);
            }
        }
    }

    private void userSetJson(JSONObject json) {
        if (json != null) {
            try {
                SKMDebug.LogD("skm_cyrelio", "userSet:", SKMDebug.LogStr(json));
                AnalyticsTracker.userSet(json);
            } catch (Exception e) {
                SKMDebug.LogE("skm_cyrelio", e);
            }
        }
    }

    /**
     * The first call builds the plugin, adds it to the adapter list under "skm_cyrelio" and turns
     * the event center on; later calls return that same object.
     */
    public static CyreLioPlugin getInstance() {
        if (instance == null) {
            instance = new CyreLioPlugin();
            AppServices.adapters().addAdapters("skm_cyrelio", instance);
            AppServices.getEventCenter().setEnabled(true);
        }
        return instance;
    }

    /**
     * Callback for fetchCyreLioId in onInit; it stores the fetched id as the app-wide id through
     * AppInfo.
     */
    private void setCyreLioId(String id) {
        SKMDebug.LogD("skm_cyrelio", "cyreLioId=", id);
        AppInfo.setAppId(id);
    }

    private JSONObject getSuperProperties() {
        return superProperties;
    }

    @Override
    public void onEvent(SKMEvent event) {
        if (event == null) {
            return;
        }
        // Any exception is logged and the event is dropped: a null action (a String switch
        // throws), a payload of the wrong type (ClassCastException) or a null SKMBundle.
        try {
            String eventMethod = event.mEventAction;
            switch (eventMethod) {
                case "Track": {
                    trackEvent(event.getString(0));
                    break;
                }
                case "TrackNBundle": {
                    // Argument 0 is the event name and argument 1 must be an SKMBundle wrapper,
                    // which is unwrapped to an Android Bundle.
                    SKMBundle bundle = (SKMBundle) event.getObject(1);
                    trackBundle(event.getString(0), bundle.getBundle());
                    break;
                }
                case "TrackJson": {
                    JSONObject json = (JSONObject) event.getObject(1);
                    trackJson(event.getString(0), json);
                    break;
                }
                case "UserPropertiesNBundle":
                    setUserPropertiesFromBundle(((SKMBundle)event.getObject(0)).getBundle());
                    break;
                case "LogActionPublicEventJson":
                    this.putSuperPropertiesJson((JSONObject) event.getObject(0));
                    break;
                case "UserPropertiesJson":
                    userSetJson((JSONObject) event.getObject(0));
                    break;
                case "UserPropertiesOnceNBundle":
                    userSetOnceBundle((SKMBundle)event.getObject(0));
                    break;
                case "UserPropertiesOnceModelBase":
                    userSetOnceModel((SKMModelBase)event.getObject(0));
                    break;
                case "UserPropertiesOnceJson":
                    userSetOnceJson((JSONObject) event.getObject(0));
                    break;
                case "UserPropertiesAdd":
                    userAddBundle(((SKMBundle)event.getObject(0)).getBundle());
                    break;
                case "UserPropertiesAddJson":
                    userAddJson((JSONObject) event.getObject(0));
                    break;
                case "TrackTimerJson": {
                    // The no-argument getString() selects the timer action, argument 1 names the
                    // timer and argument 2 holds extras that only trackTimerEnd uses; an unknown
                    // action does nothing.
                    String action = event.getString();
                    String message = event.getString(1);
                    JSONObject extras = (JSONObject) event.getObject(2);
                    switch (action) {
                        case "trackTimerStart":
                            trackTimerStart(message);
                            break;
                        case "trackTimerEnd":
                            trackTimerEnd(message, extras);
                            break;
                        case "trackTimerPause":
                            trackTimerPause(message);
                            break;
                        case "trackTimerResume":
                            trackTimerResume(message);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                default: {
                    // Any action not matched above is handled as a plain Track, with argument 0 as
                    // the event name.
                    trackEvent(event.getString(0));
                    break;
                }
            }
        } catch (Exception e) {
            SKMDebug.LogE("skm_cyrelio", e);
        }
    }

    //region - public -

    public void trackBundle(String event, Bundle bundle) {
        // A null or empty bundle leaves json null, so trackJson sends a bare track: an empty
        // Bundle for "level_up" becomes track("level_up"). Otherwise every bundle value is copied
        // into the JSON object as returned by get.
        try {
            JSONObject json = null;
            //bundle数据不空，创建json
            if (bundle != null && !bundle.isEmpty()) {
                json = new JSONObject();
                Set<String> keySet = bundle.keySet();
                for (String key : keySet) {
                    json.put(key, bundle.get(key));
                }
            }
            trackJson(event, json);
        } catch (JSONException e){
            SKMDebug.LogE("skm_cyrelio", e);
        }
    }

    public void trackEvent(String event) {
        SKMDebug.LogD("skm_cyrelio", "track:", event);
        AnalyticsTracker.track(event);
    }

    public void trackTimerEnd(String event, JSONObject json) {
        TimerTracker.trackTimerEnd(event, json);
    }

    public void trackTimerPause(String event) {
        TimerTracker.trackTimerPause(event);
    }

    public void trackTimerResume(String event) {
        TimerTracker.trackTimerResume(event);
    }

    public void trackTimerStart(String event) {
        TimerTracker.trackTimerStart(event);
    }

    public void userAddBundle(Bundle bundle) {
        // A null bundle sends nothing, but an empty non-null bundle still sends an empty JSON
        // object to userAdd.
        JSONObject json = new JSONObject();
        if (bundle != null) {
            try {
                Set<String> keySet = bundle.keySet();
                for (String key : keySet) {
                    json.put(key, bundle.get(key));
                }
                userAddJson(json);
            } catch (Exception e) {
                SKMDebug.LogE("skm_cyrelio", e);
            }
        }
    }

    public void userAddJson(JSONObject json) {
        if (json != null) {
            try {
                SKMDebug.LogD("skm_cyrelio", "userAdd:", SKMDebug.LogStr(json));
                AnalyticsTracker.userAdd(json);
            } catch (Exception e) {
                SKMDebug.LogE("skm_cyrelio", e);
            }
        }
    }

    public void flushUserProperties() {
        this.userSetJson(this.userProperties);
    }

    /**
     * With flush false the value only waits in userProperties for a later flush; with true, every
     * stored property goes out at once. A key that is put twice keeps the latest value.
     */
    public void putUserProperty(String key, Object value, boolean flush) {
        try {
            this.userProperties.put(key, value);

            if(flush) {
                this.flushUserProperties();
            }
        } catch (Exception e) {
            SKMDebug.LogE("skm_cyrelio", e);
        }
    }

    public void userSetOnceModel(SKMModelBase model) {
        // Only ModelInfo models change anything. An empty name falls back to the MODEL_KEY
        // constant itself as the value, so the pair stored is MODEL_KEY to MODEL_KEY.
        try {
            if (userSetOnceProperties == null) {
                userSetOnceProperties = new JSONObject();
            }
            if (model instanceof ModelInfo) {
                String modelName = ((ModelInfo) model).name;
                if (modelName.isEmpty()){
                    modelName = EventKeys.MODEL_KEY;
                }
                userSetOnceProperties.put(EventKeys.MODEL_KEY, modelName);
                userSetOnceJson(userSetOnceProperties);
            }
        } catch (Exception e) {
            SKMDebug.LogE("skm_cyrelio", e);
        }
    }

    public void userSetOnceBundle(SKMBundle bundle) {
        // Bundle keys merge into the stored set-once object, replacing equal keys, and then the
        // whole accumulated object is sent. A null bundle still creates the object but sends
        // nothing.
        try {
            if (userSetOnceProperties == null) {
                userSetOnceProperties = new JSONObject();
            }
            if (bundle != null) {
                Set<String> keySet = bundle.getBundle().keySet();
                for (String key : keySet) {
                    Object obj = bundle.getBundle().get(key);
                    userSetOnceProperties.put(key, obj);
                }
                userSetOnceJson(userSetOnceProperties);
            }
        } catch (Exception e) {
            SKMDebug.LogE("skm_cyrelio", e);
        }
    }

    public void userSetOnceJson(JSONObject json) {
        if (json != null) {
            try {
                SKMDebug.LogD("skm_cyrelio", "userSetOnce:", SKMDebug.LogStr(json));
                AnalyticsTracker.userSetOnce(json);
            } catch (Exception e) {
                SKMDebug.LogE("skm_cyrelio", e);
            }
        }
    }
    //endregion

    @Override
    public void recordEvent(String eventName, String category, double eventValue, String sdkVersion, Object values) {
        try {
            // A values argument that is not a Map is replaced with null before reporting.
            EventReporter.report(eventName, category, eventValue, sdkVersion, (values instanceof Map) ? (Map) values : null);
        } catch (Exception e) {
            SKMDebug.LogE("skm_cyrelio", e);
        }
    }

    @Override
    public void trackJson(String event, JSONObject json) {
        // A null json selects the plain track call; otherwise the properties are sent together
        // with the event name.
        if (json == null) {
            SKMDebug.LogD("skm_cyrelio", "track:", event);
            AnalyticsTracker.track(event);
        } else {
            SKMDebug.LogD("skm_cyrelio", "track:", event, ", params:", SKMDebug.LogStr(json));
            AnalyticsTracker.trackWithProperties(event, json);
        }
    }

    protected void onInit(AdvertisingIdCallback cb) {
        // Subscribing comes first and stays in place even if a later step throws. If
        // lib_cyrelio_appid is empty, an error is logged, appId stays "" and initialisation
        // carries on.
        AppServices.getEventCenter().subscribe(EventTrack.CyreLio, this);
        try {
            String id = AppServices.config().getOtherString("lib_cyrelio_appid");
            if (!StringUtil.isEmpty(id)) {
                this.appId = id;
            } else {
                SKMDebug.LogE("skm_cyrelio", "cyrelio app id is null");
            }

            String sCountryConfig = AppServices.config().getOtherString("lib_cyrelio_country_config");
            // The country and server settings are JSON strings parsed with fastjson2; an empty
            // string gives a null object and skips that lookup.
            com.alibaba.fastjson2.JSONObject eCountryConfig = StringUtil.isEmpty(sCountryConfig) ? null : com.alibaba.fastjson2.JSON.parseObject(sCountryConfig);
            String sServer = AppServices.config().getOtherString("lib_cyrelio_server");
            com.alibaba.fastjson2.JSONObject eServer = StringUtil.isEmpty(sServer) ? null : com.alibaba.fastjson2.JSON.parseObject(sServer);
            String country = null;
            // server stays "" when there is no server config. Otherwise it is looked up under the
            // country, or under "Default" when country is null, and a missing key gives null.
            String server = "";
            if (null != eCountryConfig) {
                country = eCountryConfig.getString("");
            }
            if (null != eServer) {
                server = eServer.getString((country == null) ? "Default" : country);
            }
            String sChannel = AppServices.config().getOtherString("lib_cyrelio_channel");
            // A blank or missing channel defaults to "gp".
            String channel = StringUtil.isBlank(sChannel) ? "gp" : sChannel;
            // getActivity must already be set, or this call throws and the rest of init, including
            // the provider registration, is skipped. The logcat flag follows
            // SKMDebug.IsLogcatData().
            AnalyticsInitializer.initSdk(getActivity().getApplication(), appId, server, channel, SKMDebug.IsLogcatData(), 3, false);

            AnalyticsTracker.fetchCyreLioId(this::setCyreLioId);

            // Reached only when every earlier step succeeded, because any exception jumps to the
            // catch.
            registerSuperProperties();

        } catch (Exception e) {
            SKMDebug.LogE("skm_cyrelio", e);
        }
    }

    public void registerSuperProperties() {
        try {
            AnalyticsTracker.setSuperPropertiesProvider(() -> getSuperProperties());
        } catch (Exception e) {
            SKMDebug.LogE("skm_cyrelio", e);
        }
    }

    public void putSuperProperty(String key, Object obj) {
        try {
            // Overwrites an equal key, then logs the whole super-property object after each put.
            superProperties.put(key, obj);
            SKMDebug.LogD("skm_cyrelio", " L ", SKMDebug.LogStr(superProperties));
        } catch (Exception e) {
            SKMDebug.LogE("skm_cyrelio", e);
        }
    }

    public void putSuperPropertiesJson(JSONObject superProperties) {
        try {
            // The parameter hides the field of the same name. Each key goes through
            // putSuperProperty, so each one is logged separately, and a null argument throws
            // inside the try and is only logged.
            Iterator<String> it = superProperties.keys();
            while (it.hasNext()) {
                String key =it.next();
                putSuperProperty(key, superProperties.get(key));
            }
        } catch (Exception e) {
            SKMDebug.LogE("skm_cyrelio", e);
        }
    }
}
