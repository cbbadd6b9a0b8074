/*
 * Dispatches shared-handler messages by code. A fixed set of codes returns right after its own
 * action: adapter initialization, splash visibility, showing a configured ad, a config error check
 * and push handling. Any other code is passed to the host's MessageHandler, and codes in the ad
 * ranges are also forwarded to an ad adapter chosen by the bundle's Type.
 */
package app.activity;

import android.os.BaseBundle;
import android.os.Message;

import com.qualavik.ad.SKMAdsType;
import com.qualavik.ad.base.SKMAdBase;
import com.qualavik.ad.data.SKMAdParam;
import com.qualavik.adapter.AdapterBase;

import notification.EventTrack;

import services.AppServices;

public abstract class MessageActivity extends BaseActivity {
    public MessageActivity() {
    }

    public void myHandleMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                AppServices.adapters().initAdapters();
                return;
            case 1002:
                this.setSplashVisible(true);
                return;
            case 1003:
                this.setSplashVisible(false);
                return;
            case 1004:
                // The obj of 1004 is the SKMAdParam posted by showInterstitial. StarFavorSplash is
                // only reported to the event center; any other type goes to showConfigAd, and on
                // failure the splash is hidden 500 ms later through onAdDelay.
                SKMAdParam adConfig = (SKMAdParam)msg.obj;
                if (adConfig.mType == SKMAdsType.StarFavorSplash) {
                    AppServices.getEventCenter().postEventData(EventTrack.StarFavorSplash, "ShowAd", null);
                } else if (!AppServices.ads().showConfigAd(adConfig)) {
                    this.onAdDelay(500L);
                }

                // obj is cleared before Recycle, so the message no longer references the pooled
                // parameter.
                msg.obj = null;
                adConfig.Recycle();
                return;
            case 1008:
                AppServices.config().findConfigErrorLog();
                return;
            case 6000:
                // consumed without further handling
                return;
            case 6100:
                AppServices.adapters().initDelayedAdapters();
                return;
            case 6401:
                AdapterBase adapterItem = AppServices.adapters().getAdapter("skm_fcm");
                if (adapterItem != null) {
                    adapterItem.handlePushData(true);
                }
                return;
            case 6602:
            case 6603:
                // The message adapter gets the whole message for codes 6602 and 6603.
                adapterItem = AppServices.adapters().getMessageAdapter();
                if (adapterItem != null) {
                    adapterItem.myHandleMessage(msg);
                }
                return;
        }

        // Reached only for codes the switch did not handle.
        if (this.messageHandler != null) {
            this.messageHandler.handleMessage(msg);
        }

        // Example: what = 190500 or 8003 qualifies, while 200000 does not. A Type within
        // FolderIcon..RewardedIcon routes to skm_odeeo, and anything else, including a missing
        // Type read as 0 by getInt, routes to skm_ad.
        if (msg.what >= 190000 && msg.what < 200000 || msg.what == 8003) {
            BaseBundle b = msg.getData();
            if (b != null) {
                int type = b.getInt("Type");
                SKMAdBase ad;
                if (type >= SKMAdsType.FolderIcon && type <= SKMAdsType.RewardedIcon) {
                    ad = AppServices.adapters().getAdapter("skm_odeeo");
                } else {
                    ad = AppServices.adapters().getAdapter("skm_ad");
                }

                if (ad != null) {
                    ad.myHandleMessage(msg);
                }
            }
        }

    }
}
