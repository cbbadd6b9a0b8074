/*
 * Robolectric tests that launch the game activity with a deep link. They check what reaches the
 * game, the ad SDK and analytics through the lists that UnityPlayer, AppLovinSdk and
 * FirebaseAnalytics record, and they check the adapters. AppServices keeps its state in static
 * fields that outlive a single test. So launch reads the asset's Other section by reflection for
 * tests to change, restore puts the touched switches back, and tests undo any adapters or ad
 * placements they add or remove. Time moves only when idle drains the paused main looper, which is
 * how delays are stepped through.
 */
package app.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.*;
import android.util.Log;
import android.view.*;
import android.widget.TextView;

import com.alibaba.fastjson2.JSONObject;
import com.applovin.sdk.AppLovinSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.qualavik.adapter.AdapterBase;
import com.qualavik.jni.SKMJniBase;
import com.qualavik.service.SKMConfigService;
import com.qualavik.util.debug.SKMDebug;
import com.unity3d.player.UnityPlayer;
import com.wellarex.legends.fight.go.game.SKMActivity;
import com.wellarex.service.JniService;

import java.lang.reflect.Field;
import java.util.*;
import java.util.concurrent.TimeUnit;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import constant.EventKeys;
import notification.EventTrack;
import res.AdViewIds;
import services.AppServices;
import util.EventLogger;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private ActivityController<SKMActivity> controller;
    private SKMActivity activity;
    private LaunchActivity core;
    private JSONObject other;
    /**
     * Filled by Recorder hooks; one test sorts it before comparing, so there only the set of
     * entries matters, not their order.
     */
    private final List<String> calls = new ArrayList<>();

    // Registers under "skm_" + name and records each hook as "name:hook".
    class Recorder extends AdapterBase {
        final String n;
        /**
         * Registers in the static adapter registry during construction, so a test must remove the
         * recorder or restore the map, or the recorder keeps hearing hooks in later tests.
         */
        Recorder(String name) { n = name; AppServices.adapters().addAdapters("skm_" + name, this); }
        @Override public void onStart() { calls.add(n + ":start"); }
        @Override public void onPause() { calls.add(n + ":pause"); }
        @Override public void onResume() { calls.add(n + ":resume"); }
        @Override public void onDestroy() { calls.add(n + ":destroy"); }
        @Override public void onNewIntent(Intent i) { calls.add(n + ":intent"); }
        @Override public void onActivityResult(int req, int res, Intent d) { calls.add(n + ":result" + req); }
        @Override public void handlePushData(boolean fromLaunch) { calls.add(n + ":push"); }
        @Override public void myHandleMessage(Message m) { calls.add(n + ":msg" + m.what); }
    }

    @Before
    public void launch() throws Exception {
        // Both recorders keep static lists, so they are emptied before each launch to hold only
        // this test's entries.
        UnityPlayer.messages.clear();
        AppLovinSdk.reset();
        // The query parameter of this link is what the launch test expects back as the attribution
        // JSON {"utm_source":"ad"}.
        controller = Robolectric.buildActivity(SKMActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("stickman://open?utm_source=ad"))).setup();
        activity = controller.get();
        // Runs what the launch posted for immediate execution without moving the clock.
        idle(0);
        core = AppServices.getCore();
        // otherConfig is private; reflection returns the live object, so a put into other changes
        // what isSplashForced and the splash code read.
        Field f = SKMConfigService.class.getDeclaredField("otherConfig");
        f.setAccessible(true);
        other = (JSONObject) f.get(AppServices.config()); // the asset's "Other", as read
    }

    @After
    public void restore() {
        // The config service and ad manager are static, so switches a test flips would otherwise
        // carry into the next test.
        other.put("lib_ad_open_splash", true);
        other.put("lib_ad_splash_forced", false);
        AppServices.ads().setInterstitialAllowed(true);
        SKMDebug.SetDebug(false);
    }

    /**
     * Runs the main-looper tasks due within ms, advancing the clock by that much; 0 runs only what
     * is already due.
     */
    private static void idle(long ms) { ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS); }

    private boolean splashShown() { return core.splashImage.getVisibility() == View.VISIBLE; }

    /**
     * Leaves and returns after awayMs; with the 1 s delay, 200 ms away shows no app-open splash
     * and 1500 ms does.
     */
    private void returnAfter(long awayMs) {
        controller.pause().stop();
        idle(awayMs); // SPLASH_DELAY is 1 s
        controller.restart().resume();
        idle(0);
    }

    @Test
    public void launchStartsModulesAdaptersAndAppOpenAd() {
        // Shows that the asset config was read during the launch.
        assertTrue(AppServices.config().configParsed);
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
        for (String name : "cmp firebase cyrelio ad google_pay google_play_core fcm".split(" ")) {
            // Each module must be registered under "skm_" plus its name; cmp is the exception,
            // registered as "skm_google_cmp".
            assertNotNull(name, AppServices.adapters().getAdapter(name.equals("cmp") ? "skm_google_cmp" : "skm_" + name));
        }
        assertTrue(UnityPlayer.messages.containsAll(Arrays.asList("Platform.OnResume()",
                "Platform.OnFromDeepLinkConfig(stickman://open?utm_source=ad)",
                "Platform.OnAttributionConfig({\"utm_source\":\"ad\"})")));
        // Message 1000 is still pending because no time has passed since the launch.
        assertTrue(AppServices.handler().hasMessages(1000));
        AppServices.ads().AddAdObject("{\"CpPlaceId\":\"app_open\",\"AdType\":7,\"Total\":1}");
        // Registered after the launch, yet it must still be initialized once the pending launch
        // message runs.
        Recorder late = new Recorder("late");
        // After one second, message 1000 has run, the late recorder is initialized, the app-open
        // ad was requested from AppLovin, and message 6100 is pending.
        idle(1000);
        assertTrue(late.isActivityInitialized());
        assertTrue(AppLovinSdk.getRequests().contains("show APPOPEN max-app-open-01 placement=app_open"));
        assertTrue(AppServices.handler().hasMessages(6100));
        // Play time runs from the launch: the test idles 0 + 1000 + 2000 ms, and each PlaySession
        // tick adds 1000, which gives the 3000 checked below with no pause.
        idle(2000);
        assertFalse(AppServices.handler().hasMessages(6100));
        assertEquals(3000L, EventLogger.getLong(EventKeys.PLAY_TIME)); // kept current while playing
        // Removed so that the shared static registry does not carry the recorder into other tests.
        AppServices.adapters().getAdapterMap().remove("skm_late");
        // The app-open placement counts its show: at Total 1, a return shows no second one.
        assertEquals(1, AppServices.ads().GetAdObject("app_open").mCount);
        // A 1.5 s absence passes the splash delay, yet still only one APPOPEN show is requested,
        // because mCount already equals Total.
        returnAfter(1500);
        assertEquals(1, AppLovinSdk.getRequests().stream().filter(r -> r.startsWith("show APPOPEN")).count());
        // Re-adds app_open with a large Total so that later tests on the shared ad manager are not
        // capped at one show.
        AppServices.ads().AddAdObject("{\"CpPlaceId\":\"app_open\",\"AdType\":7,\"Total\":9999}");
    }

    @Test
    public void gameCallsThroughJniService() {
        // Granting the permission lets the call reach the shadow Vibrator, which records the 120
        // ms.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.VIBRATE);
        JniService.vibrate(120);
        assertEquals(120, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
        JniService.OpenUrl("https://a.b/a");
        assertEquals("https://a.b/a", shadowOf(activity).getNextStartedActivity().getDataString());
        JniService.ChangeOrientation(1); // landscape (0), logged as 0
        // Adds the requested orientation to the logged value: 0 + 0 = 0 here, and 1 + 1 = 2 after
        // switching back, so both must change together.
        assertEquals(0, activity.getRequestedOrientation() + EventLogger.getInt("Orientation"));
        JniService.ChangeOrientation(0); // portrait (1), logged as 1
        assertEquals(2, activity.getRequestedOrientation() + EventLogger.getInt("Orientation"));
        assertEquals("gp", JniService.getChannel());
        // The first call starts an activity whose URI ends in the encoded key; after
        // checkActivities(true) no activity resolves, so the second call returns false.
        assertTrue(JniService.joinQQGroup("k1"));
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("k%3Dk1"));
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(JniService.joinQQGroup("k2"));
        JniService.PaymentReturnData("{\"order\":1}");
        assertTrue(UnityPlayer.messages.contains("Platform.OnPaymentReturn({\"order\":1})"));
        assertFalse(JniService.isIphoneX());
        assertEquals("true", JniService.CheckExternalStoragePermision(""));
        JniService.hideLogo();
        JniService.initSdk(0);
        // CustomMethod dispatches by name; an unknown name given to CustomMethodByString returns
        // an empty string.
        SKMJniBase.CustomMethod("CopyTextToClipboard", "copied");
        assertEquals("copied", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        assertEquals(Build.MODEL, SKMJniBase.CustomMethodByString("DeviceInfo", ""));
        assertEquals(Locale.getDefault().getCountry(), SKMJniBase.CustomMethodByString("getCountry", ""));
        assertEquals("", SKMJniBase.CustomMethodByString("nope", ""));
        UnityPlayer.messages.clear();
        // Back returns false from onKeyDown and sends OnKeyBack; with the list cleared just
        // before, only the back and resume messages follow, in that order.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK)));
        controller.pause().resume();
        assertEquals(Arrays.asList("Platform.OnKeyBack()", "Platform.OnResume()"), UnityPlayer.messages);
    }

    @Test
    public void turningTheScreenKeepsTheActivityAndItsAdapters() {
        // Compared after the turns, to show that no adapter was added or removed.
        int registered = AppServices.adapters().getAdapterMap().size();
        // Turns to landscape, then back to portrait, swapping width and height each time as a real
        // rotation does.
        for (int type : new int[] {1, 0}) {
            JniService.ChangeOrientation(type);
            Configuration turned = new Configuration(activity.getResources().getConfiguration());
            turned.orientation = type == 1 ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
            turned.screenWidthDp = activity.getResources().getConfiguration().screenHeightDp;
            turned.screenHeightDp = activity.getResources().getConfiguration().screenWidthDp;
            controller.configurationChange(turned);
        }
        // The same object from controller.get() shows that the activity took the changes itself
        // instead of being recreated.
        assertSame(activity, controller.get());
        assertEquals(registered, AppServices.adapters().getAdapterMap().size());
        // Once the launch message has run, a showAd call from the game must still produce a reward
        // message after the turns.
        idle(1000);
        UnityPlayer.messages.clear();
        JniService.showAd(4, "revive", 0, 0);
        idle(0);
        assertTrue(UnityPlayer.messages.stream().anyMatch(m -> m.startsWith("Platform.OnVideoAdReward")));
    }

    @Test
    public void lifecycleAndMessagesReachAdapters() {
        // Copied because destroying the activity empties the registry, which the end of this test
        // restores.
        Map<String, AdapterBase> registered = new HashMap<>(AppServices.adapters().getAdapterMap());
        // The recorders take the keys of two modules, so hooks routed to those names reach them.
        for (String name : "google_play_games google_pay".split(" ")) new Recorder(name);
        // A full leave and return plus a new intent; the recorders log nothing for the intent or
        // the push hook, as the expected list shows.
        controller.pause().stop().restart().resume().newIntent(new Intent("x"));
        Intent request = new Intent("pick");
        activity.startActivityForResult(request, 7);
        // Result code -1 is Activity.RESULT_OK; request code 7 appears as
        // google_play_games:result7.
        shadowOf(activity).receiveResult(request, -1, null);
        for (int what : new int[] {6602, 6000}) AppServices.handler().sendEmptyMessage(what);
        idle(0);
        // All hear pause, start and resume; any result reaches play games; 6602 reaches its adapter, 6000 nobody.
        Collections.sort(calls);
        assertEquals("[google_pay:msg6602, google_pay:pause, google_pay:resume, google_pay:start, "
                + "google_play_games:pause, google_play_games:result7, google_play_games:resume, google_play_games:start]",
                calls.toString());
        calls.clear();
        // Destroying the activity must reach both recorders, and afterwards the registry must be
        // empty.
        controller.pause().stop().destroy();
        assertTrue(calls.containsAll(Arrays.asList("google_play_games:destroy", "google_pay:destroy")));
        assertTrue(AppServices.adapters().getAdapterMap().isEmpty());
        // The SDK singletons register once per process: back for the next test.
        AppServices.adapters().getAdapterMap().putAll(registered);
    }

    /**
     * Collects, in order, the parameters of each "skm_fcm" event that FirebaseAnalytics recorded.
     */
    private static List<Bundle> pushesLogged() {
        List<Bundle> logged = new ArrayList<>();
        for (FirebaseAnalytics.Event e : FirebaseAnalytics.events) if (e.name.equals("skm_fcm")) logged.add(e.params);
        return logged;
    }

    @Test
    public void tappedPushIsLoggedAtLaunchAndWhileRunning() {
        // The event list is static and shared with earlier tests, so it is emptied before the
        // first check.
        FirebaseAnalytics.events.clear();
        idle(1000);
        assertTrue(pushesLogged().isEmpty()); // a plain launch
        // A launch with a message id, a sender and two data extras; the logged event keeps
        // campaign and reward, adds source, and drops the id and sender.
        Intent push = new Intent().putExtra("google.message_id", "m1").putExtra("from", "42")
                .putExtra("campaign", "spring_sale").putExtra("reward", "gems_50");
        // A second activity started with the push intent logs exactly one event after its launch
        // delay.
        ActivityController<SKMActivity> pushed = Robolectric.buildActivity(SKMActivity.class, push).setup();
        idle(1000);
        List<Bundle> logged = pushesLogged();
        assertEquals(1, logged.size());
        Bundle b = logged.get(0);
        assertEquals("[campaign, reward, source]", new TreeSet<>(b.keySet()).toString());
        assertEquals("firebase_push spring_sale gems_50", b.getString("source") + " " + b.getString("campaign") + " " + b.getString("reward"));
        // A new intent with another message id logs a second event; an intent without push extras
        // logs none, so the total stays 2.
        pushed.newIntent(new Intent(push).putExtra("google.message_id", "m2"));
        pushed.newIntent(new Intent("x"));
        assertEquals(2, pushesLogged().size());
    }

    @Test
    public void appOpenAdOnReturnAndItsHolds() {
        other.put("lib_ad_open_splash", false); // the splash image, then message 1004
        // 200 ms away is below the 1 s splash delay, so message 1004 is not pending.
        returnAfter(200);
        assertFalse(AppServices.handler().hasMessages(1004));
        // 1500 ms away passes the delay: the splash image shows and message 1004 waits.
        returnAfter(1500);
        assertTrue(splashShown() && AppServices.handler().hasMessages(1004));
        // After 800 ms, message 1004 has run and the interstitial was requested in place of the
        // app-open ad.
        idle(800);
        assertFalse(AppServices.handler().hasMessages(1004));
        // The interstitial shown as the app-open ad closes: the splash goes with it.
        assertTrue(AppLovinSdk.getRequests().contains("show INTER max-interstitial-graphic-01"));
        idle(500);
        assertFalse(splashShown());
        // A page opened by openUrlLater holds the splash until the next resume.
        core.openUrlLater("https://a.b/page");
        idle(0);
        assertEquals("https://a.b/page", shadowOf(activity).getNextStartedActivity().getDataString());
        // While the page opened above holds the splash, showSplashAd posts nothing; the pause and
        // resume that follow release the hold.
        core.showSplashAd(5000);
        assertFalse(AppServices.handler().hasMessages(1004));
        controller.pause().resume();
        core.showSplashAd(5000);
        assertTrue(AppServices.handler().hasMessages(1004));
        idle(800);
        AppServices.handler().sendEmptyMessage(1003);
        // A purchase in progress turns full-screen ads off.
        AppServices.ads().setInterstitialAllowed(false);
        // With full-screen ads turned off, even a long absence shows neither the splash image nor
        // message 1004.
        returnAfter(1500);
        assertFalse(splashShown() || AppServices.handler().hasMessages(1004));
        // A forced splash with the star favor adapter is type 15: its track is told to show.
        other.put("lib_ad_splash_forced", true);
        AppServices.adapters().addAdapters("skm_star_favor_splash", new AdapterBase() { });
        List<String> events = new ArrayList<>();
        // Records each StarFavorSplash event's action into events.
        AppServices.getEventCenter().register(EventTrack.StarFavorSplash, e -> events.add(e.mEventAction), true);
        // With the forced flag on and a "skm_star_favor_splash" adapter registered,
        // showInterstitial must lead to exactly one ShowAd action within 800 ms.
        core.showInterstitial(2, 5000);
        idle(800);
        assertEquals(Arrays.asList("ShowAd"), events);
        // Removed so that later tests do not take the forced-splash path through this adapter.
        AppServices.adapters().getAdapterMap().remove("skm_star_favor_splash");
    }

    @Test
    public void overlaysLoadingWebPopupAndNotice() {
        // The loading overlay exists only after the posted show has run, which is why the test
        // idles before reading it.
        core.showLoadingLater();
        idle(0);
        View loading = core.loadingView;
        core.hideLoadingLater();
        idle(0);
        assertFalse(loading.isShown());
        core.showLoadingLater();
        idle(0);
        // The second show reuses the first view rather than building a new one.
        assertTrue(loading == core.loadingView && loading.isShown());

        View root = activity.getWindow().getDecorView();
        // A "privacy" request gets the title "Privacy Policy" and loads the given URL in the
        // popup's WebView.
        core.showDialogLater("https://a.b/privacy", "privacy");
        idle(0);
        popup.WebPopup popup = core.webPopup;
        assertEquals("Privacy Policy", ((TextView) root.findViewById(AdViewIds.title)).getText().toString());
        assertEquals("https://a.b/privacy", shadowOf((android.webkit.WebView) root.findViewById(AdViewIds.webView)).getLastLoadedUrl());
        core.showDialogLater("https://a.b/terms", "subscribe");
        idle(0);
        // A second request while the popup is open keeps the same WebPopup instead of stacking
        // another.
        assertSame(popup, core.webPopup);
        // Closing the popup clears core.webPopup and removes the WebView from the window.
        root.findViewById(AdViewIds.closeButton).performClick();
        assertNull(core.webPopup);
        assertNull(root.findViewById(AdViewIds.webView));
        popup.show(activity, "https://a.b/terms", "subscribe", null); // shown again after its close
        assertNotNull(root.findViewById(AdViewIds.webView));

        // Publishes the notice through remote config; the idle lets the update arrive before
        // showNoticeLater reads it.
        FirebaseRemoteConfig.publish(Collections.singletonMap(EventKeys.NOTICE_CONFIG, "{\"url\":\"https://a.b/news\","
                + "\"title\":\"News\",\"content\":\"Update\",\"positiveText\":\"OK\",\"showClose\":true}"));
        idle(0);
        core.showNoticeLater();
        idle(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("News", shadowOf(dialog).getTitle().toString());
        // The positive button closes the dialog and opens the notice's url.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(dialog.isShowing());
        assertEquals("https://a.b/news", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void debugViewAndButtonInDebug() {
        // Makes the "skm_debug" tag loggable at every level, so Robolectric's log shadow keeps
        // debug output.
        ShadowLog.setLoggable("skm_debug", Log.VERBOSE);
        SKMDebug.SetDebug(true);
        // A fresh activity is built after SetDebug(true), since the launch in @Before ran with
        // debug off.
        View root = Robolectric.buildActivity(SKMActivity.class).setup().get().getWindow().getDecorView();
        View button = root.findViewById(AdViewIds.debug_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        // Clicking the button shows the debug view, whose text must include "skm_ad" log lines.
        button.performClick();
        TextView debugView = root.findViewById(AdViewIds.debug_view);
        assertTrue(debugView.isShown() && debugView.getText().toString().contains("skm_ad"));
    }
}
