/*
 * Adds each tracked value to a float total stored in EventLogger under the given key, while
 * enabled, which it is until setEnabled(false).
 */
package services;

import util.EventLogger;

/**
 * Keeps a running total per key (util.EventLogger) of the values tracked while it is enabled.
 */
public class ValueTracker {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void trackValue(String key, double value) {
        if (enabled) {
            // The sum is computed in double and then stored as a float: for example, an existing
            // 0.5 plus 0.25 is stored as 0.75, and a missing key starts from 0.
            EventLogger.putFloat(key, (float) (EventLogger.getFloat(key) + value));
        }
    }
}
