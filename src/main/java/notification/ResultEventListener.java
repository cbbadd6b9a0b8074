/*
 * Extends EventListener with a call that returns a value, used by EventCenter's query path.
 */
package notification;

import com.qualavik.event.SKMEvent;

public interface ResultEventListener extends EventListener {
    Object onEventForResult(SKMEvent pEvent);
}
