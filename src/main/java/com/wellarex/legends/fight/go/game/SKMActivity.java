/*
 * Main game activity built on the Unity player. onCreate re-arms a once-only guard, requests
 * consent and disables the AppServices tracker. The first consent callback with a code from 0 to 3
 * starts every SDK module through initSdkModules. Each module's callbacks forward their results to
 * Unity, either through SKMPushMessageToUnity or through UnitySendMessage to the "Platform"
 * object. The back key and each resume are also reported to that object.
 */
package com.wellarex.legends.fight.go.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.qualavik.ad.SKMAdListener;
import com.qualavik.ad.data.SKMAdInfo;
import com.qualavik.applovin.core.SKMApplovinMaxMgr;
import com.qualavik.model.SKMDeepLinkData;
import com.qualavik.model.SKMList;
import com.qualavik.pay.SKMPayData;
import com.qualavik.pay.SKMPayList;
import com.qualavik.service.SKMPushMessageToUnity;
import com.wellarex.base.BaseAppActivity;
import com.unity3d.player.UnityPlayer;

import app.cyrelio.CyreLioPlugin;
import attribution.AttributionManager;
import callback.ConsentCallback;
import callback.ConfigDataCallback;
import callback.ObjectCallback;
import consent.ConsentManager;
import services.AppServices;
import app.firebase.FirebaseAdapter;
import googlepay.GooglePayAdapter;
import payment.PayListener;
import settings.Constants;
import starter.SdkStarter;
import tracking.AttributionData;

public class SKMActivity extends BaseAppActivity {
    // 隐私回调可能多次触发，SDK 模块只初始化一次。
    private boolean initPending = true;

    private void runStartupCheck() {
        ConsentManager.getInstance().requestConsent(this, 0, new ConsentCallback() {
            @Override
            public void onCallBack(int code, String message) {
                // Any other code returns without clearing initPending, so a later callback with a
                // code from 0 to 3 can still start the modules.
                if (code != 0
                        && code != 1
                        && code != 2
                        && code != 3) {
                    return;
                }
                if (!initPending) {
                    return;
                }
                // Cleared before initSdkModules runs, so a repeat callback returns at the check
                // above even while initialization is still in progress.
                initPending = false;
                initSdkModules();
            }
        });
    }

    private void initRemoteConfig() {
        SKMApplovinMaxMgr.Init(false);
        // Each config delivery is forwarded to Unity as a list, however many times the callback
        // fires.
        FirebaseAdapter.start(Constants.REMOTE_CONFIG_DEFAULTS, new ConfigDataCallback() {
            @Override
            public void onConfigData(SKMList data) {
                SKMPushMessageToUnity.sendList(data);
            }
        });
    }

    private void registerPaymentListener() {
        GooglePayAdapter.initWithCallback(new PayListener() {
            @Override
            public void onPayList(SKMPayList data) {
                SKMPushMessageToUnity.sendPayList(data);
            }

            @Override
            public void onPaySuccess(SKMPayData data) {
                SKMPushMessageToUnity.sendPayData(data);
            }

            @Override
            public void onPayFailure(SKMPayData data) {
                SKMPushMessageToUnity.sendPayFailure(data);
            }
        });
    }

    private void initDeepLinkAndAttribution() {
        // The first argument is null. The first callback carries the deep link and the second
        // carries the attribution payload. Each result is cast to its expected type, and a result
        // of another type would throw ClassCastException.
        AttributionManager.init(null, new ObjectCallback() {
            @Override
            public void onResult(Object result) {
                SKMDeepLinkData data = (SKMDeepLinkData) result;
                UnityPlayer.UnitySendMessage("Platform", "OnFromDeepLinkConfig", data.mDeeplink);
            }
        }, new ObjectCallback() {
            @Override
            public void onResult(Object result) {
                AttributionData data = (AttributionData) result;
                UnityPlayer.UnitySendMessage("Platform", "OnAttributionConfig", data.payload);
            }
        });
    }

    private void initMaxAds() {
        // Only reward events are forwarded to Unity from this listener.
        SKMApplovinMaxMgr.Init(new SKMAdListener() {
            @Override
            public void onVideoAdReward(SKMAdInfo data) {
                SKMPushMessageToUnity.OnVideoAdReward(data);
            }
        });
    }

    /**
     * Runs at most once per activity, from the consent callback. Remote config and analytics start
     * first, then ads and the payment listener, then attribution. SdkStarter.Init runs last.
     */
    public void initSdkModules() {
        initRemoteConfig();
        CyreLioPlugin.Init();
        initMaxAds();
        registerPaymentListener();
        initDeepLinkAndAttribution();
        SdkStarter.Init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-arms the guard before the consent request is made, so the callback that follows can
        // run initSdkModules once for this instance.
        initPending = true;
        runStartupCheck();
        AppServices.tracker().setEnabled(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key, super.onKeyDown is skipped, so the default back handling is not
        // started here and the action is left to Unity's OnKeyBack handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            UnityPlayer.UnitySendMessage("Platform", "OnKeyBack", "");
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        System.out.println(">>> solitaire onResume ");
        // Sent on every resume, after the Unity player has resumed in super.onResume.
        UnityPlayer.UnitySendMessage("Platform", "OnResume", "");
    }
}
