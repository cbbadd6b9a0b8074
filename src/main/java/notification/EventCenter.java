/*
 * Routes events posted on an EventTrack to the listeners registered for that track. Every post and
 * query first checks the enabled flag and that the track has an entry. It then takes an SKMEvent
 * from ObjectPool, or builds one, fills it with resetData, delivers it synchronously, and cleans
 * it and releases it back to the pool. An entry holds either a single listener or a list; queries
 * reach only the single listener, cast to ResultEventListener.
 */
package notification;

import com.qualavik.event.SKMEvent;
import com.qualavik.util.SKMBundle;
import com.qualavik.util.debug.SKMDebug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pool.ObjectPool;

public class EventCenter {
    // 观察者 需要监听事件，观察者注册即可获得通知
    private final Map<EventTrack, SubscriberEntry> subscribers;
    private boolean enabled = true;

    /**
     * Filled either with one listener (register without pAutoKeep) or a list (with pAutoKeep);
     * both can be set when a list listener is added to a track that already has a single one.
     */
    protected static class SubscriberEntry {
        public EventListener listener;
        public List<EventListener> listeners;
        public SubscriberEntry() {
        }

        /**
         * The list is created on the first add, so it stays null for entries that only use the
         * single listener.
         */
        public void addListener(EventListener pListener) {
            if (this.listeners == null) {
                this.listeners = new ArrayList<>();
            }

            this.listeners.add(pListener);
        }
    }

    public EventCenter() {
        this.subscribers = new HashMap<>();
    }

    /**
     * Returns false silently when disabled; when enabled but the track has no entry, it logs a
     * warning with the track name and type before returning false.
     */
    private boolean isTrackRegistered(EventTrack track, String type) {
        if (!this.enabled) {
            return false;
        }
        if (this.subscribers.containsKey(track)) {
            return true;
        } else {
            SKMDebug.LogW("skm_common_notification","push not find ", track.getName(), " type:", type);
            return false;
        }
    }

    // The listener's answer is handed back to the caller; the event then goes back to the pool.
    private Object sendForResult(EventTrack track, String type, Object arg1, Object arg2, Object arg3, Object arg4) {
        SKMEvent event = this.createEvent(track, type);
        Object result = null;
        if (event != null) {
            event.resetData(track, type, arg1, arg2, arg3, arg4);
            result = this.dispatchForResult(event);
            // Cleanup happens only after the listener has returned its result, so a listener must
            // not keep the event beyond onEventForResult.
            event.clean();
            ObjectPool.release(event);
        }
        return result;
    }

    /**
     * When the pool yields null, a new event is built from the track name and type; if the pool
     * throws, the error is logged and null is returned, and callers then skip sending.
     */
    private  SKMEvent createEvent(EventTrack  eventTrack, String type){
        SKMEvent event = null;
        try {
            event = (SKMEvent) ObjectPool.obtain(SKMEvent.class);
            if (event == null) {
                event = new SKMEvent(eventTrack.getName(), type);
            }
        } catch (Exception e) {
            SKMDebug.LogE("SKMNotification getNFEvent=",e);
        }
        return event;
    }

    /**
     * The single listener wins: if it is set, the method returns after calling it, and list
     * listeners on the same entry are skipped. Otherwise the list is called in registration order;
     * an exception from one listener is logged and stops the rest.
     */
    private void deliverToSubscriber(SKMEvent pEvent) {
        try {
            if(pEvent !=null) {
                SubscriberEntry entry = this.subscribers.get(pEvent.mEventTrack);
                if (entry != null) {
                    if (entry.listener != null) {
                        entry.listener.onEvent(pEvent);
                        return;
                    }

                    if (entry.listeners != null && !entry.listeners.isEmpty()) {
                        Iterator<EventListener> iterator = entry.listeners.iterator();

                        while (iterator.hasNext()) {
                            EventListener listener = iterator.next();
                            listener.onEvent(pEvent);
                        }
                    }
                }
            }
        } catch (Exception e) {
            SKMDebug.LogE("SKMEventMgr push=",e);
        }
    }

    /**
     * Because deliverToSubscriber catches listener exceptions, the event is always cleaned and
     * returned to the pool here.
     */
    private void deliverEvent(SKMEvent pEvent) {
        deliverToSubscriber(pEvent);
        pEvent.clean();
        ObjectPool.release(pEvent);
    }

    private void sendEvent(EventTrack track, String type, Object arg1, Object arg2, Object arg3, Object arg4) {
        SKMEvent  event = createEvent(track,type);
        if(event != null){
            event.resetData(track,type,arg1,arg2,arg3,arg4);
            deliverEvent(event);
        }
    }

    /**
     * Returns null when disabled, when the track is unregistered, or when its entry has only list
     * listeners.
     */
    public Object query(EventTrack track, String type) {
        if (this.isTrackRegistered(track, type)) {
            return this.sendForResult(track, type, null, null, null, null);
        }
        return null;
    }

    public Object queryWithArg(EventTrack track, String type, Object arg) {
        if (this.isTrackRegistered(track, type)) {
            return this.sendForResult(track, type, arg, null, null, null);
        }
        return null;
    }

    public void postEvent(EventTrack track, String type) {
        if (this.isTrackRegistered(track, type)) {
            this.sendEvent(track, type, null, null, null, null);
        }
    }

    public void postEventData(EventTrack track, String type, Object arg1) {
        if (this.isTrackRegistered(track, type)) {
            this.sendEvent(track, type, arg1, null, null, null);
        }
    }
    /**
     * Unused trailing argument slots are passed as null; postEventData3 fills three and leaves the
     * fourth null.
     */
    public void postEventData2(EventTrack track, String type, Object arg1,Object arg2) {
        if (this.isTrackRegistered(track, type)) {
            this.sendEvent(track, type, arg1, arg2, null, null);
        }
    }

    public void postEventData3(EventTrack track, String type, Object arg1,Object arg2,Object arg3) {
        if (this.isTrackRegistered(track, type)) {
            this.sendEvent(track, type, arg1, arg2, arg3, null);
        }
    }

    /**
     * Posts eventName as arg1 and the bundle as arg2, then recycles the bundle even if the post
     * was dropped; since delivery is synchronous, listeners must finish with the bundle inside
     * onEvent.
     */
    public void logBundle(EventTrack track, String eventName, SKMBundle bundle) {
        this.postEventData2(track, "LogEvent_NFBundle", eventName, bundle);
        bundle.recycle();
    }

    /**
     * Only the single listener is asked; if it is a plain EventListener, the cast throws, the
     * exception is logged and null is returned.
     */
    protected Object dispatchForResult(SKMEvent pEvent) {
        try {
            if (pEvent != null) {
                SubscriberEntry entry = this.subscribers.get(pEvent.mEventTrack);
                if (entry != null && entry.listener != null) {
                    return ((ResultEventListener)entry.listener).onEventForResult(pEvent);
                }
            }
        } catch (Exception e) {
            SKMDebug.LogE("skm_common",e);
        }
        return null;

    }

    /*
    * Registers pListener for track. With pAutoKeep the listener is appended to the
    * track's listener list; otherwise it becomes the single listener of a track
    * that is not registered yet.
    * */
    public void register(EventTrack track, EventListener pListener, boolean pAutoKeep) {
        if (!this.subscribers.containsKey(track)) {
            SubscriberEntry newEntry = new SubscriberEntry();
            if (!pAutoKeep) {
                newEntry.listener = pListener;
            } else {
                newEntry.addListener(pListener);
            }

            this.subscribers.put(track, newEntry);
        } else if (pAutoKeep) {
            SubscriberEntry entry = this.subscribers.get(track);
            if (entry != null) {
                entry.addListener(pListener);
            }
        }
    }

    /**
     * While disabled, posts and queries are dropped as if no track were registered.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // 订阅通知
    public void subscribe(EventTrack track, EventListener pListener) {
        // Only the first subscriber of a track is kept; later calls for the same track are
        // ignored.
        this.register(track, pListener, false);
    }
}
