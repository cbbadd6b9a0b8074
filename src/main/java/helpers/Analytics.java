/*
 * Turns an SDK adapter's named event into a Firebase-track bundle event with value and count,
 * logging the event name at debug level first.
 */
package helpers;

import com.qualavik.util.SKMBundle;
import com.qualavik.util.debug.SKMDebug;

import notification.EventTrack;

import services.AppServices;

/**
 * Analytics events from the SDK adapters, sent through the event center to the Firebase track.
 */
public final class Analytics {

    private Analytics() {
    }

    /**
     * The event carries "value" and "count"; the tag names the sender in the log.
     */
    public static void logEvent(String tag, String eventName, String value, int count) {
        SKMDebug.LogD(tag, "logEvent ", eventName);
        // count is converted to text, so the bundle holds two string fields.
        SKMBundle bundle = SKMBundle.of("value", value).putString("count", String.valueOf(count));
        AppServices.getEventCenter().logBundle(EventTrack.FirebaseEvent, eventName, bundle);
    }
}
