/*
 * Callback for ad events; both methods carry the same fields, but the status and type arguments
 * come in opposite order.
 */
package com.qualavik.ad;

public interface SKMAdCallback {
    /**
     * 广告回调
     */
    void onCallBack(int status, int type, String placeId, String adName, String adSdk, String message);

    /**
     * 广告状态回调
     */
    void onAdStatusListen(int type, int status, String placeId, String adName, String adSdk, String message);

}
