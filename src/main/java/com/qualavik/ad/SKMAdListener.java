package com.qualavik.ad;

import com.qualavik.ad.data.SKMAdInfo;

/**
 * Every method has an empty body, so a subclass overrides only the events it needs and ignores the
 * rest.
 */
public class SKMAdListener {
    //初始化开始和结束
    public void initStartSdk(){}

    public void initSdkFinish(){}

    public void onCheckedChanged(){}

    public void chinaSDKCall(String name, String content, String type){}

    /**
     * 获取广告收益
     * @param info SKMAdInfo
     */
    public void onAdRevenueListen(SKMAdInfo info) {
    }

    /**
     * 获完整奖励
     * @param info SKMAdInfo
     */
    public void onVideoAdReward(SKMAdInfo info) {
    }

    /**
     * 广告展示数据上传
     * @param info SKMAdInfo
     */
    public void onAdImpressionListen(SKMAdInfo info) {
    }

    /**
     * 递推广告状态监听
     * @param info SKMAdInfo
     */
    public void onAdStatusListen(SKMAdInfo info) {
    }
}
