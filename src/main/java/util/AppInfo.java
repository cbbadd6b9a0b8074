/*
 * Caches application and package details from the PackageManager in static fields, loading each
 * group lazily on first use, and fetches the advertising ID on a background thread. A fetched ID
 * is also stored through EventLogger under "AdvertisingId", so later calls return that stored
 * value without a new lookup. The resource readers use the AppServices application, and isTablet
 * uses the context it is given.
 */
package util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.qualavik.util.debug.SKMDebug;

import callback.AdvertisingIdCallback;

import services.AppServices;

public abstract class AppInfo {
    private static String advertisingId;
    /**
     * Fetch state: 0 not started, 1 running, 2 fetched, 3 failed. A fetch starts only from 0, so
     * after a failure no new fetch is tried in this process.
     */
    private static int advertisingIdState;
    public static String packageName;
    private static int flags;
    private static int versionCode;
    /**
     * "1" marks the name as not yet loaded; getVersionName reloads while it still equals "1".
     */
    private static String versionName = "1";
    private static String channel = "";
    private static String appId;
    private static ApplicationInfo applicationInfo;
    private static PackageInfo packageInfo;


    public static String getAdvertisingId() {
        return fetchAdvertisingId(null);
    }

    /**
     * Always returns at once. With a stored ID, the callback receives it first; otherwise the
     * stored value is returned unchanged while the background fetch runs, and the callback is not
     * called on that path.
     */
    public static String fetchAdvertisingId(AdvertisingIdCallback advertisingIdCallback) {
        String storedId = EventLogger.getString("AdvertisingId", "");
        // Overwrites the cache with the stored value on each call.
        advertisingId = storedId;
        if (!StringUtil.isEmpty(storedId)) {
            SKMDebug.LogD("skm_common", "gaid 2>>>>>> =", advertisingId);
            if (advertisingIdCallback != null) {
                advertisingIdCallback.onAdvertisingId(advertisingId);
            }
            return advertisingId;
        }
        if (advertisingIdState == 0) {
            advertisingIdState = 1;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Both calls go through reflection; the ID is saved through EventLogger
                        // only when the fetch succeeds.
                        Object adIdInfo = AdvertisingIdClient.class.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, AppServices.getCore().getApplication());
                        setCachedAdvertisingId((String) AdvertisingIdClient.Info.class.getMethod("getId").invoke(adIdInfo));
                        advertisingIdState = 2;
                        EventLogger.putString("AdvertisingId", getCachedAdvertisingId());
                        SKMDebug.LogD("skm_common", "gaid 1>>>>>> =", getCachedAdvertisingId());
                    } catch (Exception e) {
                        SKMDebug.LogE("skm_common", e);
                        advertisingIdState = 3;
                        setCachedAdvertisingId(null);
                    }
                }
            }).start();
        }
        return advertisingId;
    }

    public static String getChannel() {
        if (applicationInfo == null) {
            loadApplicationInfo();
        }
        return channel;
    }

    public static String getMetaData(String key) {
        try {
            // Once applicationInfo is set, this call does nothing further.
            loadApplicationInfo();
            ApplicationInfo applicationInfo = AppInfo.applicationInfo;
            if (applicationInfo != null) {
                // A missing metaData bundle throws and is caught below, which gives "".
                return applicationInfo.metaData.getString(key);
            }
            SKMDebug.LogE("getMetaData app null");
            return "";
        } catch (Exception e) {
            SKMDebug.LogE("skm_common", e);
            return "";
        }
    }

    public static boolean getBooleanRes(int resId) {
        try {
            Context context = AppServices.getCore().getApplication();
            return context.getApplicationContext().getResources().getBoolean(resId);
        } catch (Exception e) {
            SKMDebug.LogE("skm_common", e);
            return false;
        }
    }

    public static int getIntegerRes(int resId) {
        try {
            Context context = AppServices.getCore().getApplication();
            return context.getApplicationContext().getResources().getInteger(resId);
        } catch (Exception e) {
            SKMDebug.LogE("skm_common", e);
            return 0;
        }
    }

    /**
     * Example: a 1080 x 1920 screen at 420 dpi on both axes measures 2.57 by 4.57 inches, a
     * diagonal of about 5.24, so it counts as a tablet only if its size class is LARGE or above.
     */
    public static boolean isTablet(Context context) {
        if (context == null) {
            return false;
        }
        // Masks screenLayout with the size mask: LARGE and XLARGE count as tablets.
        boolean isLargeScreen = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        double diagonalInches = Math.sqrt(Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2.0d) + Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2.0d));
        if (isLargeScreen) {
            return true;
        }
        return diagonalInches >= 7.0d;
    }

    static String setCachedAdvertisingId(String advertisingId) {
        AppInfo.advertisingId = advertisingId;
        return advertisingId;
    }

    static String getCachedAdvertisingId() {
        return advertisingId;
    }

    public static String getAppId() {
        return appId;
    }

    private static PackageInfo getPackageInfo(Context context) {
        // Cached after the first successful lookup; failures are not cached, so the lookup is
        // tried again on the next call.
        if (packageInfo != null) {
            return packageInfo;
        }
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo;
        } catch (Exception e) {
            SKMDebug.LogE("skm_common", e);
            return null;
        }
    }

    public static String getPackageName() {
        if (applicationInfo == null) {
            loadApplicationInfo();
        }
        return packageName;
    }

    public static int getVersionCode() {
        // 0 marks the code as not loaded, so a real version code of 0 triggers loadPackageInfo on
        // every call, which then reuses the cached PackageInfo.
        if (versionCode == 0) {
            loadPackageInfo();
        }
        return versionCode;
    }

    public static String getVersionName() {
        // A null name, set when the package reports none, is never reloaded.
        if (versionName != null && versionName.equals("1")) {
            loadPackageInfo();
        }
        return versionName;
    }

    public static void setAppId(String appId) {
        AppInfo.appId = appId;
    }

    private static void loadApplicationInfo() {
        Context application = AppServices.getCore().getApplication();
        if (application == null) {
            SKMDebug.LogE("skm_common", new Exception("App Info SKMUtil context is null"));
        }
        // applicationInfo is assigned before getMetaData runs, so the nested loadApplicationInfo
        // call inside getMetaData finds it set and returns without reloading.
        if (applicationInfo == null && application != null) {
            try {
                // GET_META_DATA is needed for getMetaData to see manifest entries.
                applicationInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            } catch (Exception e) {
                SKMDebug.LogE("skm_common", e);
            }
            if (applicationInfo != null) {
                flags = applicationInfo.flags;
                channel = getMetaData("UMENG_CHANNEL");
                packageName = applicationInfo.packageName;
            }
        }
    }

    /**
     * Copies the code and name from the cached PackageInfo; on failure both keep their previous
     * values.
     */
    public static void loadPackageInfo() {
        try {
            PackageInfo packageInfo = getPackageInfo(AppServices.getCore().getApplication());
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
                versionName = packageInfo.versionName;
            }
        } catch (Exception e) {
            SKMDebug.LogE("skm_common", e);
        }
    }
}
