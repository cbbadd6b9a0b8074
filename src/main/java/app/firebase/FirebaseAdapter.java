/*
 * Bridges app events to Firebase Analytics and adds a lazily created, self-registering singleton
 * on top of the remote-config base. start() goes to setup(), which subscribes to FirebaseEvent
 * posts, stores the config callback, sets the fetch timeout, configures analytics and optionally
 * starts remote config. Event-center posts arrive in onEvent and are routed to the same logging,
 * user-property and ad-revenue paths that direct callers use, and every logged event passes
 * through logEventInternal. Analytics calls are skipped while analytics is null, that is before
 * setup() has run.
 */
package app.firebase;

import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.qualavik.ad.data.SKMAdInfo;
import com.qualavik.event.SKMEvent;
import com.qualavik.util.SKMBundle;
import com.qualavik.util.debug.SKMDebug;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import com.qualavik.adapter.AdapterBase;

import callback.ConfigDataCallback;

import constant.EventKeys;

import notification.EventTrack;
import notification.ResultEventListener;

import services.AppServices;

import util.AppInfo;
import util.EventLogger;
import util.StringUtil;

public class FirebaseAdapter
        extends FirebaseRemoteConfigBase
        implements ResultEventListener {

    private static FirebaseAdapter instance;

    /**
     * setup() hands getActivity() to Firebase, so call this once an activity is available.
     */
    public static void start(
            int defaultsResId,
            ConfigDataCallback sink) {
        FirebaseAdapter.getInstance().setup(defaultsResId, sink);
    }

    /**
     * Creates the instance on first use and registers it under "skm_firebase" in that same step,
     * so registration happens with creation; later calls return the stored instance.
     */
    public static FirebaseAdapter getInstance() {
        if (instance == null) {
            instance = new FirebaseAdapter();
            AppServices.adapters().addAdapters("skm_firebase",
                    instance);
        }
        return instance;
    }

    /**
     * Null until setup() runs; every analytics call below checks it first.
     */
    private FirebaseAnalytics analytics;

    public FirebaseAdapter() {
        logVersionName("skm_firebase", "com.qualavik.firebase.core.BuildConfig");
    }

    /**
     * Initializes the default FirebaseApp only when none exists yet, so a repeated setup does not
     * initialize it twice.
     */
    private void initFirebaseApp() {
        if (FirebaseApp.getApps(getActivity()).isEmpty()) {
            FirebaseApp.initializeApp(getActivity());
        }
    }

    /**
     * Order matters: fetchTimeout must be set before initRemoteConfig, which copies it into the
     * fetch settings, and initialized is set only after analytics and remote config are
     * configured.
     */
    protected void setup(int defaultsResId, ConfigDataCallback sink) {
        AppServices.getEventCenter().subscribe(EventTrack.FirebaseEvent,this);
        dataSink    = sink;
        // Runs off the calling thread, so Firebase app initialization may finish after the
        // analytics and remote config calls below.
        AppServices.getExecutor().execute(() -> initFirebaseApp());

        fetchTimeout = AppServices.config().getOtherInteger("lib_firebase_timeout");
        // A value of 0 falls back to 60 seconds, the same as the field's initial value; e.g. a
        // configured 30 is used as is.
        if (fetchTimeout == 0) {
            fetchTimeout = 60;
        }
        analytics = FirebaseAnalytics.getInstance(getActivity());
        analytics.setUserProperty("Channel", AppInfo.getChannel());
        analytics.setAnalyticsCollectionEnabled(true);
        analytics.setUserProperty("allow_personalized_ads", "true");
        // defaultsResId 0 skips remote config entirely, so lookups keep returning the base-class
        // fallbacks.
        if (defaultsResId != 0) {
            initRemoteConfig(defaultsResId);
        }
        
        initialized = true;
        
        // Logs any CMP popup results already stored, now that analytics is ready.
        reportCmpEvents();
    }

    /**
     * Single path for every event this class logs: optionally dumps name and params to logcat,
     * then forwards to Firebase Analytics when it exists; a null bundle logs the event without
     * params.
     */
    private void logEventInternal(String eventName, Bundle bundle) {
        if (SKMDebug.IsLogcatData()) {
            if (bundle != null)
                SKMDebug.LogD( "skm_firebase", "logEvent 1 eventName=",
                        eventName, "; params=", SKMDebug.LogStr(bundle));
            else
                SKMDebug.LogD( "skm_firebase", "logEvent 2 eventName=",
                        eventName);
        }
        if (analytics != null) {
            analytics.logEvent(eventName, bundle);
        }
    }

    public void logEvent(String eventName, Bundle bundle) {
        logEventInternal(eventName, bundle);
    }

    @Override
    public void logSimpleEvent(String eventName) {
        logEventInternal(eventName, null);
    }

    @Override
    public void logBundleEvent(String eventName, SKMBundle skmBundle) {
        logEventInternal(eventName, skmBundle.toBundle());
    }

    @Override
    public Object onEventForResult(SKMEvent event) {
        return null;
    }

    @Override
    public void onEvent(SKMEvent event) {
        // Payload positions depend on the action: UserProperty reads key and value at 0 and 1,
        // LogEvent_NFBundle a name at 0 and an optional bundle at 1, LogEvent_AdInfo an ad info at
        // 0, UserPropertiesNBundle a bundle at 0. Unknown actions are ignored.
        if (event != null) {
            String eventCmd = event.mEventAction;
            switch (eventCmd) {
                case "UserProperty": {
                    setUserProperty(event.getString(0), event.getString(1));
                }
                break;
                case "LogEvent_NFBundle": {
                    String eventName = event.getString(0);
                    SKMBundle bundle = (SKMBundle)event.getObject(1);
                    // A missing bundle logs the event with no params.
                    logEvent(eventName, bundle != null ? bundle.toBundle() : null);
                }
                break;
                case "LogEvent_AdInfo": {
                    SKMAdInfo info = (SKMAdInfo) event.getObject(0);
                    logAdRevenue(info);
                }
                break;
                case "UserPropertiesNBundle": {
                    SKMBundle bundle = (SKMBundle)event.getObject(0);
                    setUserProperties(bundle.getBundle());
                }
                break;
            }
        }
    }

    @Override
    public void setUserProperty(String key, String value) {
        if (analytics != null) {
            analytics.setUserProperty(key, value);
        }
    }

    @Override
    public void logAdRevenue(SKMAdInfo info) {
        // One bundle is reused for both the impression and the revenue event; value and currency
        // are always set, the other fields only when non-empty.
        Bundle bundle = new Bundle();
        double totalRev = info.mRevenue;
        bundle.putDouble("value", totalRev); // Do not Modify
        bundle.putString("currency", "USD"); // Do not Modify
        bundle.putString("ad_platform", info.mAdPlatform);
        if (!StringUtil.isEmpty(info.adSourceName))
            bundle.putString("ad_source", info.adSourceName);
        if (!StringUtil.isEmpty(info.mNetWorkId))
            bundle.putString("adNetwork", info.mNetWorkId);
        if (!StringUtil.isEmpty(info.mFormat))
            bundle.putString("ad_format", info.mFormat);
        if (!StringUtil.isEmpty(info.adUnitId))
            bundle.putString("ad_unit_name", info.adUnitId);

        // Non-admob impressions get an explicit ad_impression event; admob ones skip it here.
        if (!info.mAdPlatform.equals("admob")) {
            logEventInternal("ad_impression", bundle);
        }
        logEventInternal(EventKeys.AD_REVENUE_EVENT, bundle);

        // Without active IAP tooling, revenue is accumulated in stored state and reported once the
        // running total reaches 0.01: e.g. a stored 0.004 plus 0.003 gives 0.007, which is saved;
        // a following 0.005 makes 0.012, which is logged and the store reset to 0. With IAP
        // tooling active, each revenue goes to the tracker instead.
        if (!AppServices.iapTools().isActive()) {
            // Narrowed to float because the running total is stored as a float.
            float totalMod = (float) (EventLogger.getFloat(EventKeys.TOTAL_REVENUE_KEY) + totalRev);
            if (totalMod >= 0.01) {
                Bundle bundle2 = new Bundle();
                bundle2.putDouble("value", totalMod);
                bundle2.putString("currency", "USD");
                logEventInternal(EventKeys.TOTAL_REVENUE_EVENT, bundle2);
                EventLogger.putFloat(EventKeys.TOTAL_REVENUE_KEY, 0.0f);
            } else {
                EventLogger.putFloat(EventKeys.TOTAL_REVENUE_KEY, totalMod);
            }
        } else {
            AppServices.tracker().trackValue(EventKeys.AD_REVENUE_TRACK_KEY, totalRev);
        }
    }

    /**
     * Copies each non-null bundle value as its string form; an exception ends the loop and is only
     * logged, so it does not reach the event caller.
     */
    private void setUserProperties(Bundle bundle) {
        try {
            if (bundle != null && analytics != null) {
                Set<String> keys = bundle.keySet();
                for (String key : keys) {
                    Object value = bundle.get(key);
                    if (value != null) {
                        analytics.setUserProperty(key, value.toString());
                    }
                }
            }
        }
        catch (Exception ex) {
            SKMDebug.LogE( "skm_cyrelio", ex);
        }
    }

    /**
     * Reads the stored TCF purpose-consent string, one '0' or '1' character per purpose starting
     * at purpose 1, and maps positions to Firebase consent types; a missing or empty string leaves
     * Firebase consent unchanged.
     */
    @Override
    public void updateConsent() {
        if (analytics != null) {
            String tcfCode = EventLogger.getDefaultString("IABTCF_PurposeConsents");
            SKMDebug.LogD( "skm_firebase", "purposeConsents=", tcfCode);
            if (!StringUtil.isEmpty(tcfCode)) {
                // Length checks guard each higher position: e.g. "1111" grants ad storage and ad
                // personalization (positions 2 and 3) but denies ad user data and analytics
                // storage, which need position 6 and positions 8 to 9.
                boolean adStorage = tcfCode.charAt(0) == '1';
                boolean adUserData = tcfCode.length() > 6 && tcfCode.charAt(0) == '1' && tcfCode.charAt(6) == '1' ;
                boolean adPersonalization = tcfCode.length() > 3 &&
                        tcfCode.charAt(2) == '1' && tcfCode.charAt(3) == '1';
                boolean analyticsStorage = tcfCode.length() > 9 && tcfCode.charAt(6) == '1' &&
                        tcfCode.charAt(8) == '1' && tcfCode.charAt(9) == '1';
                SKMDebug.LogD( "skm_firebase", "adStorage=", SKMDebug.LogStr(adStorage), "，adUserData=",
                        SKMDebug.LogStr(adUserData), ",adPersonalization=", SKMDebug.LogStr(adPersonalization),
                        ",analyticsStorage=", SKMDebug.LogStr(analyticsStorage));
                // All four consent types are set on each call, so a denial replaces an earlier
                // grant.
                Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> storageMap =
                        new EnumMap<>(FirebaseAnalytics.ConsentType.class);
                storageMap.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE,
                        analyticsStorage ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
                storageMap.put(FirebaseAnalytics.ConsentType.AD_STORAGE,
                        adStorage ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
                storageMap.put(FirebaseAnalytics.ConsentType.AD_USER_DATA,
                        adUserData ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
                storageMap.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION,
                        adPersonalization ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
                analytics.setConsent(storageMap);
            }
        }
    }

    @Override
    public void reportCmpEvents() {
        AdapterBase cmpAdapter = AppServices.adapters().getAdapter("skm_google_cmp");
        if (cmpAdapter != null) {
            String cmpPopSource = EventLogger.getString("cmp_pop_source");
            String cmpPopStatus = EventLogger.getString("cmp_pop_status");
            String cmpPopShow = EventLogger.getString("cmp_pop_show");
            if (!StringUtil.isEmpty(cmpPopShow)) {
                Bundle bundle = new Bundle();
                bundle.putString("result", cmpPopShow);
                bundle.putString("source", cmpPopSource);
                logEventInternal("cmp_pop_show", bundle);
                EventLogger.putString("cmp_pop_show", "");
            }
            if (!StringUtil.isEmpty(cmpPopStatus)) {
                Bundle bundle = new Bundle();
                bundle.putString("action", cmpPopStatus);
                bundle.putString("source", cmpPopSource);
                logEventInternal("cmp_pop_status", bundle);
                EventLogger.putString("cmp_pop_status", "");
            }
        }
    }
}
