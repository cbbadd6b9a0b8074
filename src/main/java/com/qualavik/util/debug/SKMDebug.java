/*
 * Central logging. write picks the tag and message from the varargs and sends them to logcat and,
 * through toLogView, to the on-screen log. The debug flag set by SetDebug gates debug, info and
 * toast lines, the on-screen copy, and the data and ad log switches. Warnings and errors reach
 * logcat whatever its value.
 */
package com.qualavik.util.debug;

import android.util.Log;

import com.qualavik.view.debug.SKMDraggableLogView;

import services.AppServices;

/**
 * The app's logging through android.util.Log. Debug and info lines are written only in debug mode;
 * warnings and errors always. With one argument the tag is "skm_common"; otherwise the first
 * argument is the tag and the rest are joined into the message. In debug mode each line also goes
 * to the debug log view when one is shown.
 */
public final class SKMDebug {
    private static final String DEFAULT_TAG = "skm_common";
    // Set "log.tag.skm_debug" to VERBOSE (adb shell setprop) to turn on logcat output.
    private static final String LOGCAT_SWITCH_TAG = "skm_debug";
    /**
     * Static and shared by all callers, and SetDebug keeps debugLevel at 1 or 0 to match.
     */
    private static boolean debug = false;
    public static int debugLevel = 0;

    private SKMDebug() {
    }

    public static void SetDebug(boolean isDebug) {
        debug = isDebug;
        debugLevel = isDebug ? 1 : 0;
    }

    public static boolean IsDebug() {
        return debug;
    }

    public static boolean IsDebug(int level) {
        // Looks only at the level passed in, not at the debug flag, so any positive level answers
        // true.
        return level > 0;
    }

    /**
     * True when logcat output was switched on for this device.
     */
    public static boolean IsLogcat() {
        // Log.isLoggable checks the device's log property for this tag and does not depend on the
        // debug flag.
        return Log.isLoggable(LOGCAT_SWITCH_TAG, Log.VERBOSE);
    }

    /**
     * SDK data logging (analytics payloads) follows debug mode.
     */
    public static boolean IsLogcatData() {
        return debug;
    }

    public static boolean IsAdLog() {
        return debug;
    }

    public static void LogD(String... args) {
        if (debug) {
            write(Log.DEBUG, args);
        }
    }

    public static void LogI(String... args) {
        if (debug) {
            write(Log.INFO, args);
        }
    }

    public static void LogW(String... args) {
        write(Log.WARN, args);
    }

    public static void LogE(String... args) {
        write(Log.ERROR, args);
    }

    public static void LogE(String tag, Throwable e) {
        // The exception's string is the message, with the stack trace after it, and it is written
        // whatever the debug mode.
        Log.e(tag, String.valueOf(e), e);
        toLogView(tag, String.valueOf(e));
    }

    /**
     * A line meant to be seen on screen: it goes to the debug log view (and logcat) in debug mode.
     */
    public static void LogToast(String... args) {
        if (debug) {
            write(Log.INFO, args);
        }
    }

    public static String LogStr(Object value) {
        return String.valueOf(value);
    }

    public static String LogAdType(int adType) {
        return "adType:" + adType;
    }

    public static String LogAdStatus(Object status) {
        return "status:" + status;
    }

    /**
     * Remote config value source: 0 static, 1 default, 2 remote.
     */
    public static String LogSource(int source) {
        switch (source) {
            case 1:
                return "default";
            case 2:
                return "remote";
            default:
                return "static";
        }
    }

    private static void write(int priority, String[] args) {
        String tag = DEFAULT_TAG;
        StringBuilder msg = new StringBuilder();
        // With one argument, the default tag is used and that argument is the message. With two or
        // more, LogD("skm_fcm", "Push opened: ", id) logs "Push opened: " plus id under skm_fcm.
        // With none, an empty message goes out under the default tag.
        if (args != null && args.length == 1) {
            msg.append(args[0]);
        } else if (args != null && args.length > 1) {
            tag = args[0];
            for (int i = 1; i < args.length; i++) {
                msg.append(args[i]);
            }
        }
        Log.println(priority, tag, msg.toString());
        toLogView(tag, msg.toString());
    }

    private static void toLogView(String tag, String msg) {
        SKMDraggableLogView view = AppServices.getLogView();
        // Posting to the view runs addLog on its UI thread, which matters because errors are also
        // logged from pool threads.
        if (debug && view != null) {
            view.post(() -> view.addLog(tag + ": " + msg));
        }
    }
}
