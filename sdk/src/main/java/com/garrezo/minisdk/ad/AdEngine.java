/*
 * Contract for an ad engine that a Factory builds around an AdCache. AdManager keeps the current
 * engine in its engine field, which the tests see change from MiAdEngineImpl to HKAdEngine. The
 * example game checks isRewardVideoAdReady before it calls showRewardVideoAd.
 */
package com.garrezo.minisdk.ad;

import android.app.Activity;
import android.content.Context;

import com.garrezo.minisdk.Keep;
import com.garrezo.minisdk.ad.cache.AdCache;

/**
 * 广告引擎。
 */
@Keep
public interface AdEngine {

    void initialize(Context context);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityCreate(Activity activity);

    void onRemoteConfigApplied();

    void preloadAds();

    boolean isRewardVideoAdReady();

    void showRewardVideoAd(Activity activity, int actionId, RewardVideoAdEventListener listener);

    void showInteractionAd(Activity activity);

    /**
     * 广告引擎工厂。
     */
    interface Factory {
        AdEngine create(AdCache cache);
    }
}
