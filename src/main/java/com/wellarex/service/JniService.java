/*
 * Static bridge that Unity and native code call into through SKMJniBase. init must run first: it
 * registers the singleton as its own delegate and stores the activity that most helpers then use.
 * Ad calls look up the "skm_ad" adapter and do nothing, or return false, when it is not
 * registered. String commands arrive through customMethod and customMethodByString and are
 * dispatched by name, and several helpers forward results to Unity through SKMPushMessageToUnity.
 */
package com.wellarex.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.qualavik.ad.base.SKMAdSimpleBase;
import com.qualavik.jni.SKMJniBase;
import com.qualavik.service.SKMPushMessageToUnity;
import com.qualavik.util.SKMBundle;
import com.qualavik.util.debug.SKMDebug;
import com.wellarex.base.BaseAppActivity;

import java.util.Locale;

import services.AppServices;
import util.AppInfo;
import util.DeviceUtil;
import util.EventLogger;
import util.ScreenUtil;

public class JniService extends SKMJniBase {
    @SuppressLint("StaticFieldLeak")
	private static final JniService instance = new JniService();

    private static ConnectivityManager connectivityManager = null;

    private static BaseAppActivity appActivity;

    public static boolean isDebug = false;

    // 注册自身为委托，并保存当前 Activity
    public static void init(BaseAppActivity activity) {
        instance.setDelegate(instance);
        appActivity = activity;
    }

    public static void vibrate(final int mills) {
        // Passes the activity stored by init, which is still null if init has not run yet.
        ScreenUtil.vibrate(appActivity, mills);
    }

    public static void downloadApp(final String packageName) {
    }

    /**
     * Only adType and adPlacement reach the adapter, so value and isShowUI have no effect on the
     * ad shown.
     */
    public static void showAd(final int adType, final String adPlacement, final int value, final int isShowUI) {
        SKMAdSimpleBase base =  AppServices.adapters().getAdapter("skm_ad");
        if(base != null){
            base.showAd(adType,adPlacement);
        }
    }

    public static void toShare(final String shareJsonParams, final String imgBase64Format, final String imgPath) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void onLoadAd(final int adType, final String adPlacement) {
        SKMAdSimpleBase base = AppServices.adapters().getAdapter("skm_ad");
        if (base != null) {
            base.onLoadAD(adType, adPlacement);
        }
    }

    /**
     * Returns false when no "skm_ad" adapter is registered, so callers see a missing adapter as no
     * ad ready.
     */
    public static boolean checkAd(final int adType, final String adPlacement) {
        SKMAdSimpleBase base =  AppServices.adapters().getAdapter("skm_ad");
        if (base != null) {
            return base.checkAD(adType,adPlacement);
        }
        return false;
    }

    public static void closeAd(final int adType) {
        SKMAdSimpleBase base =  AppServices.adapters().getAdapter("skm_ad");
        if(base != null){
            base.closeAd(adType);
        }
    }

    public static void OpenUrl(final String url) {
        Activity activity = appActivity;
        // Returns without acting when init has not stored an activity yet.
        if (activity == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

        final Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // If no installed app handles the URL, the ActivityNotFoundException is logged and the
        // call returns normally.
        try {
            appActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            SKMDebug.LogE("skm_common", e);
        }
    }

    public static String GetDeviceIdAS(){
        return "";
    }

    public static void pushUserData(String ukey){

    }



    /**
     * A type of 1 selects landscape and records Orientation 0. Any other value selects portrait
     * and records 1; for example, type 2 gives portrait. Exceptions, such as a null activity
     * before init, are caught and printed instead of reaching the caller.
     */
    public static void ChangeOrientation(int type)
    {
        System.out.println(">>> ChangeOrientation " + type);
        try {
            if (type == 1) {
                EventLogger.putInt("Orientation", 0);
                System.out.println(">>> solitaire set ChangeOrientation 0");
                appActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                EventLogger.putInt("Orientation", 1);
                System.out.println(">>> solitaire set ChangeOrientation 1");
                appActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getChannel(){
        return AppInfo.getChannel();
    }

    public static boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        // The key is appended as the final encoded query parameter without further encoding. The
        // method returns true only when startActivity succeeds and false on any exception.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            appActivity.startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }

    /**
     * The JSON string goes to Unity unchanged.
     */
    public static void PaymentReturnData(String json) {
        SKMPushMessageToUnity.sendPaymentReturn(json);
    }

    public static boolean isIphoneX() {
        return DeviceUtil.isNotch(appActivity);
    }

    public static boolean isVisitor() {

        return true;
    }

    public static void buylyCatchException(String error) {

    }

    public static void setUserLevelAndroid(int i) {
        
    }

    public static void exitGame(int i) {
    }

    /**
     * Calls the stored activity's hideLogo hook; the hook defined in BaseAppActivity is empty.
     */
    public static void hideLogo() {
        appActivity.hideLogo();
    }
    /**
     * The int argument is not used.
     */
    public static void initSdk(int i){
        appActivity.initSdk();

    }


    public static void onLogin(int i){

    }
    public static String CheckExternalStoragePermision(String param)
    {

        // From Android 13 (TIRAMISU) the answer is "true" without any check. Below that version it
        // reflects whether WRITE_EXTERNAL_STORAGE is granted. The result is returned as the string
        // "true" or "false", not as a boolean.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
            return "true";
        }
    	boolean has = AppServices.getPermissionUtil().hasPermission(appActivity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    	return has ? "true" : "false";
    }


    @Override
    public void onEventCount(String eventName, SKMBundle bundle) {

    }

    @Override
    public void customMethod(String call, String argv) {
        // Only "CopyTextToClipboard" is handled, with argv as the text to copy; any other call is
        // ignored.
        switch (call) {
            case "CopyTextToClipboard":
                appActivity.copyToClipboard(argv);
                break;
        }
    }
    @Override
    public String customMethodByString(String call, String argv) {
        // "DeviceInfo" returns the device model and "getCountry" returns the default locale's
        // country code, which can be empty. Any other call returns an empty string.
        switch (call) {
            case "DeviceInfo":
                return Build.MODEL;
            case "getCountry":
                return Locale.getDefault().getCountry();
        }
        return "";
    }

    @Override
    public void toPay(int a, int b) {

    }
}
