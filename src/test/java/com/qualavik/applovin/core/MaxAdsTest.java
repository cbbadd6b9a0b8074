/*
 * Checks that ad calls made through JniService reach SKMApplovinMaxMgr and its units, using the
 * type codes the tests pair with each format: 2 for banner, 3 for interstitial, 4 for rewarded and
 * 5 for native. Each test launches a new SKMActivity after clearing the static singletons, so the
 * manager and SDK initialization are rebuilt every time. Results are read from three places: the
 * strings recorded by the listener, the AppLovinSdk request log, and the view tree. SDK callbacks
 * are posted to the main looper, so every call is followed by idle() before anything is asserted.
 */
package com.qualavik.applovin.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import analytics.AnalyticsTracker;

import com.applovin.sdk.AppLovinSdk;
import com.qualavik.ad.SKMAdListener;
import com.qualavik.ad.data.SKMAdInfo;
import com.qualavik.ad.data.SKMAdParam;
import com.qualavik.ad.data.SKMAdParamUnit;
import com.qualavik.applovin.core.ad.SKMAdBanner;
import com.qualavik.applovin.core.ad.SKMAdNative;
import com.qualavik.applovin.core.ad.SKMAdNativeBanner;
import com.unity3d.player.UnityPlayer;
import com.wellarex.legends.fight.go.game.R;
import com.wellarex.legends.fight.go.game.SKMActivity;
import com.wellarex.service.JniService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import services.AppServices;
import util.ScreenUtil;

/** The game's ad calls through JniService reach SKMApplovinMaxMgr ("skm_ad") and its units. */
@RunWith(RobolectricTestRunner.class)
public class MaxAdsTest {
    private ActivityController<SKMActivity> controller;
    private SKMActivity activity;
    private final List<String> events = new ArrayList<>();

    /**
     * Nulls a static field through reflection. Passing null as the target only works for static
     * fields, and a renamed field throws NoSuchFieldException, which makes launch fail.
     */
    private static void clear(Class<?> cls, String field) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Runs only the main-looper tasks that are due now. Delayed work, such as the 2 s reload
     * retry, needs idleFor to advance the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void launch() throws Exception {
        // Without these resets, the manager and ad manager from an earlier test would keep their
        // units and listener into this one.
        clear(SKMApplovinMaxMgr.class, "instance");
        clear(AppServices.class, "adManager");
        // Clearing the request log and the game messages lets each test count requests and
        // messages from zero.
        AppLovinSdk.reset();
        UnityPlayer.messages.clear();
        controller = Robolectric.buildActivity(SKMActivity.class).setup();
        activity = controller.get();
        // The SDK starts on a pool thread and calls back on the main looper.
        for (int i = 0; i < 500 && !AppLovinSdk.getRequests().toString().contains("initialize key="); i++) {
            Thread.sleep(10);
        }
        // The loop above waits at most 500 × 10 ms = 5 s for the initialize request. This idle
        // then delivers the completion that the SDK posted back.
        idle();
        assertTrue(AppLovinSdk.getInstance(activity).isInitialized());
    }

    /**
     * Turns each callback into a string, so a whole sequence can be checked with one list
     * comparison. Status strings carry the status number and the place id, for example
     * "status4:level_end".
     */
    private SKMAdListener recorder() {
        return new SKMAdListener() {
            @Override public void onAdStatusListen(SKMAdInfo info) { events.add("status" + info.mStatus + ":" + info.mPlaceId); }
            @Override public void onAdImpressionListen(SKMAdInfo info) { events.add("impression"); }
            @Override public void onAdRevenueListen(SKMAdInfo info) { events.add("revenue" + info.mRevenue); }
            @Override public void onVideoAdReward(SKMAdInfo info) { events.add("reward"); }
        };
    }

    @Test
    public void interstitialShowsOnceLoadedAndReloadRetriesAfterFailure() {
        SKMApplovinMaxMgr.SetListener(recorder());
        assertTrue(JniService.checkAd(3, "level_end"));
        // Only the next load fails, which is the reload started when the ad closes. The initial
        // load has already succeeded, as checkAd showed.
        AppLovinSdk.setLoadFailures(1);
        JniService.showAd(3, "level_end", 0, 0);
        idle();
        assertEquals(Arrays.asList("status4:level_end", "impression", "revenue0.002", "reward", "status0:level_end"), events);
        assertTrue(AppLovinSdk.getRequests().contains("show INTER max-interstitial-01"));
        // The analytics plugin's ad_revenue carries the amount MAX paid.
        assertEquals(0.002, AnalyticsTracker.events.stream().filter(e -> e.name.equals("ad_revenue"))
                .findFirst().get().properties.optDouble("revenue"), 1e-9);
        // The reload after the close failed; the retry comes 2 s later.
        assertFalse(JniService.checkAd(3, "level_end"));
        // Loads counted: the initial one, the failed reload after the close, and this delayed
        // retry, giving 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(JniService.checkAd(3, "level_end"));
        assertEquals(3, AppLovinSdk.getRequests().stream().filter("load INTER max-interstitial-01"::equals).count());
    }

    @Test
    public void displayFailureIsReportedAndReloads() {
        SKMApplovinMaxMgr.SetListener(recorder());
        // When the show fails, the listener gets status 8, and a second load follows right away,
        // so the unit is ready again.
        AppLovinSdk.setDisplayFailure(true);
        JniService.showAd(3, "level_end", 0, 0);
        idle();
        assertTrue(events.contains("status8:level_end"));
        assertEquals(2, AppLovinSdk.getRequests().stream().filter("load INTER max-interstitial-01"::equals).count());
        assertTrue(JniService.checkAd(3, "level_end"));
    }

    @Test
    public void rewardedAdReachesTheGame() {
        // No listener is set here. The reward has to reach the game as a UnityPlayer message
        // containing OnVideoAdReward.
        JniService.showAd(4, "revive", 0, 0);
        idle();
        assertTrue(AppLovinSdk.getRequests().contains("show REWARDED max-rewarded-01"));
        assertTrue(UnityPlayer.messages.stream().anyMatch(m -> m.contains("OnVideoAdReward")));
    }

    @Test
    public void bannerShowsHidesOnPauseAndShowsOnResume() {
        // The outer container carries the shown or hidden state. The inner one holds the banner
        // view as its only child.
        View outer = activity.findViewById(R.id.portrait_outer_container);
        ViewGroup inner = activity.findViewById(R.id.portrait_container);
        JniService.showAd(2, "home", 0, 0);
        idle();
        assertEquals(View.VISIBLE, outer.getVisibility());
        assertEquals(1, inner.getChildCount());
        assertEquals(View.VISIBLE, inner.getChildAt(0).getVisibility());
        // Pausing hides the outer container and resuming shows it again. closeAd(2) hides it for
        // good.
        controller.pause();
        idle();
        assertEquals(View.GONE, outer.getVisibility());
        controller.resume();
        idle();
        assertEquals(View.VISIBLE, outer.getVisibility());
        JniService.closeAd(2);
        idle();
        assertEquals(View.GONE, outer.getVisibility());
    }

    @Test
    public void nativeAdAttachesAtPlaceAndSize() {
        // Position values are used as given (10 becomes x = 10f), while width and height are
        // converted from dp to rounded pixels. On a density of 2, for example, 300 would become
        // 600.
        AppServices.ads().showConfigAd("{\"mType\":5,\"mCpPlaceId\":\"pause\",\"mPosX\":10,\"mPosY\":20,\"mWidth\":300,\"mHeight\":250}");
        idle();
        ViewGroup container = activity.findViewById(R.id.native_ad_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(10f, container.getX(), 0.01);
        assertEquals(20f, container.getY(), 0.01);
        assertEquals(ScreenUtil.dpToPxRounded(activity, 300), container.getLayoutParams().width);
        assertEquals(ScreenUtil.dpToPxRounded(activity, 250), container.getLayoutParams().height);
        // A headline view inside the container shows that the native layout was inflated into it.
        assertNotNull(container.findViewById(R.id.ad_headline));
    }

    @Test
    public void unitsWithoutTheirContainersStartAndTearDown() {
        SKMAdParamUnit unit = new SKMAdParamUnit();
        unit.Value = "max-unit";
        SKMAdBanner banner = new SKMAdBanner(activity, unit, 3); // neither bottom (2) nor top (1)
        // Position 3 has no container, so initAd and onDestroy must both return without throwing.
        banner.initAd();
        banner.onDestroy();
        // A layout without the native views.
        Activity bare = Robolectric.buildActivity(Activity.class).setup().get();
        // The bare activity has none of the native views, so building and initializing these units
        // must still not throw.
        new SKMAdNativeBanner(bare, unit, 9).initAd();
        SKMAdNative nativeAd = new SKMAdNative(bare, unit, 5);
        nativeAd.initAd();
        SKMAdParam at = SKMAdParam.Create();
        at.mCpPlaceId = "pause";
        at.mPosX = 10;
        nativeAd.showAd(at);
        idle();
        // With no container to attach to, showing the native ad does not request a native load for
        // the unit.
        assertFalse(AppLovinSdk.getRequests().contains("load NATIVE max-unit"));
    }
}
