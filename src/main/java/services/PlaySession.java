package services;

import android.os.SystemClock;

import constant.EventKeys;

import util.EventLogger;

/**
 * Counts the time the game is in the foreground, in ms, added up across launches in EventLogger
 * under EventKeys.PLAY_TIME (SKMAdManager compares it with an ad's protection time).
 */
public class PlaySession {
    // elapsedRealtime when the running stretch began; 0 while paused.
    private long runningSince;

    public void start() {
        this.runningSince = SystemClock.elapsedRealtime();
    }

    public void resume() {
        if (this.runningSince == 0L) {
            this.runningSince = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Adds the stretch since start or resume to the stored play time.
     */
    public void pause() {
        if (this.runningSince != 0L) {
            long played = SystemClock.elapsedRealtime() - this.runningSince;
            EventLogger.putLong(EventKeys.PLAY_TIME, EventLogger.getLong(EventKeys.PLAY_TIME) + played);
            this.runningSince = 0L;
        }
    }
}
