/*
 * Loads per-genre config for engines and reports ad events to the backend. DEFAULT returns a new
 * AdServiceImpl on each create call. canShowThirdpartyRewardVideoAd turns false once the display
 * cap is reached, as MiAdEngineTest checks after one show with a limit of one.
 */
package com.garrezo.minisdk.ad;

import android.app.Activity;

import com.garrezo.minisdk.Keep;
import com.garrezo.minisdk.ResultCallback;

/**
 * 广告引擎使用的广告服务。
 */
@Keep
public interface AdService {

    Factory DEFAULT = new Factory() {
        @Override
        public AdService create() {
            return new AdServiceImpl();
        }
    };

    void loadAdServiceConfig(AdGenre genre, ResultCallback<AdServiceConfig> callback);

    boolean canShowThirdpartyRewardVideoAd();

    void onRequestInteractionAd(AdGenre genre);

    void onAdClick(AdPlatform platform, AdGenre genre);

    void onRewardVideoAdComplete(AdPlatform platform);

    void onAdShow(AdPlatform platform, AdGenre genre, int actionId);

    Activity getActivity();

    interface Factory {
        AdService create();
    }
}
