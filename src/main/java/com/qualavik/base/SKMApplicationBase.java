/*
 * Application base that sets a WebView data directory suffix on Android 9 and later as soon as the
 * base context is attached. At creation it hands the application to the core service, then
 * initializes utilities, starts the network service and initializes analytics.
 */
package com.qualavik.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.webkit.WebView;

import startup.UtilInitializer;

import services.AppServices;

public class SKMApplicationBase extends Application {
    protected void initWebViewDataDirectory(){
        // WebView.setDataDirectorySuffix exists only from API 28 (P).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WebView.setDataDirectorySuffix("my_suffix");
        }
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        initWebViewDataDirectory();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        AppServices.getCore().setApplication(this);
        UtilInitializer.init(this);
        AppServices.getNetwork().start();
        AppServices.getAnalytics().init();
    }
}
