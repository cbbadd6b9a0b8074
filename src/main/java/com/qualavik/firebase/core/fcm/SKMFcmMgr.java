/*
 * Logs opened push notifications. handlePushData reads the launch intent of the current activity,
 * and onNewIntent reads the intent that brought the app back. Both pass through logPush, which
 * keeps only intents carrying a message id and copies the sender's data keys into a Firebase
 * bundle.
 */
package com.qualavik.firebase.core.fcm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qualavik.adapter.AdapterBase;
import com.qualavik.util.SKMBundle;
import com.qualavik.util.debug.SKMDebug;

import constant.EventKeys;

import services.AppServices;

import notification.EventTrack;

/**
 * The push adapter, registered as "skm_fcm": a tapped notification, at launch (message 6401) or
 * while the app runs (onNewIntent), is logged on the Firebase track with the message's data keys.
 */
public class SKMFcmMgr extends AdapterBase {
    private static SKMFcmMgr instance;

    public static SKMFcmMgr getInstance() {
        // The first call creates the instance and registers it under "skm_fcm", and later calls
        // return that same one.
        if (null == instance) {
            instance = new SKMFcmMgr();
            AppServices.adapters().addAdapters("skm_fcm", instance);
        }
        return instance;
    }

    @Override
    public void handlePushData(boolean fromLaunch) {
        Activity activity = getActivity();
        if (activity != null) {
            logPush(activity.getIntent());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        logPush(intent);
    }

    // Only an intent with google.message_id carries a push; FCM's own extras are not its data.
    private void logPush(Intent intent) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras == null || !extras.containsKey("google.message_id")) {
            return;
        }
        SKMDebug.LogD("skm_fcm", "Push opened: ", extras.getString("google.message_id"));
        SKMBundle bundle = SKMBundle.of(EventKeys.FIREBASE_SOURCE, EventKeys.FIREBASE_PAYLOAD);
        for (String key : extras.keySet()) {
            // FCM's own keys are skipped: google., gcm., from and collapse_key. Every other value
            // is logged as its string form, with "null" for a null value.
            if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from") && !key.equals("collapse_key")) {
                bundle.putString(key, String.valueOf(extras.get(key)));
            }
        }
        AppServices.getEventCenter().logBundle(EventTrack.FirebaseEvent, "skm_fcm", bundle);
    }
}
