/*
 * Reward-video engine that fills the cache and plays from it: preloadAds asks RewardVideoAdLoader
 * for one ad and, once its video is on disk, queues it under REWARD_VIDEO. showRewardVideoAd takes
 * the head of that queue, checks its video file, registers a listener on AdEventDispatcher and
 * starts RewardVideoAdPlayActivity. Play events from the activity come back through that listener,
 * which drops the shown ad, starts the next preload, reports statistics and forwards results to
 * the caller's listener. Interaction ads, remote config and permission results are ignored by this
 * engine.
 */
package com.garrezo.minisdk.ad.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garrezo.minisdk.ad.AdStatReporter;
import com.garrezo.minisdk.ad.Ad;
import com.garrezo.minisdk.ad.AdEngine;
import com.garrezo.minisdk.ad.AdGenre;
import com.garrezo.minisdk.ad.AdPlatform;
import com.garrezo.minisdk.ad.RewardVideoAdEventListener;
import com.garrezo.minisdk.ad.cache.AdCache;
import com.garrezo.minisdk.ad.hk.download.AdFileManager;
import com.garrezo.minisdk.util.CipherUtils;
import com.garrezo.minisdk.util.Logger;

import java.io.File;

public class HKAdEngine implements AdEngine {
    private static final String LOG_TAG = "HKAdEngineImpl";
    /**
     * Cache passed in by the factory; this engine only reads and writes its REWARD_VIDEO queue.
     */
    private final AdCache cache;

    public HKAdEngine(AdCache cache) {
        this.cache = cache;
    }

    @Override
    public void initialize(Context context) {
        Logger.d(LOG_TAG, "initialize: 初始化Acme广告引擎");
    }

    @Override
    public boolean isRewardVideoAdReady() {
        // Ready only when the head of the reward queue is a wrapped reward ad; an empty queue
        // gives null, which fails instanceof.
        return cache.getFirstCachedAd(AdGenre.REWARD_VIDEO) instanceof CachedRewardVideoAd;
    }

    @Override
    public void onActivityCreate(Activity activity) {
        // Each created activity starts one more load, so repeated creations can queue several ads.
        preloadAds();
    }

    @Override
    public void onRemoteConfigApplied() {
        // do nothing
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // do nothing
    }

    @Override
    public void preloadAds() {
        // One call loads one ad; a failure is only logged, so nothing retries until the next
        // preload trigger.
        RewardVideoAdLoader.loadRewardVideoAd(new AdLoadCallback<HKRewardVideoAd>() {
            @Override
            public void onFailed() {
                Logger.d(LOG_TAG, "onFailed: 加载广告失败");
            }

            @Override
            public void onSucceed(HKRewardVideoAd ad) {
                Logger.d(LOG_TAG, "onSucceed: 加载广告成功");
                cache.cacheAd(AdGenre.REWARD_VIDEO, CachedRewardVideoAd.wrap(ad));
            }
        });
    }

    @Override
    public void showInteractionAd(Activity activity) {
        // do nothing
    }

    @Override
    public void showRewardVideoAd(final Activity activity, final int actionId, final RewardVideoAdEventListener listener) {
        Log.d(LOG_TAG, "showRewardVideoAd: 启动奖励视频广告播放");
        final Ad cachedAd = cache.getFirstCachedAd(AdGenre.REWARD_VIDEO);
        // An empty queue gives null and also lands in this branch.
        if (!(cachedAd instanceof CachedRewardVideoAd)) {
            Logger.e(LOG_TAG, "showRewardVideoAd: 没有缓存广告");
            if (listener != null) {
                listener.onError();
            }
            // Clearing before reloading discards any head entry that is not a reward ad, so the
            // queue then holds only what this preload adds.
            cache.clear(AdGenre.REWARD_VIDEO);
            preloadAds();
            return;
        }

        final HKRewardVideoAd ad = ((CachedRewardVideoAd) cachedAd).getAd();

        // 如果缓存文件不存在，则不播放
        final File file = AdFileManager.getCachedVideoFile(CipherUtils.toFileName(ad.getVideoUrl()));
        // A missing file drops only this ad and does not preload, so the next call tries the
        // following queued ad, if any.
        if (!file.exists()) {
            Logger.e(LOG_TAG, "showRewardVideoAd: 视频广告文件不存在");
            if (listener != null) {
                listener.onError();
            }
            cache.removeFirstCachedAd(AdGenre.REWARD_VIDEO);
            return;
        }

        // The listener is set again on every show, so dispatched events refer to the ad and caller
        // of the latest show.
        AdEventDispatcher.getInstance().setEventListener(new AdEventListener() {
            @Override
            public void onShow() {
                // A shown ad is used up.
                cache.removeFirstCachedAd(AdGenre.REWARD_VIDEO);
                // Preloading right after removal refills the queue while the current video plays.
                preloadAds();
                AdStatReporter.reportAdShow(AdPlatform.HK, AdGenre.REWARD_VIDEO, ad.getId(), actionId);
            }

            @Override
            public void onClick() {
                AdStatReporter.reportAdClick(AdPlatform.HK, AdGenre.REWARD_VIDEO, ad.getId());
            }

            @Override
            public void onClose() {
                if (listener != null) {
                    listener.onCloseClick();
                }
            }

            @Override
            public void onReward() {
                if (listener != null) {
                    listener.onPlayCompleted();
                }
                AdStatReporter.reportRewardComplete(AdPlatform.HK, AdGenre.REWARD_VIDEO, ad.getId());
            }

            @Override
            public void onError() {
                if (listener != null) {
                    listener.onError();
                }
                // An error during playback also drops the ad but, unlike onShow, starts no new
                // preload.
                cache.removeFirstCachedAd(AdGenre.REWARD_VIDEO);
            }
        });
        Intent intent = new Intent(activity, RewardVideoAdPlayActivity.class);
        // These keys must equal KEY_AD and KEY_PATH in RewardVideoAdPlayActivity.
        intent.putExtra("RewardVideoAd", ad);
        intent.putExtra("filepath", file.getPath());
        // The activity reads the ad and path back in onCreate and reports through
        // AdEventDispatcher; this method returns without waiting for playback.
        activity.startActivity(intent);
    }
}
