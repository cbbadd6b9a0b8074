/*
 * Drives SKMAdManager's config-ad checks with a recording Base as its ad base and a Consent
 * adapter that holds on to the consent callback, and both write to the static calls list. Each
 * test builds a fresh manager, zeroes play time and installs a listener that logs reward and
 * status callbacks. Placements are then added from JSON, and the tests check per-placement totals,
 * the closed status, protection time and cooldown, type swaps, the consent gate and the routing of
 * icon types.
 */
package com.qualavik.ad;

import static org.junit.Assert.*;

import android.app.Activity;

import com.qualavik.ad.base.SKMAdBase;
import com.qualavik.ad.data.SKMAdInfo;
import com.qualavik.adapter.AdapterBase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import callback.ConsentCallback;
import consent.ConsentAdapter;
import consent.ConsentManager;
import constant.EventKeys;
import services.AppServices;
import util.AppInfo;
import util.EventLogger;

/** SKMAdManager's rules on config ads, with a recording ad base as "skm_ad". */
@RunWith(RobolectricTestRunner.class)
public class SKMAdManagerTest {
    /**
     * Static so the nested Base and Consent classes can append to it, and cleared in setUp.
     */
    static final List<String> calls = new ArrayList<>();

    static class Base extends SKMAdBase {
        /**
         * Types listed here make checkAD report not ready, which drives the fallback paths.
         */
        final Set<Integer> notReady = new HashSet<>();
        @Override public void showAd(int type, String placeId) { calls.add("show " + type + " " + placeId); }
        @Override public void onLoadAD(int type, String placeId) { }
        @Override public boolean checkAD(int type, String placeId) { return !notReady.contains(type); }
        @Override public void closeAd(int type) { calls.add("close " + type); }
    }

    static class Consent extends ConsentAdapter {
        ConsentCallback pending;
        Consent() { formLoaded = true; }
        @Override public void requestConsent(Activity a, int mode, ConsentCallback cb) { calls.add("consent " + mode); pending = cb; }
        @Override public void resetConsent() { }
        /**
         * Sets consentDone before calling back, as a finished consent would.
         */
        void grant(int status) { consentDone = true; pending.onCallBack(status, ""); }
    }

    private SKMAdManager mgr;
    private final Base base = new Base();

    @Before
    public void setUp() {
        calls.clear();
        // Play time is stored persistently, so zeroing it gives protection-time checks a known
        // starting point.
        EventLogger.putLong(EventKeys.PLAY_TIME, 0);
        mgr = new SKMAdManager();
        mgr.mAdBase = base;
        // The game's listener hears a refused request as a failed rewarded ad.
        base.setListener(new SKMAdListener() {
            @Override public void onVideoAdReward(SKMAdInfo i) { calls.add("reward " + i.mStatus + " " + i.mPlaceId); }
            @Override public void onAdStatusListen(SKMAdInfo i) { calls.add("status " + i.mStatus + " " + i.mPlaceId); }
        });
    }

    /** The game's request JSON. */
    private static String req(int type, String placeId) {
        return "{\"mType\":" + type + ",\"mCpPlaceId\":\"" + placeId + "\"}";
    }

    @Test
    public void closedStatusAndTotalCountedPerPlacement() {
        String t1 = "{\"CpPlaceId\":\"t1\",\"AdType\":3,\"Total\":2}";
        mgr.AddAdObject(t1);
        // One noted show counts toward the Total of 2.
        mgr.noteAdData(3, "t1");
        // Reloading with Status 0 closes the placement: a request then calls the reward and status
        // listeners with status 1 and never reaches showAd.
        mgr.AddAdObject("{\"CpPlaceId\":\"t1\",\"AdType\":3,\"Status\":0}");
        mgr.showConfigAd(req(4, "t1"));
        assertEquals("[reward 1 t1, status 1 t1]", calls.toString());
        // A reload swaps only the config; the count stays.
        mgr.AddAdObject(t1);
        assertTrue(mgr.checkConfigAd(req(3, "t1")));
        mgr.noteAdData(3, "t1");
        assertFalse(mgr.checkConfigAd(req(3, "t1")));
        assertEquals(2, EventLogger.getInt("Ad_t1"));
        // 9999 is unlimited and not counted.
        mgr.AddAdObject("{\"CpPlaceId\":\"t2\",\"AdType\":4,\"Total\":9999}");
        mgr.noteAdData(4, "t2");
        assertTrue(mgr.checkConfigAd(req(4, "t2")));
        assertEquals(0, EventLogger.getInt("Ad_t2"));
    }

    @Test
    public void setAllDataKeepsAnOpenEntryForTheEmptyPlaceId() {
        // setAllData leaves an entry for the empty place id that passes checks and shows with the
        // requested type.
        mgr.setAllData();
        assertTrue(mgr.checkConfigAd(req(3, "")));
        mgr.showConfigAd(req(2, ""));
        assertEquals("[show 2 ]", calls.toString());
    }

    @Test
    public void protectionTimeAndCooldown() {
        // ProtectionTime 60 is compared with play time in ms, so 59000 fails and 60000 passes, and
        // after a show CdTime 30 blocks until mLastTime is 30000 ms in the past.
        mgr.AddAdObject("{\"CpPlaceId\":\"p1\",\"AdType\":3,\"ProtectionTime\":60,\"CdTime\":30}");
        EventLogger.putLong(EventKeys.PLAY_TIME, 59000);
        assertFalse(mgr.checkAd(3, "p1"));
        EventLogger.putLong(EventKeys.PLAY_TIME, 60000);
        assertTrue(mgr.checkAd(3, "p1"));
        mgr.noteAdData(3, "p1");
        assertFalse(mgr.checkAd(3, "p1"));
        mgr.GetAdObject("p1").mLastTime = System.currentTimeMillis() - 30000;
        assertTrue(mgr.checkAd(3, "p1"));
        // Unconfigured placements go straight to the base.
        assertTrue(mgr.checkAd(3, "none"));
        base.notReady.add(3);
        assertFalse(mgr.checkAd(3, "none"));
    }

    @Test
    public void pairedTypeSwapsAndRevertsWhenReplacementCannotShow() {
        // AdType 8 on the placement replaces a type 2 request, and once the base reports 8 not
        // ready the request is shown as type 2.
        mgr.AddAdObject("{\"CpPlaceId\":\"b1\",\"AdType\":8}");
        mgr.showConfigAd(req(2, "b1"));
        base.notReady.add(8);
        mgr.showConfigAd(req(2, "b1"));
        assertEquals("[show 8 b1, show 2 b1]", calls.toString());
    }

    @Test
    public void whitePackagePassesEveryCheck() throws Exception {
        mgr.AddAdObject("{\"CpPlaceId\":\"w1\",\"AdType\":3,\"Status\":0}");
        // getChannel is called before the field is saved, so the value restored afterwards is the
        // one it leaves.
        AppInfo.getChannel();
        Field channel = AppInfo.class.getDeclaredField("channel");
        channel.setAccessible(true);
        Object old = channel.get(null);
        // Channel white lets even a closed placement pass, and once the channel is restored the
        // same check fails.
        channel.set(null, "white");
        try {
            assertTrue(mgr.checkConfigAd(req(3, "w1")));
        } finally {
            channel.set(null, old);
        }
        assertFalse(mgr.checkConfigAd(req(3, "w1")));
    }

    @Test
    public void consentGateReplaysTheRequestAfterConsent() throws Exception {
        Field allowed = ConsentAdapter.class.getDeclaredField("adsAllowed");
        allowed.setAccessible(true);
        // Saves adsAllowed and any existing skm_google_cmp adapter, then denies ads and installs
        // Consent so that requests are gated.
        Object oldAllowed = allowed.get(ConsentManager.getInstance());
        AdapterBase oldCmp = AppServices.adapters().getAdapter("skm_google_cmp");
        Consent consent = new Consent();
        allowed.set(ConsentManager.getInstance(), false);
        AppServices.adapters().addAdapters("skm_google_cmp", consent);
        try {
            mgr.showConfigAd(req(3, "c1"));
            assertEquals("[consent 1]", calls.toString());
            // A callback that arrives while consentDone is false does not replay the held request.
            consent.pending.onCallBack(0, "");
            assertEquals("[consent 1]", calls.toString());
            // grant marks consent done and calls back, which replays the held type 3 request.
            consent.grant(3);
            assertEquals("[consent 1, show 3 c1]", calls.toString());
            // Banners are not gated.
            mgr.showConfigAd(req(2, "c2"));
            assertEquals("[consent 1, show 3 c1, show 2 c2]", calls.toString());
        } finally {
            allowed.set(ConsentManager.getInstance(), oldAllowed);
            if (oldCmp != null) AppServices.adapters().addAdapters("skm_google_cmp", oldCmp);
            else AppServices.adapters().getAdapterMap().remove("skm_google_cmp");
        }
    }

    @Test
    public void iconTypesGoToTheirAdapters() {
        // Registered so that icon types 201 and 401 and the close of 202 have adapters to reach,
        // and both recording Bases log into calls.
        AppServices.adapters().addAdapters("skm_odeeo", new Base());
        AppServices.adapters().addAdapters("skm_appluck", new Base());
        mgr.showConfigAd(req(201, "i1"));
        mgr.showConfigAd(req(401, "i2"));
        mgr.closeConfigAd(req(202, "i3"));
        assertEquals("[show 201 i1, show 401 i2, close 202]", calls.toString());
        AppServices.adapters().getAdapterMap().remove("skm_odeeo");
        AppServices.adapters().getAdapterMap().remove("skm_appluck");
    }

    @Test
    public void adSceneDataFromTheConfig() {
        // setAdSceneData fills the base's place indexes from the config, mapping level_end to 2
        // and unknown names to 1.
        AppServices.ads().setAdSceneData();
        assertEquals(2, base.getPlaceIdx("level_end"));
        assertEquals(1, base.getPlaceIdx("unknown"));
    }
}
