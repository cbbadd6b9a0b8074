/*
 * Common base for adapters. It keeps a weak reference to the activity, runs the subclass's
 * no-argument initActivity exactly once when an activity first becomes available, and supplies
 * empty hooks for load calls, push data, handler messages and the activity lifecycle.
 * initInternalLibraryHasExecution routes the library start into that same one-time path, so
 * whichever comes first, it or an explicit initActivity(activity), triggers the start.
 */
package com.qualavik.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Message;

import callback.AdLoadCallback;

import java.lang.ref.WeakReference;

import services.AppServices;

import util.ReflectUtil;

/**
 * Base of every registered adapter: the registry starts it once on the activity, the core fans
 * the activity's lifecycle out to it, and the main handler may hand it messages. Every hook does
 * nothing unless the adapter overrides it.
 */
public abstract class AdapterBase extends LibraryAdapter {
    /**
     * Weak so the adapter never keeps a finished activity alive, and getActivity falls back to the
     * registry once it is cleared.
     */
    private WeakReference<Activity> activityRef;
    private boolean activityInitialized;

    /**
     * Starts the adapter on activity (its initActivity() hook) the first time an activity is
     * known; later calls only update the activity.
     */
    public void initActivity(Activity activity) {
        // A null argument keeps the stored reference, so a call with null can still start the
        // adapter from the registry's activity.
        if (activity != null) {
            this.activityRef = new WeakReference<>(activity);
        }
        // The flag is set before the hook runs, so a call made from inside the hook does not start
        // it twice. With no activity at all, the start waits for a later call.
        if (!this.activityInitialized && this.getActivity() != null) {
            this.activityInitialized = true;
            this.initActivity();
        }
    }

    /**
     * The adapter's own start, run once with getActivity() set.
     */
    protected void initActivity() {
    }

    public boolean isActivityInitialized() {
        return this.activityInitialized;
    }

    @Override
    public void initInternalLibraryHasExecution() {
        this.initActivity(this.getActivity());
    }

    /**
     * The activity this adapter was started on, else the registry's current activity.
     */
    public Activity getActivity() {
        Activity activity = this.activityRef != null ? this.activityRef.get() : null;
        return activity != null ? activity : AppServices.adapters().getActivity();
    }

    /**
     * The app's Application, as the core holds it.
     */
    public Application getApplication() {
        return AppServices.getCore().getApplication();
    }

    /**
     * Logs the library's BuildConfig version under tag.
     */
    public void logVersionName(String tag, String buildConfigClass) {
        ReflectUtil.logVersion(tag, buildConfigClass);
    }

    public void init(String params) {
    }

    public void loadRewardVideo(String placeId, AdLoadCallback callback) {
    }

    public void loadInterstitial(String placeId, AdLoadCallback callback) {
    }

    public void loadBanner(String placeId, AdLoadCallback callback) {
    }

    public void handlePushData(boolean fromLaunch) {
    }

    public void myHandleMessage(Message msg) {
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
