/*
 * Robolectric tests of EventCenter's routing by EventTrack. A track has one single listener set by
 * subscribe, which is the only one that hears posts when present, and a list filled by register
 * with autoKeep true. query reaches only a single ResultEventListener. Delivered events come from
 * ObjectPool and are emptied after delivery.
 */
package notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.qualavik.event.SKMEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pool.ObjectPool;

@RunWith(RobolectricTestRunner.class)
public class EventCenterTest {
    /**
     * JUnit builds a new test object for each method, so every test starts with an empty center
     * and list.
     */
    private final EventCenter center = new EventCenter();
    private final List<String> heard = new ArrayList<>();

    private EventListener listener(String name) {
        // Records name, action and first argument; a post with no data gives an empty string
        // there, as in "a:kept:".
        return event -> heard.add(name + ":" + event.mEventAction + ":" + event.getString(0));
    }

    @Test
    public void subscribeKeepsOneListenerWhileRegisterWithAutoKeepAddsMore() {
        center.subscribe(EventTrack.FirebaseEvent, listener("a"));
        center.subscribe(EventTrack.FirebaseEvent, listener("b"));
        // A kept listener joins the list, but the single listener takes precedence.
        center.register(EventTrack.FirebaseEvent, listener("c"), true);
        center.register(EventTrack.CyreLio, listener("d"), true);
        center.register(EventTrack.CyreLio, listener("e"), true);
        // autoKeep false keeps nothing, so f never hears.
        center.register(EventTrack.CyreLio, listener("f"), false);

        center.postEventData(EventTrack.FirebaseEvent, "LogEvent", "x");
        center.postEventData2(EventTrack.CyreLio, "Track", "y", 2);

        // b's subscribe did not replace a, and c lost to the single listener; on CyreLio only d
        // and e were kept.
        assertEquals(List.of("a:LogEvent:x", "d:Track:y", "e:Track:y"), heard);
    }

    @Test
    public void postOnUnregisteredOrDisabledTrackDeliversNothing() {
        center.subscribe(EventTrack.FirebaseEvent, listener("a"));
        center.postEvent(EventTrack.MaxMgr, "remoteConfig");
        // A track with no listener gives null to a query and throws nothing on a post.
        assertNull(center.query(EventTrack.MaxMgr, "q"));

        center.setEnabled(false);
        // A post made while disabled is dropped, not queued: it never arrives after re-enabling.
        center.postEvent(EventTrack.FirebaseEvent, "dropped");
        center.setEnabled(true);
        center.postEvent(EventTrack.FirebaseEvent, "kept");
        assertEquals(List.of("a:kept:"), heard);
    }

    @Test
    public void queryAsksTheResultListenerOnly() {
        center.subscribe(EventTrack.GooglePlayCore, new ResultEventListener() {
            @Override
            public Object onEventForResult(SKMEvent event) {
                return event.mEventAction + "=" + event.getString(0);
            }

            @Override
            public void onEvent(SKMEvent event) {
                heard.add("onEvent");
            }
        });
        assertEquals("status=v1", center.queryWithArg(EventTrack.GooglePlayCore, "status", "v1"));
        // With no argument getString(0) is "", which gives "status=".
        assertEquals("status=", center.query(EventTrack.GooglePlayCore, "status"));

        // A plain listener can't answer, and a kept list is never asked.
        center.subscribe(EventTrack.AppLuck, listener("a"));
        center.register(EventTrack.MaxMgr, listener("b"), true);
        assertNull(center.query(EventTrack.AppLuck, "q"));
        assertNull(center.query(EventTrack.MaxMgr, "q"));
        // Empty because a query calls onEventForResult and never onEvent.
        assertEquals(List.of(), heard);
    }

    @Test
    public void nullEntryReadsAsEmptyStringAndFalse() {
        SKMEvent event = new SKMEvent();
        // A null third argument must read as defaults, not throw.
        event.resetData("n", "a", null);
        assertEquals("", event.getString(0));
        assertFalse(event.getBool(0));
    }

    @Test
    public void pooledEventIsCleanedAndReusedAfterDelivery() {
        List<SKMEvent> kept = new ArrayList<>();
        center.subscribe(EventTrack.StarFavorSplash, event -> {
            // Records the count during delivery: "json" and 7 give 2.
            heard.add(event.mEventAction + ":" + event.getCount());
            kept.add(event);
        });
        center.postEventData2(EventTrack.StarFavorSplash, "customize", "json", 7);

        SKMEvent event = kept.get(0);
        assertEquals(List.of("customize:2"), heard);
        // The listener's reference shows the event emptied once delivery returned.
        assertNull(event.mEventAction);
        assertNull(event.mEventTrack);
        assertEquals(0, event.getCount());
        // The emptied event is back in the pool: obtain hands out the same object, and release
        // returns it so the next post can reuse it.
        assertSame(event, ObjectPool.obtain(SKMEvent.class));
        ObjectPool.release(event);

        center.postEventData(EventTrack.StarFavorSplash, "again", "v");
        assertSame(event, kept.get(1));
    }
}
