/*
 * Runs FirebaseAdapter under Robolectric. A remote config template is published, the adapter is
 * started with the defaults resource and a sink that collects each SKMList it emits, and the main
 * looper is idled to deliver the resulting tasks. Keys that have a handler (ad objects, IAP
 * config, app luck, MAX config, mediated platforms, config version) go to that handler and are
 * left out of the sink's list. Every other key reaches the sink with its value, type and source.
 * Further tests cover fetch retries, live updates, in-app update modes, fallback lookups before a
 * fetch, analytics commands, MAX revenue totals, consent mode from the TCF string and push
 * messages.
 */
package app.firebase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.qualavik.ad.SKMAdListener;
import com.qualavik.ad.data.SKMAdInfo;
import com.qualavik.applovin.core.SKMApplovinMaxMgr;
import com.qualavik.firebase.core.fcm.SKMMyFirebaseMessagingService;
import com.qualavik.google.SKMGooglePlayCoreMgr;
import com.qualavik.model.SKMFBCData;
import com.qualavik.model.SKMList;
import com.qualavik.util.SKMBundle;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import consent.ConsentManager;
import constant.AdCallType;
import constant.EventKeys;
import core.CoreAdapter;
import notification.EventCenter;
import notification.EventTrack;
import services.AppServices;
import settings.Constants;
import util.EventLogger;

@RunWith(RobolectricTestRunner.class)
public class FirebaseAdapterTest {
    /**
     * Records what the subscribers hear, as action:arg0 for AppLuck and key=value for MaxMgr, and
     * is cleared in setUp so each test sees only its own posts.
     */
    private static final List<String> posted = Collections.synchronizedList(new ArrayList<>());
    /**
     * Every SKMList the adapter hands to its sink, in order, and a fresh test instance starts with
     * it empty.
     */
    private final List<SKMList> lists = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppServices.adapters().setActivity(activity);
        // The revenue total is stored persistently, so it is zeroed before the tests that sum it.
        EventLogger.putFloat(EventKeys.TOTAL_REVENUE_KEY, 0f);
        FirebaseAnalytics.events.clear();
        FirebaseAnalytics.consent.clear();
        posted.clear();
        // These formats produce the entries customize:{"s":1} and max_config={"m":1} that the
        // fetch test looks for.
        AppServices.getEventCenter().subscribe(EventTrack.AppLuck, e -> posted.add(e.mEventAction + ":" + e.getString(0)));
        AppServices.getEventCenter().subscribe(EventTrack.MaxMgr, e -> posted.add(e.getString(0) + "=" + e.getString(1)));
    }

    /** Leaves no server template, failure, IAP configuration or available update to later tests. */
    @After
    public void tearDown() {
        FirebaseRemoteConfig.publish(new HashMap<>());
        FirebaseRemoteConfig.failNextFetches(0);
        AppServices.iapTools().payConfigs.clear();
        AppUpdateManagerFactory.setUpdateAvailable(false);
        AppUpdateManagerFactory.startedFlows.clear();
    }

    /** Publishes the template, starts the adapter as SKMActivity does, and lets the main looper deliver the tasks. */
    private void start(String... template) {
        Map<String, String> t = new HashMap<>();
        // The template is given as alternating key and value, and an odd count would throw on
        // template[i + 1].
        for (int i = 0; i < template.length; i += 2) {
            t.put(template[i], template[i + 1]);
        }
        FirebaseRemoteConfig.publish(t);
        // Starting with the real defaults resource means keys missing from the template still show
        // up with a default source.
        FirebaseAdapter.start(Constants.REMOTE_CONFIG_DEFAULTS, data -> lists.add(data));
        idle();
    }

    private static void idle() {
        // Runs every main-looper task that is due, which is where the fetch results are delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Map<String, SKMFBCData> byKey(SKMList list) {
        Map<String, SKMFBCData> map = new HashMap<>();
        list.mDataList.forEach(d -> map.put(d.mKey, d));
        return map;
    }

    private static List<Bundle> logged(String name) {
        List<Bundle> found = new ArrayList<>();
        FirebaseAnalytics.events.stream().filter(e -> e.name.equals(name)).forEach(e -> found.add(e.params));
        return found;
    }

    private static Bundle lastEvent(String name) {
        List<Bundle> found = logged(name);
        return found.get(found.size() - 1);
    }

    @Test
    public void fetchSendsEachKeyToItsHandlerAndTheRestToTheSink() {
        start("InterstitialCd", "120", "level_max_int", "50", "lib_config_version", "9",
                "home_ad_object", "{\"CpPlaceId\":\"fb_home\",\"AdType\":3,\"AdIdx\":1}",
                "shop_iap_config", "[{\"payId\":1,\"productId\":\"fb_coins\",\"payType\":1,\"type\":1}]",
                "app_luck_config", "{\"s\":1}", "max_config", "{\"m\":1}",
                "ad_mediated_platform", "{\"splash\":{},\"int\":{},\"reward\":{}}");

        // One successful fetch gives exactly one list to the sink.
        assertEquals(1, lists.size());
        Map<String, SKMFBCData> data = byKey(lists.get(0));
        assertEquals("50", data.get("level_max_int").mValue);
        assertEquals(1, data.get("level_max_int").mDataType);
        assertEquals(FirebaseRemoteConfig.VALUE_SOURCE_REMOTE, data.get("InterstitialCd").mSource);
        // SPLASH_DELAY is not in the template, so its value comes from the defaults.
        assertEquals(FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT, data.get("SPLASH_DELAY").mSource);
        // Handled keys are used up by their handlers and never reach the sink.
        for (String handled : new String[]{"home_ad_object", "shop_iap_config", "app_luck_config",
                "max_config", "ad_mediated_platform", "lib_config_version"}) {
            assertFalse(handled, data.containsKey(handled));
        }
        assertNotNull(AppServices.ads().GetAdObject("fb_home"));
        assertTrue(AppServices.iapTools().payConfigs.containsKey("fb_coins"));
        assertTrue(posted.toString(), posted.contains("customize:{\"s\":1}"));
        assertTrue(posted.toString(), posted.contains("max_config={\"m\":1}"));
        // Typed lookups return the fetched 120 and SPLASH_DELAY's default of 1.0.
        assertEquals(120L, CoreAdapter.getConfigLong("InterstitialCd"));
        assertEquals(1.0, CoreAdapter.getConfigDouble(EventKeys.SPLASH_DELAY), 0);
    }

    @Test
    public void failedFetchRetriesThreeTimesThenUsesCachedValues() {
        // More queued failures than attempts, so every attempt fails.
        FirebaseRemoteConfig.failNextFetches(10);
        int before = FirebaseRemoteConfig.serverFetches;
        start("level_max_int", "7");

        // One first attempt plus three retries gives four server fetches.
        assertEquals(4, FirebaseRemoteConfig.serverFetches - before);
        assertEquals(1, lists.size());
        Map<String, SKMFBCData> data = byKey(lists.get(0));
        // Nothing from the failed template appears, and InterstitialCd reports 300, the same value
        // the fallback test reads with no fetch.
        assertFalse(data.containsKey("level_max_int"));
        assertEquals("300", data.get("InterstitialCd").mValue);
        // The retries added no second update listener: a live update is applied once.
        FirebaseRemoteConfig.publish(Map.of("level_max_int", "8"));
        idle();
        assertEquals(2, lists.size());
    }

    @Test
    public void liveUpdateAppliesOnlyItsKeys() {
        start("a_int", "1", "b_int", "2");
        // Drops the list from the first fetch so that only the live update's list is counted.
        lists.clear();
        FirebaseRemoteConfig.publish(Map.of("a_int", "1", "b_int", "3",
                "live_ad_object", "{\"CpPlaceId\":\"fb_live\",\"AdType\":3}"));
        idle();

        assertEquals(1, lists.size());
        Map<String, SKMFBCData> data = byKey(lists.get(0));
        // Only b_int changed, from 2 to 3, so the unchanged a_int and the ad object key are both
        // left out.
        assertEquals(Collections.singleton("b_int"), data.keySet());
        assertEquals("3", data.get("b_int").mValue);
        // Ad object keys that arrive in a live update are not applied, so fb_live is never
        // registered.
        assertNull(AppServices.ads().GetAdObject("fb_live"));
    }

    @Test
    public void updateModeThreeStartsTheUpdateButALiveUpdateDoesNot() {
        AppUpdateManagerFactory.setUpdateAvailable(true);
        AppUpdateManagerFactory.startedFlows.clear();
        // Mode 3 starts one immediate update flow during the start fetch.
        start(EventKeys.APP_UPDATE_MODE_KEY, "3");
        assertEquals(Collections.singletonList(AppUpdateType.IMMEDIATE), AppUpdateManagerFactory.startedFlows);

        AppUpdateManagerFactory.startedFlows.clear();
        // The same mode arriving in a live update starts no flow.
        FirebaseRemoteConfig.publish(Map.of(EventKeys.APP_UPDATE_MODE_KEY, "3", "x_int", "1"));
        idle();
        assertTrue(AppUpdateManagerFactory.startedFlows.isEmpty());
    }

    @Test
    public void otherUpdateModesPostAppUpdateToPlayCore() throws Exception {
        AppUpdateManagerFactory.setUpdateAvailable(true);
        // Initializes the Play Core manager with the activity, then sleeps and idles so the work
        // it started has finished before start runs.
        SKMGooglePlayCoreMgr.getInstance().initActivity(activity);
        Thread.sleep(200);
        idle();
        AppUpdateManagerFactory.startedFlows.clear();
        start(EventKeys.APP_UPDATE_MODE_KEY, "2");
        // Polls up to 100 times at 20 ms, about 2 s in all, because the flow starts
        // asynchronously.
        for (int i = 0; i < 100 && AppUpdateManagerFactory.startedFlows.isEmpty(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(Collections.singletonList(AppUpdateType.IMMEDIATE), AppUpdateManagerFactory.startedFlows);
    }

    @Test
    public void typedLookupsFallBackBeforeAFetch() throws Exception {
        // Clears the private static instance so that start builds a new adapter instead of reusing
        // one from an earlier test.
        Field instance = FirebaseAdapter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        FirebaseAdapter.start(0, lists::add); // defaults id 0: no remote config, so the fallbacks answer
        // The fallbacks are 300 and 1 for the named longs, 0.0 for the double and an empty string
        // for the string.
        assertEquals(300L, CoreAdapter.getConfigLong("InterstitialCd"));
        assertEquals(1L, CoreAdapter.getConfigLong("BackToMainAd"));
        assertEquals(0.0, CoreAdapter.getConfigDouble(EventKeys.SPLASH_DELAY), 0);
        assertEquals("", CoreAdapter.getConfigString(EventKeys.NOTICE_CONFIG));
    }

    @Test
    public void analyticsCommandsThroughTheEventCenter() {
        start();
        EventCenter center = AppServices.getEventCenter();
        center.postEventData2(EventTrack.FirebaseEvent, "UserProperty", "vip", "1");
        // logBundle logs level_up with the bundle's entries as its parameters.
        center.logBundle(EventTrack.FirebaseEvent, "level_up", SKMBundle.of("level", "3"));
        center.postEventData(EventTrack.FirebaseEvent, "UserPropertiesNBundle", SKMBundle.of("country", "DE"));
        SKMAdInfo info = SKMAdInfo.Create();
        info.mAdPlatform = "admob";
        info.mRevenue = 0.02;
        // An ad info posted this way logs the revenue event with value 0.02 but no ad_impression,
        // unlike the MAX path below.
        center.postEventData(EventTrack.FirebaseEvent, "LogEvent_AdInfo", info);

        assertEquals("1", FirebaseAnalytics.userProperties.get("vip"));
        assertEquals("DE", FirebaseAnalytics.userProperties.get("country"));
        assertEquals("3", lastEvent("level_up").getString("level"));
        assertEquals(0, logged("ad_impression").size());
        assertEquals(0.02, lastEvent(EventKeys.AD_REVENUE_EVENT).getDouble("value"), 1e-9);
    }

    /** A MAX interstitial's revenue, reported as SKMApplovinMaxMgr's units report it. */
    private static void maxRevenue(double revenue) {
        // Sends a revenue callback for an interstitial MaxAd carrying the given revenue through
        // the MAX manager's listener path.
        SKMApplovinMaxMgr.AddListener(AdCallType.CALL_Revenue, 3, "int", null, false,
                new MaxAd("unit_int", MaxAdFormat.INTERSTITIAL, revenue));
    }

    @Test
    public void maxRevenueIsLoggedAndTheTotalKeptUntilOneCent() {
        start();
        // A listener is set on the MAX manager before any revenue callback is sent.
        SKMApplovinMaxMgr.SetListener(new SKMAdListener());
        // Trace: 0.004 plus 0.003 is 0.007, below one cent, so no total event is logged and the
        // stored total is 0.007.
        maxRevenue(0.004);
        maxRevenue(0.003);
        assertEquals(2, logged("ad_impression").size());
        assertEquals(2, logged(EventKeys.AD_REVENUE_EVENT).size());
        assertEquals("AppLovin", lastEvent("ad_impression").getString("ad_platform"));
        assertEquals(0, logged(EventKeys.TOTAL_REVENUE_EVENT).size());
        assertEquals(0.007f, EventLogger.getFloat(EventKeys.TOTAL_REVENUE_KEY), 1e-6);

        // 0.007 plus 0.005 is 0.012, which reaches one cent, so the total event logs 0.012 and the
        // stored total resets to 0.
        maxRevenue(0.005);
        assertEquals(0.012, lastEvent(EventKeys.TOTAL_REVENUE_EVENT).getDouble("value"), 1e-6);
        assertEquals(0f, EventLogger.getFloat(EventKeys.TOTAL_REVENUE_KEY), 0);

        // With an IAP configuration active, revenue goes to the value tracker and the total is left alone.
        AppServices.iapTools().payConfigs.put("p", new ArrayList<>());
        AppServices.tracker().setEnabled(true);
        // The tracked sum is read first so the check is relative to whatever earlier tests left
        // there.
        float tracked = EventLogger.getFloat(EventKeys.AD_REVENUE_TRACK_KEY);
        maxRevenue(0.02);
        assertEquals(tracked + 0.02f, EventLogger.getFloat(EventKeys.AD_REVENUE_TRACK_KEY), 1e-6);
        assertEquals(0f, EventLogger.getFloat(EventKeys.TOTAL_REVENUE_KEY), 0);
    }

    /** The TCF purpose string, where a consent tool stores it (the default preferences). */
    private void storePurposeConsents(String purposes) {
        // commit writes synchronously, so the adapter reads the new string straight away.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("IABTCF_PurposeConsents", purposes).commit();
    }

    @Test
    public void consentModeFromTheTcfStringAndCmpEventsReportedOnce() {
        // All ten purposes are consented, which grants every consent type.
        storePurposeConsents("1111111111");
        // As ConsentManager writes them.
        EventLogger.putString(EventKeys.CMP_FLOW, "first_flow");
        EventLogger.putString(EventKeys.CMP_LOAD_RESULT, "show_success");
        EventLogger.putString(EventKeys.CMP_CONSENT_STATUS, "obtained");
        ConsentManager.getInstance();
        start();
        // Start reports the stored CMP flow and load result as cmp_pop_show and cmp_pop_status.
        assertEquals("show_success", lastEvent("cmp_pop_show").getString("result"));
        assertEquals("first_flow", lastEvent("cmp_pop_status").getString("source"));

        AppServices.getConsentListener().updateConsent();
        AppServices.getConsentListener().reportCmpEvents();
        // The later update and report calls do not log either event a second time.
        assertEquals(1, logged("cmp_pop_show").size());
        assertEquals(1, logged("cmp_pop_status").size());
        for (ConsentType type : ConsentType.values()) {
            assertEquals(ConsentStatus.GRANTED, FirebaseAnalytics.consent.get(type));
        }
        // With only purpose 1 consented, ad storage stays granted while ad user data and analytics
        // storage are denied.
        storePurposeConsents("1");
        AppServices.getConsentListener().updateConsent();
        assertEquals(ConsentStatus.GRANTED, FirebaseAnalytics.consent.get(ConsentType.AD_STORAGE));
        assertEquals(ConsentStatus.DENIED, FirebaseAnalytics.consent.get(ConsentType.AD_USER_DATA));
        assertEquals(ConsentStatus.DENIED, FirebaseAnalytics.consent.get(ConsentType.ANALYTICS_STORAGE));
    }

    @Test
    public void pushMessageIsLoggedAsAnAnalyticsEvent() {
        start();
        Bundle message = new Bundle();
        message.putString("from", "sender");
        message.putString("gift", "gold");
        // Builds the messaging service through Robolectric and delivers the bundle to it as a
        // push.
        Robolectric.buildService(SKMMyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(message));
        // The skm_fcm event's source parameter is FIREBASE_PAYLOAD.
        assertEquals(EventKeys.FIREBASE_PAYLOAD, lastEvent("skm_fcm").getString(EventKeys.FIREBASE_SOURCE));
    }
}
