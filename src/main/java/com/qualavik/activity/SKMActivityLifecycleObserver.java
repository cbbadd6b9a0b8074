/*
 * Offers the app-open ad through the core each time the app starts, passing how long the app was
 * away. onStop records elapsedRealtime and onStart subtracts it. Before the first stop, the offer
 * is posted one second later with Long.MAX_VALUE.
 */
package com.qualavik.activity;

import android.os.SystemClock;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.qualavik.util.debug.SKMDebug;

import services.AppServices;

/**
 * The app's foreground and background: on coming to the foreground the app-open ad is offered
 * with the time spent away, unless a purchase has turned full-screen ads off. At launch (no time
 * away yet) it is offered as after an unbounded absence, once the adapters have started (message
 * 1000, 1 s after the activity bound to the core).
 */
public class SKMActivityLifecycleObserver implements DefaultLifecycleObserver {
    /**
     * elapsedRealtime of the last onStop; 0 until the first stop, which marks the launch.
     */
    private long backgroundAt;

    @Override
    public void onStart(LifecycleOwner owner) {
        if (backgroundAt == 0) {
            AppServices.handler().postDelayed(() -> offerAppOpenAd(Long.MAX_VALUE), 1000L);
        } else {
            // Example: a stop at 10000 ms and a start at 25000 ms give 15000 ms away.
            offerAppOpenAd(SystemClock.elapsedRealtime() - backgroundAt);
        }
    }

    private void offerAppOpenAd(long away) {
        // Checked when the offer runs, so a purchase made during the one-second delay still stops
        // it.
        if (!AppServices.ads().isInterstitialAllowed()) {
            SKMDebug.LogD("skm_common", "app-open ad skipped: interstitials are off");
            return;
        }
        AppServices.getCore().showSplashAd(away);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        backgroundAt = SystemClock.elapsedRealtime();
    }
}
