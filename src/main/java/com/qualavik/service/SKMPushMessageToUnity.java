/*
 * Each method calls UnitySendMessage with the "Platform" object, a method name the game has to
 * define under that exact spelling, and the data serialized to JSON by fastjson2.
 * sendPaymentReturn passes its string through unchanged.
 */
package com.qualavik.service;

import com.alibaba.fastjson2.JSON;
import com.qualavik.ad.data.SKMAdInfo;
import com.qualavik.model.SKMList;
import com.qualavik.pay.SKMPayData;
import com.qualavik.pay.SKMPayList;
import com.unity3d.player.UnityPlayer;

/**
 * The bridge to the game: each message goes to the game's "Platform" object, data as JSON.
 * SKMAdManager finds OnVideoAdReward by reflection under this class name.
 */
public class SKMPushMessageToUnity {
    /**
     * This is the target object's name in the game, so changing it here needs the same change
     * there.
     */
    static final String GAME_OBJECT = "Platform";

    public static void sendList(SKMList data) {
        // The JSON is built on the calling thread before the message is handed over.
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnList", JSON.toJSONString(data));
    }

    public static void sendPayList(SKMPayList data) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnPayList", JSON.toJSONString(data));
    }

    public static void sendPayData(SKMPayData data) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnPaySuccess", JSON.toJSONString(data));
    }

    public static void sendPayFailure(SKMPayData data) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnPayFailure", JSON.toJSONString(data));
    }

    /** The info is pooled and recycled by the caller, so it is written out at once. */
    public static void OnVideoAdReward(SKMAdInfo data) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnVideoAdReward", JSON.toJSONString(data));
    }

    public static void sendPaymentReturn(String json) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnPaymentReturn", json);
    }
}
