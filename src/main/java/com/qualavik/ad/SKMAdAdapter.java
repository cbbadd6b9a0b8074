/*
 * Ad adapter on AdapterBase whose init and its reward video, interstitial and banner loads have
 * empty bodies, so none of them calls the given callback.
 */
package com.qualavik.ad;

import androidx.annotation.NonNull;

import com.qualavik.adapter.AdapterBase;

import callback.AdLoadCallback;

public class SKMAdAdapter extends AdapterBase {

    @Override
    public void init(String params) {

    }

    @Override
    public void loadRewardVideo(String placeId, @NonNull AdLoadCallback callback) {

    }

    @Override
    public void loadInterstitial(String placeId, @NonNull AdLoadCallback callback) {

    }

    @Override
    public void loadBanner(String placeId, @NonNull AdLoadCallback callback) {

    }
}
