/*
 * Repeats a one-second tick on the main handler, and each tick adds the elapsed time to the stored
 * total. start and resume begin counting. pause flushes the time left over and cancels the tick.
 */
package services;

import android.os.SystemClock;

import constant.EventKeys;

import util.EventLogger;

/**
 * Counts the time the game is in the foreground, in ms, added up across launches in EventLogger
 * under EventKeys.PLAY_TIME (SKMAdManager compares it with an ad's protection time). While the game
 * runs the stored value is brought up to date every second, so a long first session counts too.
 */
public class PlaySession implements Runnable {
    private static final long UPDATE_MS = 1000L;
    // elapsedRealtime up to which the play time is stored; 0 while paused.
    private long countedUntil;

    /**
     * Counts from now on (an activity bound to the core).
     */
    public void start() {
        this.countedUntil = SystemClock.elapsedRealtime();
        // Removing any earlier tick first means a repeated start still leaves exactly one
        // self-posting chain.
        AppServices.handler().removeCallbacks(this);
        AppServices.handler().postDelayed(this, UPDATE_MS);
    }

    public void resume() {
        // Only restarts when paused, so a resume during counting neither resets countedUntil nor
        // loses the time since the last tick.
        if (this.countedUntil == 0L) {
            this.start();
        }
    }

    /**
     * Adds the time since the last update to the stored play time and stops counting.
     */
    public void pause() {
        if (this.countedUntil != 0L) {
            this.addPlayed();
            // Zero marks the session as paused, so a second pause adds nothing and a later resume
            // restarts counting.
            this.countedUntil = 0L;
            AppServices.handler().removeCallbacks(this);
        }
    }

    @Override
    public void run() {
        this.addPlayed();
        // Reposts itself, so ticks go on until pause removes the callback.
        AppServices.handler().postDelayed(this, UPDATE_MS);
    }

    private void addPlayed() {
        long now = SystemClock.elapsedRealtime();
        // Adds only the time since the last flush: with countedUntil 5000 and now 6000, the total
        // grows by 1000, and countedUntil moves to 6000 so no time is counted twice.
        EventLogger.putLong(EventKeys.PLAY_TIME, EventLogger.getLong(EventKeys.PLAY_TIME) + now - this.countedUntil);
        this.countedUntil = now;
    }
}
