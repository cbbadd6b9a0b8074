/*
 * Entry-point delegate: initLaunch binds the host Activity and its callbacks, starts the session,
 * schedules the staged start-up work on the shared handler, and logs any deep-link data in the
 * launching intent. The scheduled message codes are handled by MessageActivity.myHandleMessage.
 */
package app.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;

import androidx.lifecycle.ProcessLifecycleOwner;

import callback.MessageHandler;
import callback.PageCallback;

import com.qualavik.activity.SKMActivityLifecycleObserver;
import com.qualavik.util.debug.SKMDebug;

import services.AppServices;

import util.StringUtil;

public class LaunchActivity extends SplashAdActivity {
    public LaunchActivity() {
    }

    @Override
    public void handleIntent(Intent intent, int startMode) {
        // The super call goes through SplashAdActivity to BaseActivity's empty hook.
        super.handleIntent(intent, startMode);

        try {
            SKMDebug.LogD("skm_common", " handleIntent: ");
            String scheme = intent.getScheme();
            Uri data = null;
            // The data URI is read only when the intent carries a scheme; the scheme is then
            // re-read from the URI itself.
            if (scheme != null) {
                data = intent.getData();
            }

            if (data != null) {
                scheme = data.getScheme();
                SKMDebug.LogD("skm_common", "scheme: ", scheme);
                SKMDebug.LogD("skm_common", "host: ", data.getHost());
                SKMDebug.LogD("skm_common", "path: ", data.getPath());
                SKMDebug.LogD("skm_common", "queryString: ", data.getQuery());
                // The "param" query value is only logged, not acted on.
                String param = data.getQueryParameter("param");
                SKMDebug.LogD("skm_common", "queryParameter: ", param);
            }
        } catch (Exception e) {
            SKMDebug.LogE("skm_common", e);
        }

    }

    /**
     * Must run first: it sets the weak Activity reference that the other methods dereference.
     */
    public void initLaunch(Activity activity, MessageHandler handler, PageCallback listener) {
        this.setActivity(activity);
        this.messageHandler = handler;
        this.pageCallback = listener;
        // Adapters receive the Activity before message 1000 triggers their initialization.
        AppServices.adapters().setActivity(this.getActivity());
        AppServices.session().start();
        if (!AppServices.adapters().isInitialized()) {
            this.initLogging();
        }

        // Start-up timeline: at 1000 ms, message 1000 runs initAdapters; at 1500 ms, the config
        // error log is checked; at 3000 ms, message 6100 runs initDelayedAdapters.
        AppServices.handler().sendEmptyMessageDelayed(1000, 1000L);
        AppServices.handler().postDelayed(LaunchActivity::checkConfigError, 1500L);
        AppServices.handler().sendEmptyMessageDelayed(6100, 3000L);
        String interstitialPlaceId = AppServices.config().getOtherString("lib_ad_int_place_id");
        if (!StringUtil.isEmpty(interstitialPlaceId)) {
            this.interstitialReady = true;
        }

        Intent intent = activity.getIntent();
        BaseBundle bundle = intent.getExtras();
        // A google.message_id extra means the app was opened from a push, so message 6401 makes
        // the fcm adapter handle the push data after 1 s.
        if (bundle != null && bundle.containsKey("google.message_id")) {
            AppServices.handler().sendEmptyMessageDelayed(6401, 1000L);
        }

        ProcessLifecycleOwner.get().getLifecycle().addObserver(new SKMActivityLifecycleObserver());
        // Uses the same startMode 1 as onNewIntent.
        this.handleIntent(this.getActivity().getIntent(), 1);
    }

    private static void checkConfigError() {
        AppServices.config().findConfigErrorLog();
    }
}
