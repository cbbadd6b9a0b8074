// Stand-in for Play services' AdvertisingIdClient (ads-identifier AAR, not served): one random id per device.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {
    private static String deviceId;

    public static synchronized Info getAdvertisingIdInfo(Context context) {
        if (deviceId == null) {
            // One random id per process here, not the device's advertising id.
            deviceId = UUID.randomUUID().toString();
        }
        return new Info(deviceId);
    }

    public static class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return this.id;
        }
    }
}
