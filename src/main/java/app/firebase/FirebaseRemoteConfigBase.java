/*
 * Wraps Firebase Remote Config: initRemoteConfig configures and fetches, onFetchComplete retries
 * failed fetches and then applies values, and a real-time update listener reapplies only the
 * changed keys. applyConfigValues sends each key to an app service or event post, or collects it
 * into a list for the shared static dataSink, and after a full load starts the app update flow.
 * The getters return fixed fallbacks while no remote config instance exists, so callers work even
 * when remote config was never started.
 */
package app.firebase;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.google.firebase.remoteconfig.ConfigUpdate;
import com.google.firebase.remoteconfig.ConfigUpdateListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.qualavik.model.SKMFBCData;
import com.qualavik.model.SKMList;
import com.qualavik.util.debug.SKMDebug;

import java.util.Map;
import java.util.Set;

import callback.ConfigDataCallback;

import constant.EventKeys;

import core.CoreAdapter;

import notification.EventTrack;

import services.AppServices;

import util.AppInfo;
import util.StringUtil;

public abstract class FirebaseRemoteConfigBase extends CoreAdapter {
    private int fetchRetryCount = 0;
    private FirebaseRemoteConfig remoteConfig = null;
    /** The instance that has the update listener. */
    private FirebaseRemoteConfig updateListenerOwner;

    /**
     * Static, so every subclass instance shares it; applyConfigValues does nothing while it is
     * null.
     */
    protected static ConfigDataCallback dataSink;
    /**
     * Seconds; read by initRemoteConfig when building the fetch settings.
     */
    protected int fetchTimeout = 60;

    private static void handleInstallationToken(Task<InstallationTokenResult> task) {
        if (task.isSuccessful() && task.getResult() != null) {
            SKMDebug.LogD("skm_firebase", "FirebaseRemoteConfig Installation auth token: ",
                    task.getResult().getToken());
        } else {
            SKMDebug.LogD( "skm_firebase", "FirebaseRemoteConfig Unable to get Installation auth token");
        }
    }

    /**
     * Success and final failure both apply the current values, so the sink hears back even when no
     * fetch succeeds.
     */
    private void onFetchComplete(Task<Boolean> task) {
        if (task.isSuccessful()) {
            SKMDebug.LogD("skm_firebase", "FirebaseRemoteConfig Config params updated: ",
                    SKMDebug.LogStr(task.getResult()));
            applyConfigValues(null);
        } else {
            // Trace: failures 1 to 3 raise the count to 1..3 and fetch again; the 4th failure
            // makes it 4 and applies values, so up to four fetches are tried.
            if (++fetchRetryCount <= 3) {
                fetchConfig();
                SKMDebug.LogD("skm_firebase", "FirebaseRemoteConfig Config params updated: Fetch failed reconnect times ",
                        SKMDebug.LogStr(fetchRetryCount));
            } else {
                SKMDebug.LogD("skm_firebase", "FirebaseRemoteConfig Config params updated: Fetch failed");
                applyConfigValues(null);
            }
        }
    }

    /**
     * configKeys null means a full load after a fetch; non-null means a real-time update. Full
     * loads also feed ad objects and IAP config and trigger the update flow, while updates only
     * re-dispatch the changed keys. When the list flag resource is false, the sink receives null
     * instead of a list.
     */
    private void applyConfigValues(Set<String> configKeys) {
        boolean keysUpdated = configKeys != null;
        if (dataSink != null) {
            SKMList dataList = null;
            if (AppInfo.getBooleanRes(AdResourceIds.configListFlag)) {
                dataList = new SKMList();
                Map<String, FirebaseRemoteConfigValue> config = remoteConfig.getAll();
                // A key with no value is still dispatched, with an empty string and source 0.
                for (String key: configKeys != null ? configKeys : config.keySet()) {
                    FirebaseRemoteConfigValue value = config.get(key);
                    String valueString = "";
                    int valueSource = 0;
                    if (value != null) {
                        valueString = value.asString();
                        valueSource = value.getSource();
                        SKMDebug.LogToast( "skm_firebase", "FirebaseRemoteConfig key:",
                                key, "=", valueString,
                                ",source=", SKMDebug.LogSource(valueSource));
                    } else {
                        SKMDebug.LogToast( "skm_firebase", "FirebaseRemoteConfig key:", key);
                    }

                    // Suffix keys are matched before exact keys, so a key ending in either suffix
                    // never reaches the later branches.
                    if (key.endsWith(EventKeys.AD_OBJECT_SUFFIX)) {
                        if (!keysUpdated) {
                            AppServices.ads().AddAdObject(valueString);
                        }
                    } else if (key.endsWith(EventKeys.IAP_CONFIG_SUFFIX)) {
                        if (!keysUpdated) {
                            AppServices.iapTools().parseConfig(valueString);
                        }
                    } else if (key.equals(EventKeys.IGNORED_KEY)) {
                        // ignored
                    } else if (key.equals(EventKeys.IGNORED_KEY_ALT)) {
                        // ignored
                    } else if (key.equals(EventKeys.SPLASH_CONFIG_KEY)) {
                        AppServices.getEventCenter().postEventData( EventTrack.StarFavorSplash, "customize", valueString);
                    } else if (key.equals(EventKeys.APP_LUCK_CONFIG_KEY)) {
                        AppServices.getEventCenter().postEventData(EventTrack.AppLuck, "customize", valueString);
                    } else if (key.equals(EventKeys.MEDIATION_CONFIG_KEY)) {
                        AppServices.ads().paraAdMediatedPlatformData(valueString);
                    } else if (key.equals(EventKeys.ADMOB_CONFIG_KEY)) {
                        AppServices.getEventCenter().postEventData2( EventTrack.AdmobMgr, "remoteConfig", EventKeys.ADMOB_CONFIG_KEY, valueString);
                    } else if (key.equals(EventKeys.MORE_PAY_CONFIG_KEY)) {
                        AppServices.getEventCenter().postEventData2( EventTrack.MorePayMgr, "remoteConfig", EventKeys.MORE_PAY_CONFIG_KEY, valueString);
                    } else if (key.equals(EventKeys.MAX_CONFIG_KEY)) {
                        AppServices.getEventCenter().postEventData2( EventTrack.MaxMgr, "remoteConfig", EventKeys.MAX_CONFIG_KEY, valueString);
                    }else {
                        // Any key not routed above is collected for the sink; without a value only
                        // the key is set.
                        SKMFBCData data = new SKMFBCData();
                        data.mKey = key;
                        if (value != null) {
                            data.mSource = valueSource;
                            data.mDataType = StringUtil.getDataType(key);
                            data.mValue = valueString;
                        }
                        dataList.addData(data);
                    }
                }
            }
            dataSink.onConfigData(dataList);
            if (!keysUpdated) {
                // Update mode 3 starts the updater directly; any other value posts an appUpdate
                // event instead.
                if (CoreAdapter.getConfigLong(EventKeys.APP_UPDATE_MODE_KEY) == 3L) {
                    AppServices.appUpdater().startUpdate();
                } else {
                    AppServices.getEventCenter().postEvent( EventTrack.GooglePlayCore, "appUpdate");
                }
            }
        }
    }

    /**
     * Forces a token refresh and only logs the result.
     */
    public void requestInstallationToken() {
        FirebaseInstallations.getInstance()
                .getToken(true)
                .addOnCompleteListener(task -> handleInstallationToken(task));
    }

    /**
     * No-op without both a config instance and an activity. The completion callback is tied to the
     * activity, so it is dropped if that activity stops first.
     */
    protected void fetchConfig() {
        if (remoteConfig != null && getActivity() != null) {
            remoteConfig
                    .fetchAndActivate()
                    .addOnCompleteListener(getActivity(), task -> onFetchComplete(task));
            // The update listener is added once: retries and later starts only fetch again.
            if (updateListenerOwner == remoteConfig) {
                return;
            }
            updateListenerOwner = remoteConfig;
            remoteConfig.addOnConfigUpdateListener(new ConfigUpdateListener() {
                @Override
                public void onUpdate(ConfigUpdate configUpdate) {
                    SKMDebug.LogD( "skm_firebase", "Updated keys: ",
                            SKMDebug.LogStr(configUpdate.getUpdatedKeys()));
                    // The changed keys are applied once activate completes, whether or not
                    // activation succeeded.
                    remoteConfig.activate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            applyConfigValues(configUpdate.getUpdatedKeys());
                        }
                    });
                }

                @Override
                public void onError(FirebaseRemoteConfigException error) {
                    SKMDebug.LogD( "skm_firebase", "Updated onError: ",
                            error.toString());
                }
            });
        }
    }

    /**
     * Settings and defaults are requested asynchronously, ahead of the fetch. Debug builds lower
     * the minimum fetch interval to 10 seconds. Any exception is only logged.
     */
    protected void initRemoteConfig(int defaultsResId) {
        try {
            boolean useToken = AppInfo.getBooleanRes(AdResourceIds.installationTokenFlag);
            remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
            if (SKMDebug.IsDebug()) {
                configSettings.setMinimumFetchIntervalInSeconds(10);
            }
            configSettings.setFetchTimeoutInSeconds(fetchTimeout);
            remoteConfig.setConfigSettingsAsync(configSettings.build());
            remoteConfig.setDefaultsAsync(defaultsResId);
            fetchConfig();
            if (useToken)
                requestInstallationToken();
        } catch (Exception ex) {
            SKMDebug.LogE( "skm_firebase", ex);
        }
    }

    /**
     * Returns 0 until remote config is initialized.
     */
    @Override
    public double getDouble(String key) {
        double ret = 0;
        if (remoteConfig != null) {
            ret = remoteConfig.getDouble(key);
        }
        return ret;
    }

    /**
     * Returns an empty string until remote config is initialized.
     */
    @Override
    public String getString(String key) {
        String ret = "";
        if (remoteConfig != null) {
            ret = remoteConfig.getString(key);
        }
        return ret;
    }

    /**
     * Before remote config exists, InterstitialCd gives 300, BackToMainAd gives 1 and other keys
     * give defCd; afterwards defCd is ignored and the remote or default value is returned.
     */
    @Override
    public long getLong(String key, long defCd) {
        long ret = defCd;
        if (remoteConfig != null) {
            ret = remoteConfig.getLong(key);
        } else {
            if (key.equals("InterstitialCd")) {
                ret = 300;
            } else if (key.equals("BackToMainAd")) {
                ret = 1;
            }
        }
        return ret;
    }
}
