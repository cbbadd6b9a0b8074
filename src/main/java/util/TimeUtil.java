/*
 * Returns wall-clock milliseconds, which jump when the device clock is changed, unlike the
 * elapsedRealtime that PlaySession uses.
 */
package util;

public abstract class TimeUtil {
    /**
     * Wall-clock time in ms.
     */
    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * Wall-clock time in ms, as a double for elapsed-time arithmetic.
     */
    public static double getCurrentTime() {
        return (double) System.currentTimeMillis();
    }
}
