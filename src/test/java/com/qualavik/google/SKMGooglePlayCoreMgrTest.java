/*
 * Checks how SKMGooglePlayCoreMgr reacts to actions posted on the event center's GooglePlayCore
 * track. "GotoReview" or "gotoReview" launches the review flow. "appUpdate" starts an update flow
 * chosen by the remote app_update_mode value. openStorePage opens the store or falls back to the
 * URL, and an "Empty" action is reported on the SKMFBCrashlytics track. Review and update work
 * finishes off the test thread, so these tests poll or sleep before they assert, while store-page
 * and activity-result handling are checked at once.
 */
package com.qualavik.google;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.qualavik.event.SKMEvent;
import com.wellarex.legends.fight.go.game.SKMActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import model.EmptyPayload;
import notification.EventTrack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import services.AppServices;

@RunWith(RobolectricTestRunner.class)
public class SKMGooglePlayCoreMgrTest {
    /**
     * Static, because the report listener is registered only once (guarded by reportsHooked) and
     * writes into this list on every later test. Tests clear it before use, and the synchronized
     * wrapper covers adds made from another thread.
     */
    private static final List<Object> reports = Collections.synchronizedList(new ArrayList<>());
    private static boolean reportsHooked;
    private SKMActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(SKMActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // message 1000 starts the adapters
        // Events are posted only after the adapter has its activity.
        assertTrue(AppServices.adapters().getAdapter("skm_google_play_core").isActivityInitialized());
        // Reset the factory state that is shared between tests: an update is available, no flows
        // have been recorded, and review requests succeed.
        AppUpdateManagerFactory.setUpdateAvailable(true);
        AppUpdateManagerFactory.startedFlows.clear();
        ReviewManagerFactory.setRequestError(null);
        if (!reportsHooked) {
            reportsHooked = true;
            AppServices.getEventCenter().register(EventTrack.SKMFBCrashlytics, e -> reports.add(e.getObject()), true);
        }
    }

    /**
     * Polls up to 100 × 20 ms = 2 s, then asserts. A timeout therefore fails the test instead of
     * hanging it.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Publishes the mode, activates it, then idles the main looper so the completion listeners run
     * before the next appUpdate reads the mode.
     */
    private static void setUpdateMode(String mode) {
        FirebaseRemoteConfig.publish(Collections.singletonMap("app_update_mode", mode));
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
        FirebaseRemoteConfig.getInstance().activate();
        ShadowLooper.idleMainLooper();
    }

    private static void postAppUpdate(Object arg) throws InterruptedException {
        AppServices.getEventCenter().postEventData(EventTrack.GooglePlayCore, "appUpdate", arg);
        // A fixed wait, because an action that starts nothing leaves nothing to poll for.
        Thread.sleep(200);
    }

    @Test
    public void reviewEventsLaunchTheReviewFlowOnTheExecutor() throws Exception {
        // launchedFlows keeps counting across tests, so it is compared against the value read
        // here. Both spellings of the action count, giving before + 2.
        int before = ReviewManagerFactory.launchedFlows;
        AppServices.getEventCenter().postEvent(EventTrack.GooglePlayCore, "GotoReview");
        AppServices.getEventCenter().postEvent(EventTrack.GooglePlayCore, "gotoReview");
        await(() -> ReviewManagerFactory.launchedFlows == before + 2);

        ReviewManagerFactory.setRequestError(new IllegalStateException("no play store"));
        AppServices.getEventCenter().postEvent(EventTrack.GooglePlayCore, "gotoReview");
        // A failed review request must launch no flow, so the count stays at before + 2.
        Thread.sleep(200);
        assertEquals(before + 2, ReviewManagerFactory.launchedFlows);
    }

    @Test
    public void appUpdateFollowsTheRemoteModeAndResultsReachTheFlow() throws Exception {
        // Modes 0 and 3 start no flow when appUpdate is posted with no argument.
        for (String mode : Arrays.asList("0", "3")) {
            setUpdateMode(mode);
            postAppUpdate(null);
        }
        assertTrue(AppUpdateManagerFactory.startedFlows.isEmpty());

        setUpdateMode("1");
        postAppUpdate(null);
        // Mode 1 with no argument starts an immediate flow, and the argument "flexible" starts a
        // flexible one as the second entry.
        await(() -> AppUpdateManagerFactory.startedFlows.equals(List.of(AppUpdateType.IMMEDIATE)));
        postAppUpdate("flexible");
        await(() -> AppUpdateManagerFactory.startedFlows.size() == 2);
        assertEquals(AppUpdateType.FLEXIBLE, (int) AppUpdateManagerFactory.startedFlows.get(1));

        // Mode 3: the forced update starts again when the user backs out of it.
        AppServices.appUpdater().startUpdate();
        // startUpdate records its flow synchronously, so no await is needed.
        assertEquals(3, AppUpdateManagerFactory.startedFlows.size());
        // A canceled result for request code 99007 restarts the flow (3 becomes 4). A successful
        // result, or a canceled result for another code, starts nothing.
        AppServices.getCore().onActivityResult(99007, Activity.RESULT_CANCELED, null);
        assertEquals(4, AppUpdateManagerFactory.startedFlows.size());
        AppServices.getCore().onActivityResult(99007, Activity.RESULT_OK, null);
        AppServices.getCore().onActivityResult(1234, Activity.RESULT_CANCELED, null);
        assertEquals(4, AppUpdateManagerFactory.startedFlows.size());

        // With no update available, startUpdate starts no flow.
        AppUpdateManagerFactory.setUpdateAvailable(false);
        AppServices.appUpdater().startUpdate();
        assertEquals(4, AppUpdateManagerFactory.startedFlows.size());
        // Puts the remote mode back to 0 for whatever runs next.
        setUpdateMode("0");
    }

    @Test
    public void storePageOpensTheStoreOrTheUrlAndLogsTheOutcome() {
        SKMGooglePlayCoreMgr mgr = SKMGooglePlayCoreMgr.getInstance();
        String url = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage("com.android.vending");
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new android.content.pm.ActivityInfo();
        storeApp.activityInfo.packageName = "com.android.vending";
        storeApp.activityInfo.name = "Store";
        // Makes the store package resolve this intent, so the first open targets the store app.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, storeApp);
        FirebaseAnalytics.events.clear();

        mgr.openStorePage(activity);
        assertEquals("com.android.vending", shadowOf(activity).getNextStartedActivity().getPackage());
        shadowOf(activity.getPackageManager()).removeResolveInfosForIntent(store, "com.android.vending");
        // Once the store no longer resolves, the page opens as a plain VIEW of the same URL with
        // no package.
        mgr.openStorePage(activity);
        Intent plain = shadowOf(activity).getNextStartedActivity();
        assertNull(plain.getPackage());
        assertEquals(url, plain.getDataString());

        // With activity checking on, starting an intent that nothing resolves throws. The third
        // open therefore logs review_failed after two review_opened events.
        shadowOf(activity.getApplication()).checkActivities(true);
        mgr.openStorePage(activity);
        List<String> names = new ArrayList<>();
        for (FirebaseAnalytics.Event e : FirebaseAnalytics.events) {
            names.add(e.name);
        }
        assertEquals(Arrays.asList("review_opened", "review_opened", "review_failed"), names);
    }

    @Test
    public void emptyActionReportsThePayload() {
        reports.clear();
        SKMEvent event = new SKMEvent(EventTrack.GooglePlayCore, "Empty");
        // Payload {"a":1}. onEvent runs synchronously, so exactly one EmptyPayload is reported by
        // the time it returns.
        event.resetData(EventTrack.GooglePlayCore, "Empty", "{\"a\":1}", null, null, null);
        SKMGooglePlayCoreMgr.getInstance().onEvent(event);
        assertEquals(1, reports.size());
        assertTrue(reports.get(0) instanceof EmptyPayload);
    }
}
