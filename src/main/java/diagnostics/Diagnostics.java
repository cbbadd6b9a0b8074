/*
 * Sends any payload to the crash reporter track: each report is first written to the warning log
 * and then posted through the event center as a "Report" event.
 */
package diagnostics;

import com.qualavik.util.debug.SKMDebug;

import notification.EventTrack;

import services.AppServices;

/**
 * Reports of payloads the app was handed, for the crash reporter's track.
 */
public final class Diagnostics {

    private Diagnostics() {
    }

    /**
     * Logs the payload and posts it as "Report" on the crash reporter's track (a null payload
     * posts the bare event).
     */
    public static void report(Object payload) {
        SKMDebug.LogW("skm_diagnostics", "report ", String.valueOf(payload));
        AppServices.getEventCenter().postEventData(EventTrack.SKMFBCrashlytics, "Report", payload);
    }
}
