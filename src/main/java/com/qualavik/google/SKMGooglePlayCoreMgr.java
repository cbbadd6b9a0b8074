/*
 * Singleton adapter that links the app to in-app review, in-app update and the Play Store page.
 * Once the activity is ready it subscribes to the GooglePlayCore track and, when a skm_firebase
 * adapter is registered, posts an appUpdate event to itself. onEvent hands review and update work
 * to the AppServices executor. The update flow is kept in appUpdateManager, so onActivityResult
 * and getUpdateFlow reach the same instance.
 */
package com.qualavik.google;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.qualavik.adapter.AdapterBase;
import com.qualavik.event.SKMEvent;
import com.qualavik.util.debug.SKMDebug;

import helpers.Analytics;
import core.CoreAdapter;

import diagnostics.Diagnostics;

import constant.EventKeys;

import services.AppServices;

import notification.EventListener;
import notification.EventTrack;

import model.EmptyPayload;

import review.ReviewFlow;

import appupdate.UpdateFlow;

public class SKMGooglePlayCoreMgr extends AdapterBase implements EventListener {
    ReviewFlow reviewManager;
    UpdateFlow appUpdateManager;
    private static SKMGooglePlayCoreMgr instance;

    public SKMGooglePlayCoreMgr() {
        logVersionName("skm_google_play_core", "com.qualavik.google.play.core.BuildConfig");
    }
    /**
     * Creates the instance lazily and registers it under skm_google_play_core only on that first
     * call; later calls return the same object.
     */
    public static SKMGooglePlayCoreMgr getInstance() {
        if (null == instance) {
            instance = new SKMGooglePlayCoreMgr();
            AppServices.adapters().addAdapters("skm_google_play_core", instance);
        }
        return instance;
    }
    @Override
    protected void initActivity() {
        // Subscribing first means this manager is already listening when its own appUpdate event
        // is posted.
        AppServices.getEventCenter().subscribe(EventTrack.GooglePlayCore, this);
        // The event carries no argument, so getString() returns "" and handleAppUpdate runs the
        // update-mode check rather than a flexible update.
        if (null != AppServices.adapters().getAdapter("skm_firebase")) {
            AppServices.getEventCenter().postEvent(EventTrack.GooglePlayCore, "appUpdate");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only once an update flow exists; before that they are ignored.
        if (null != appUpdateManager) {
            appUpdateManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onEvent(SKMEvent event) {
        // The Empty action parses the first argument as JSON into an EmptyPayload for Diagnostics
        // and returns before the switch.
        if (event.mEventAction.equals("Empty")) {
            Diagnostics.report(com.alibaba.fastjson2.JSON.parseObject(event.getString(), EmptyPayload.class));
            return;
        }
        switch (event.mEventAction) {
            case "GotoReview":
            case "gotoReview": {
                AppServices.getExecutor().execute(this::launchReview);
            }
            break;
            case "appUpdate": {
                String updateAction = event.getString();
                // The argument is read here, on the calling thread, and the lambda that runs on
                // the executor captures it.
                AppServices.getExecutor().execute(() -> handleAppUpdate(updateAction));
            }
            break;
        }
    }

    private void launchReview() {
        if (null == reviewManager) {
            reviewManager = new ReviewFlow();
        }
        reviewManager.launch(getActivity());
        // Dropping the reference makes each review request build a fresh ReviewFlow.
        reviewManager = null;
    }

    private void handleAppUpdate(String updateAction) {
        if (updateAction.isEmpty()) {
            long updateMode = CoreAdapter.getConfigLong(EventKeys.APP_UPDATE_MODE_KEY);
            SKMDebug.LogD("skm_google_play_core", EventKeys.APP_UPDATE_MODE_KEY + "=" + updateMode);
            // Only a positive mode other than 3 checks for an update: mode 1 runs checkUpdate,
            // while 0, a negative value or 3 does nothing here.
            if (updateMode > 0 && updateMode != 3) {
                if (null == appUpdateManager) {
                    appUpdateManager = new UpdateFlow();
                }
                appUpdateManager.checkUpdate(getActivity());
            }
        } else if (updateAction.equals(EventKeys.FLEXIBLE_UPDATE_ACTION)) {
            // Only the FLEXIBLE_UPDATE_ACTION argument reaches here; other non-empty actions do
            // nothing.
            if (null == appUpdateManager) {
                appUpdateManager = new UpdateFlow();
            }
            appUpdateManager.startFlexibleUpdate(getActivity());
            SKMDebug.LogD("skm_google_play_core", "updateFlexible");
        }
    }

    /**
     * The update flow that remote config's mode 3 starts (AppServices.appUpdater()); it is the
     * one that later results of request 99007 reach.
     */
    public UpdateFlow getUpdateFlow() {
        if (null == appUpdateManager) {
            appUpdateManager = new UpdateFlow();
        }
        return appUpdateManager;
    }

    public void openStorePage(Activity activity) {
        String marketUri =  "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        // The Play Store app's package: the page opens there when it is installed.
        String marketPackage = "com.android.vending";
        openIntentWithFallback(activity, marketUri, marketPackage);
    }

    public void openIntentWithFallback(final Activity context,final String fallbackUrl, final String packageName) {
        final Uri uri = Uri.parse(fallbackUrl);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (null != packageName && !packageName.isEmpty()) {
                intent.setPackage(packageName);
            }
            // With the store package set, no resolving activity means the store app is absent, so
            // a plain view intent lets any handler, such as a browser, open the web page.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
            Analytics.logEvent("skm_google_play_core", EventKeys.REVIEW_OPENED, "", 0);
        } catch (ActivityNotFoundException e) {
            SKMDebug.LogE("skm_google_play_core", e);
            Analytics.logEvent("skm_google_play_core", EventKeys.REVIEW_FAILED, "", 0);
        }
    }
}
