/*
 * Firebase Cloud Messaging service that logs refreshed tokens and incoming messages. For each
 * received message it logs the sender and the data payload. It then posts a bundle built from two
 * EventKeys constants to the event center under the FirebaseEvent track, and logs the notification
 * body when the message has one.
 */
package com.qualavik.firebase.core.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.qualavik.util.SKMBundle;
import com.qualavik.util.debug.SKMDebug;

import constant.EventKeys;

import services.AppServices;

import notification.EventCenter;
import notification.EventTrack;

public class SKMMyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        SKMDebug.LogD("skm_fcm", "Refreshed token: " + token);
        sendRegistrationToServer(token);
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        SKMDebug.LogD("skm_fcm","Service From: " + remoteMessage.getFrom());
        SKMDebug.LogD("skm_fcm","Message data payload: " + remoteMessage.getData());
        SKMBundle bundle = SKMBundle.of(EventKeys.FIREBASE_SOURCE, EventKeys.FIREBASE_PAYLOAD);
        EventCenter eventCenter = AppServices.getEventCenter();
        eventCenter.logBundle(EventTrack.FirebaseEvent, "skm_fcm", bundle);
        // Data-only messages have no notification part, so getNotification() returns null.
        if (remoteMessage.getNotification() != null) {
            SKMDebug.LogD("skm_fcm","Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    private void sendRegistrationToServer(String fcmToken) {
    }
}
