/*
 * Source-retained annotation that serves as a set of int ad-kind constants. PicIcon through
 * RewardedIcon, 200 to 204, must stay contiguous because SKMAdManager routes icons by a range
 * check; Icon_AppLuck is routed apart from them.
 */
package com.qualavik.ad;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SKMAdsType {
    int AT_Banner_Top = 1;
    int AT_Banner_Bottom = 2;
    int AT_Interstitial = 3;
    int AT_RewardVideo = 4;
    int AT_Native = 5;//原生广告
    int AT_FullScreenVideo = 6;
    int AT_Splash = 7;
    int AT_Banner_Native = 8;//原生Banner
    int AT_Banner_Native_Top = 9;
    int AT_Int_RewardVideo = 12;
    int AT_Native_Int = 13;//原生插屏
    int AT_IntGraphic = 14;//图插
    int StarFavorSplash = 15;
    int CollapsibleBanner = 16;//可收起BOTTOM
    int CollapsibleBannerTop = 17;//可收起TOP

    int AT_Interactive = 11;


    int PicIcon = 200;
    int FolderIcon = 201;
    int GifIcon = 202;
    int AudioIcon = 203;
    int RewardedIcon = 204;

    int Icon_AppLuck = 401;


}
