package notification;

import com.qualavik.event.SKMEvent;

import java.io.Serializable;

// Receives the events posted on the track it is subscribed to.
public interface EventListener extends Serializable {
    /**
     * Called on the posting thread. The event goes back to the pool afterwards.
     */
    void onEvent(SKMEvent pEvent);
}
