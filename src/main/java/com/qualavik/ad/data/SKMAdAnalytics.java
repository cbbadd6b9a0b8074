/*
 * Sends ad lifecycle events to the analytics track. SetPlatform stores the mediation platform
 * once, and every Track call stamps it on a pooled bundle along with whatever ad type, place id,
 * network and revenue are known. The bundle is posted through the event center and then recycled.
 */
package com.qualavik.ad.data;

import com.qualavik.ad.SKMAdManager;
import com.qualavik.util.SKMBundle;

import constant.EventKeys;
import notification.EventTrack;
import services.AppServices;

/**
 * Ad SDK and ad unit events for the analytics plugin, tagged with the mediation platform.
 */
public class SKMAdAnalytics {
    /**
     * Stays empty until SetPlatform runs, so events sent before that carry an empty mediation
     * value.
     */
    private static String sPlatform = "";

    public static void SetPlatform(String platform) {
        sPlatform = platform;
    }

    public static String GetPlatform() {
        return sPlatform;
    }

    public static void AnaInit() {
        Track("ad_sdk_init", 0, null, null);
    }

    public static void AnaInitSuccess() {
        Track("ad_sdk_init_success", 0, null, null);
    }

    public static void Track(String event, int adType, String placeId, String network) {
        Track(event, adType, placeId, network, null);
    }

    /**
     * Sends one event as a bundle: the mediation platform, the ad type name, the place id, the
     * network and the revenue where known.
     */
    public static void Track(String event, int adType, String placeId, String network, Double revenue) {
        SKMBundle bundle = SKMBundle.of(EventKeys.AD_MEDIATION, sPlatform);
        // An adType of 0 means no ad type, as the init events pass it, and the key is then left
        // out.
        if (adType != 0) {
            bundle.putString("ad_type", SKMAdManager.getAdTypeName(adType));
        }
        if (placeId != null) {
            bundle.putString(EventKeys.AD_PLACE_ID, placeId);
        }
        if (network != null) {
            bundle.putString("ad_network", network);
        }
        if (revenue != null) {
            bundle.getBundle().putDouble("revenue", revenue);
        }
        // The bundle is recycled right after posting, so the event center has to use or copy it
        // before postEventData2 returns.
        AppServices.getEventCenter().postEventData2(EventTrack.CyreLio, "TrackNBundle", event, bundle);
        bundle.recycle();
    }
}
