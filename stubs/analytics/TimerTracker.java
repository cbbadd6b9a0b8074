// Stand-in for the CyreLio analytics SDK's event timers (not to be had): times events on the uptime clock,
// pauses and resumes them, and tracks the event with its "duration" in ms when the timer ends.
package analytics;

import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class TimerTracker {
    /** Per event: [elapsed ms before the current run, start of the current run or -1 when paused]. */
    private static final Map<String, long[]> timers = new HashMap<>();

    private TimerTracker() {
    }

    public static void trackTimerStart(String event) {
        timers.put(event, new long[]{0, SystemClock.uptimeMillis()});
    }

    public static void trackTimerPause(String event) {
        long[] t = timers.get(event);
        if (t != null && t[1] >= 0) {
            t[0] += SystemClock.uptimeMillis() - t[1];
            t[1] = -1;
        }
    }

    public static void trackTimerResume(String event) {
        long[] t = timers.get(event);
        if (t != null && t[1] < 0) {
            t[1] = SystemClock.uptimeMillis();
        }
    }

    /** Without a started timer the event is tracked without a duration. */
    public static void trackTimerEnd(String event, JSONObject properties) {
        long[] t = timers.remove(event);
        JSONObject props = AnalyticsTracker.copy(properties);
        if (t != null) {
            long duration = t[0] + (t[1] >= 0 ? SystemClock.uptimeMillis() - t[1] : 0);
            try {
                props.put("duration", duration);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        AnalyticsTracker.trackWithProperties(event, props);
    }

    public static void clear() {
        timers.clear();
    }
}
