/*
 * Base delegate that wraps a real Activity, held by weak reference, and forwards Android lifecycle
 * callbacks to every adapter registered in AppServices.adapters(). Pause, resume and stop record a
 * LifecycleState, and pause and resume also pause or resume the shared session. Destroy calls each
 * adapter's onDestroy and then empties the shared adapter map. Activity results and new intents go
 * only to specific adapter keys. Subclasses fill in the empty hooks onAdDelay, handleIntent and
 * setSplashVisible.
 */
package app.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import callback.MessageHandler;
import callback.PageCallback;

import com.qualavik.adapter.ActivityAdapter;
import com.qualavik.adapter.AdapterBase;
import com.qualavik.util.debug.SKMDebug;

import constant.LifecycleState;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

import launcher.IntentLauncher;

import notification.EventTrack;

import googlepay.BasePayAdapter;

import services.AppServices;

public abstract class BaseActivity extends ActivityAdapter {
    /**
     * Weak, so this object does not keep the Activity alive; getActivity returns null before
     * setActivity is called or once the Activity has been collected.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Used only by launchIntent when isMultiple is true; while it is null, those launches are
     * dropped without any error.
     */
    private IntentLauncher intentLauncher;
    protected Application application;
    protected MessageHandler messageHandler;
    protected PageCallback pageCallback;
    /**
     * Drawable shown in the splash image; SplashAdActivity treats 0 as "none set".
     */
    protected int placeholderResId;
    /**
     * Set once the placeholder has been applied, so SplashAdActivity does not apply it again.
     */
    protected boolean imageShown;
    /**
     * Gates both showSplashAd and showInterstitial in SplashAdActivity.
     */
    protected boolean splashEnabled = true;
    /**
     * True while an external URL is being opened; onResume clears it, and until then showSplashAd
     * shows no splash ad.
     */
    protected boolean pageOpening = false;
    /**
     * Set by LaunchActivity.initLaunch only when an interstitial place id is configured;
     * showInterstitial requires it.
     */
    protected boolean interstitialReady = false;
    protected LifecycleState lifecycleState;
    private boolean initialized;

    public BaseActivity() {
        this.lifecycleState = LifecycleState.Resume;
        this.initialized = false;
    }

    /**
     * No-op here; SplashAdActivity uses it to hide the splash image after the given delay when an
     * ad could not be shown.
     */
    public void onAdDelay(long delay) {
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    public Activity getActivity() {
        return this.activityRef != null ? this.activityRef.get() : null;
    }

    public Application getApplication() {
        return this.application;
    }

    public void setActivity(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public void startActivity(Intent intent) {
        this.launchIntent(intent, false);
    }

    /**
     * The direct path needs setActivity to have been called and the Activity still to be
     * reachable, because getActivity() is dereferenced without a check.
     */
    public void launchIntent(Intent intent, boolean isMultiple) {
        if (isMultiple) {
            if (this.intentLauncher != null) {
                this.intentLauncher.launch(intent);
            }
        } else {
            this.getActivity().startActivity(intent);
        }

    }

    public void setIntentLauncher(IntentLauncher intentLauncher) {
        this.intentLauncher = intentLauncher;
    }

    public void setApplication(Application app) {
        this.application = app;
    }

    public void setInitialized(boolean ready) {
        this.initialized = ready;
    }

    /**
     * Turns debug logging on only when logcat logging is enabled, and logs the common library's
     * version name in that case.
     */
    public void initLogging() {
        if (SKMDebug.IsLogcat()) {
            SKMDebug.SetDebug(true);
            logVersionName("skm_common", "com.qualavik.common.lib.BuildConfig");
        } else {
            SKMDebug.SetDebug(false);
        }

    }

    public void handleIntent(Intent intent, int startMode) {
    }

    public void setSplashVisible(boolean visible) {
    }

    /**
     * For request code 99007, both the play-core and play-games adapters receive the result; every
     * other code reaches only play-games.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SKMDebug.LogD("skm_common", "OnActivityResult requestCode:", SKMDebug.LogStr(requestCode), ";resultCode:", SKMDebug.LogStr(resultCode));
        if (requestCode == 99007) {
            AdapterBase adapter = AppServices.adapters().getAdapter("skm_google_play_core");
            if (adapter != null) {
                adapter.onActivityResult(requestCode, resultCode, data);
            }
        }

        AdapterBase adapter = AppServices.adapters().getAdapter("skm_google_play_games");
        if (adapter != null) {
            adapter.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Failures are logged rather than rethrown. An adapter that throws ends the loop, so the
     * adapters after it are not destroyed, but the map is still cleared below.
     */
    public void onDestroy() {
        try {
            SKMDebug.LogD("app onDestroy");

            try {
                Iterator<Map.Entry<String, AdapterBase>> iterator = AppServices.adapters().getAdapterMap().entrySet().iterator();

                while(iterator.hasNext()) {
                    Map.Entry<String, AdapterBase> entry = iterator.next();
                    SKMDebug.LogD("skm_common", "app onDestroy ", entry.getKey());
                    AdapterBase adapter = entry.getValue();
                    adapter.onDestroy();
                }
            } catch (Exception e) {
                SKMDebug.LogE("skm_common", new Exception("activity onDestroy " + e.getMessage()));
            }

            // After this, the lifecycle loops find no adapters until some are registered again.
            AppServices.adapters().getAdapterMap().clear();
            AppServices.getEventCenter().postEventData(EventTrack.SKMFBCrashlytics, "LogNormal", "activity service onDestroy");
        } catch (Exception e) {
            SKMDebug.LogE("skm_common", e);
        }

    }

    /**
     * Fixed order: fcm, then the two pay adapters, then handleIntent with startMode 1. Those keys
     * must hold BasePayAdapter instances.
     */
    public void onNewIntent(Intent intent) {
        AdapterBase fcmAdapter = AppServices.adapters().getAdapter("skm_fcm");
        if (fcmAdapter != null) {
            fcmAdapter.onNewIntent(intent);
        }

        BasePayAdapter ruStorePayAdapter = AppServices.adapters().getAdapter("skm_ru_store_pay");
        if (ruStorePayAdapter != null) {
            ruStorePayAdapter.onNewIntent(intent);
        }
        BasePayAdapter xsollaPayAdapter = AppServices.adapters().getAdapter("skm_xsolla_pay");
        if (xsollaPayAdapter != null) {
            xsollaPayAdapter.onNewIntent(intent);
        }
        // startMode 1 is the same value initLaunch passes for the launch intent.
        this.handleIntent(intent, 1);
    }

    /**
     * The state and session change before the adapters are notified. One adapter that throws skips
     * the ones after it.
     */
    public void onPause() {
        this.lifecycleState = LifecycleState.Pause;
        AppServices.session().pause();

        try {
            Iterator<Map.Entry<String, AdapterBase>> iterator = AppServices.adapters().getAdapterMap().entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry<String, AdapterBase> entry = iterator.next();
                SKMDebug.LogD("skm_common", "app onPause ", entry.getKey());
                AdapterBase adapter = entry.getValue();
                adapter.onPause();
            }
        } catch (Exception e) {
            SKMDebug.LogE("skm_common", new Exception("Activity onPause " + e.getMessage()));
        }

    }

    public void onResume() {
        this.lifecycleState = LifecycleState.Resume;
        AppServices.session().resume();

        try {
            Iterator<Map.Entry<String, AdapterBase>> iterator = AppServices.adapters().getAdapterMap().entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry<String, AdapterBase> entry = iterator.next();
                SKMDebug.LogD("skm_common", "app onResume ", entry.getKey());
                AdapterBase adapter = entry.getValue();
                adapter.onResume();
            }
        } catch (Exception e) {
            SKMDebug.LogE("skm_common", new Exception("Activity onResume " + e.getMessage()));
        }

        // Lets showSplashAd run again once the user returns from a page opened by openUrlLater.
        if (this.pageOpening) {
            this.pageOpening = false;
        }

    }

    /**
     * Unlike the other lifecycle methods, this one has no try/catch, so an adapter's exception
     * reaches the caller. It also leaves lifecycleState unchanged.
     */
    public void onStart() {
        Iterator<Map.Entry<String, AdapterBase>> iterator = AppServices.adapters().getAdapterMap().entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry<String, AdapterBase> entry = iterator.next();
            SKMDebug.LogD("skm_common", "app onStart ", entry.getKey());
            AdapterBase adapter = entry.getValue();
            adapter.onStart();
        }

    }

    /**
     * Only records the state; the adapters are not notified of stop.
     */
    public void onStop() {
        this.lifecycleState = LifecycleState.Stop;
    }
}
