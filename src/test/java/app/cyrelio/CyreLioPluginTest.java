/*
 * Runs CyreLioPlugin under Robolectric. Before each test the static AnalyticsTracker and
 * TimerTracker records are cleared, an activity is handed to the adapter registry, and Init runs,
 * followed by a main-looper idle so its queued work finishes. Tests then post commands to the
 * EventCenter under EventTrack.CyreLio as an action name plus arguments. Assertions read what
 * AnalyticsTracker recorded: events with properties, user property sets, set-onces and adds. Timer
 * durations follow shadow-looper time, so the 3000 ms check depends on idling moving that clock
 * forward.
 */
package app.cyrelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import analytics.AnalyticsInitializer;
import analytics.AnalyticsTracker;
import analytics.TimerTracker;

import com.qualavik.ad.SKMAdManager;
import com.qualavik.service.SKMConfigService;
import com.qualavik.util.SKMBundle;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import model.ModelInfo;

import notification.EventCenter;
import notification.EventTrack;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import services.AppServices;
import util.AppInfo;

@RunWith(RobolectricTestRunner.class)
public class CyreLioPluginTest {
    /**
     * Read after Init, so tests post to the center that AppServices returns once the plugin is set
     * up.
     */
    private EventCenter events;

    @Before
    public void setUp() {
        // These records are static and outlive a test, so clearing them first makes indexes such
        // as userSets.get(2) count only this test's calls.
        AnalyticsTracker.clear();
        TimerTracker.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppServices.adapters().setActivity(activity);
        CyreLioPlugin.Init();
        // Runs the main-looper tasks posted by Init before any assertion reads their effects.
        ShadowLooper.idleMainLooper();
        events = AppServices.getEventCenter();
    }

    /**
     * Returns the most recent tracked event and throws if none were recorded, so call it only
     * after something has been tracked.
     */
    private static AnalyticsTracker.Event last() {
        return AnalyticsTracker.events.get(AnalyticsTracker.events.size() - 1);
    }

    private static JSONObject json(String key, Object value) throws Exception {
        return new JSONObject().put(key, value);
    }

    private static SKMBundle bundle(String key, String value) {
        return SKMBundle.of(key, value);
    }

    @Test
    public void initRegistersReadsConfigAndStoresTheId() {
        // The app id, server URL and channel come from the config that Init reads, and the id
        // stored in AppInfo carries a cl- prefix.
        assertSame(CyreLioPlugin.getInstance(), AppServices.adapters().getAdapter("skm_cyrelio"));
        assertEquals("cyl_stickman2026_gp", AnalyticsInitializer.appId);
        assertEquals("https://collect.cyrelio.example.com", AnalyticsInitializer.serverUrl);
        assertEquals("gp", AnalyticsInitializer.channel);
        assertTrue(AppInfo.getAppId().startsWith("cl-"));
        // A Track action tracks its first argument as the event name.
        events.postEventData(EventTrack.CyreLio, "Track", "app_open");
        assertEquals("app_open", last().name);
    }

    @Test
    public void aBlankChannelStartsTheSdkOnGp() throws Exception {
        // Reaches the config service's private otherConfig map by reflection so that one key can
        // be changed for this test only.
        Field f = SKMConfigService.class.getDeclaredField("otherConfig");
        f.setAccessible(true);
        Map<String, Object> other = (Map<String, Object>) f.get(AppServices.config()); // the asset's "Other"
        // A whitespace-only channel must still end as gp, so Init treats it as blank.
        Object channel = other.put("lib_cyrelio_channel", " ");
        try {
            CyreLioPlugin.Init();
            assertEquals("gp", AnalyticsInitializer.channel);
        } finally {
            other.put("lib_cyrelio_channel", channel);
        }
    }

    @Test
    public void trackActionsSendEventsWithProperties() throws Exception {
        // An ad track from SKMAdManager reaches the plugin and is recorded as game_ad_video, with
        // the place id as its source property.
        SKMAdManager.adTrack(1, "place_7", "max");
        assertEquals("game_ad_video", last().name);
        assertEquals("place_7", last().properties.getString("source"));

        // postEventData2 passes two arguments, the event name and a JSONObject whose entries
        // become the event's properties.
        events.postEventData2(EventTrack.CyreLio, "TrackJson", "level_up", json("level", 5));
        assertEquals(5, last().properties.getInt("level"));

        // An unknown action tracks argument 0; a null action is only logged.
        events.postEventData(EventTrack.CyreLio, "SomethingElse", "custom_evt");
        assertEquals("custom_evt", last().name);
        // The count is taken before the null action so the next assertion can show that nothing
        // was tracked.
        int count = AnalyticsTracker.events.size();
        events.postEventData(EventTrack.CyreLio, null, "never");
        assertEquals(count, AnalyticsTracker.events.size());
    }

    @Test
    public void userPropertiesSetOnceAndAdd() throws Exception {
        events.postEventData(EventTrack.CyreLio, "UserPropertiesNBundle", bundle("u_a", "1"));
        events.postEventData(EventTrack.CyreLio, "UserPropertiesNBundle", bundle("u_b", "2"));
        // The last flushed set holds both u_a and u_b, so user properties build up across calls,
        // and each bundle gives one flush.
        JSONObject flushed = AnalyticsTracker.userSets.get(AnalyticsTracker.userSets.size() - 1);
        assertEquals("1", flushed.getString("u_a"));
        assertEquals("2", flushed.getString("u_b"));
        assertEquals(2, AnalyticsTracker.userSets.size());

        events.postEventData(EventTrack.CyreLio, "UserPropertiesJson", json("vip", true));
        // Index 2 is the third set, coming after the two bundle flushes.
        assertTrue(AnalyticsTracker.userSets.get(2).getBoolean("vip"));

        events.postEventData(EventTrack.CyreLio, "UserPropertiesOnceNBundle", bundle("first_day", "d1"));
        ModelInfo model = new ModelInfo();
        model.name = "";
        events.postEventData(EventTrack.CyreLio, "UserPropertiesOnceModelBase", model);
        // Entry 1 holds both the bundle's first_day and the model's entry, so set-once values also
        // build up across calls.
        JSONObject once = AnalyticsTracker.userSetOnces.get(1);
        assertEquals("d1", once.getString("first_day"));
        assertEquals("model", once.getString("model"));
        events.postEventData(EventTrack.CyreLio, "UserPropertiesOnceJson", json("install", "x"));
        assertEquals("x", AnalyticsTracker.userSetOnces.get(2).getString("install"));

        events.postEventData(EventTrack.CyreLio, "UserPropertiesAdd", bundle("coins", "3"));
        events.postEventData(EventTrack.CyreLio, "UserPropertiesAddJson", json("gems", 2));
        // Add values are stored as given: the bundle's coins stay the string 3 and the JSON's gems
        // stay the int 2.
        assertEquals("3", AnalyticsTracker.userAdds.get(0).getString("coins"));
        assertEquals(2, AnalyticsTracker.userAdds.get(1).getInt("gems"));
    }

    @Test
    public void superPropertiesAreReadLiveAndTimersMeasure() throws Exception {
        // Super properties are read when each Track fires, so changing stage between tracks
        // changes the next event's property.
        events.postEventData(EventTrack.CyreLio, "LogActionPublicEventJson", json("stage", 1));
        events.postEventData(EventTrack.CyreLio, "Track", "a");
        assertEquals(1, last().properties.getInt("stage"));
        events.postEventData(EventTrack.CyreLio, "LogActionPublicEventJson", json("stage", 2));
        events.postEventData(EventTrack.CyreLio, "Track", "b");
        assertEquals(2, last().properties.getInt("stage"));

        // Trace: 2 s running, then 5 s paused and not counted, then 1 s running gives a duration
        // of 3000 ms, and the end call merges its win property into the event.
        events.postEventData2(EventTrack.CyreLio, "TrackTimerJson", "trackTimerStart", "battle");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        events.postEventData2(EventTrack.CyreLio, "TrackTimerJson", "trackTimerPause", "battle");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        events.postEventData2(EventTrack.CyreLio, "TrackTimerJson", "trackTimerResume", "battle");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        events.postEventData3(EventTrack.CyreLio, "TrackTimerJson", "trackTimerEnd", "battle", json("win", true));
        assertEquals("battle", last().name);
        assertEquals(3000, last().properties.getLong("duration"));
        assertTrue(last().properties.getBoolean("win"));
    }
}
