/*
 * Launches SKMActivity through setup, then ten times sleeps 50 ms of real time and advances the
 * main looper by 500 ms so posted and delayed work runs. It then prints, each under a counted
 * heading, the game messages, the MAX requests, the Firebase events, the tracked analytics events
 * and the Play Billing calls. Finally it takes the activity through pause, stop and destroy.
 */
package com.wellarex.legends.fight.go.game;

import com.android.billingclient.api.BillingClient;
import com.applovin.sdk.AppLovinSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

import analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part of a start and no more: Robolectric creates MyApplication and SKMActivity from
 * the manifest as Android would, the main looper runs the app's delayed start, and what reached
 * the game and what the ad, analytics and billing stand-ins were asked is printed.
 * Run (not part of the test suite): mvn -q test -Dtest=AppMain -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppMain {

    @Test
    public void run() throws InterruptedException {
        ActivityController<SKMActivity> app = Robolectric.buildActivity(SKMActivity.class).setup();
        // Five seconds of app time; background SDK work gets a little real time to post back.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            // The real 50 ms sleep gives pool threads time to post back before the looper moves
            // on.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        print("Sent to the game (UnityPlayer.UnitySendMessage)", UnityPlayer.messages);
        print("Asked of AppLovin MAX", AppLovinSdk.getRequests());
        // The events are copied into a fresh list before printing.
        print("Logged to Firebase Analytics", new ArrayList<Object>(FirebaseAnalytics.events));
        List<String> tracked = new ArrayList<>();
        for (AnalyticsTracker.Event e : AnalyticsTracker.events) {
            tracked.add(e.name + " " + e.properties);
        }
        print("Tracked by the CyreLio analytics SDK", tracked);
        print("Asked of Play Billing", BillingClient.getCalls());
        // Teardown follows the platform's lifecycle order, so the pause, stop and destroy
        // callbacks all run.
        app.pause().stop().destroy();
    }

    /**
     * Prints a heading with the entry count, then each entry's toString on its own indented line.
     */
    private static void print(String title, List<?> lines) {
        System.out.println("== " + title + " (" + lines.size() + ")");
        for (Object line : lines) {
            System.out.println("   " + line);
        }
    }
}
