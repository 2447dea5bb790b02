/*
 * Loads one reward video ad in two asynchronous steps: it requests a creative from the API for the
 * reward genre and the current screen orientation, then makes sure the creative's video is in
 * local storage, downloading it if needed. The callback reports success only once the video file
 * exists, while the icon preload runs alongside and does not affect the outcome.
 */
package com.garrezo.minisdk.ad.image;

import com.garrezo.minisdk.ad.AdGenre;
import com.garrezo.minisdk.ad.AdGenreNames;
import com.garrezo.minisdk.ad.hk.download.AdDownloadManager;
import com.garrezo.minisdk.ad.hk.download.AdFileManager;
import com.garrezo.minisdk.ad.hk.download.DownloadCallback;
import com.garrezo.minisdk.internal.ContextHolder;
import com.garrezo.minisdk.internal.api.ApiCallback;
import com.garrezo.minisdk.internal.api.ApiClient;
import com.garrezo.minisdk.util.CipherUtils;
import com.garrezo.minisdk.util.Logger;

import java.io.File;

public class RewardVideoAdLoader {
    private static final String LOG_TAG = "AdLoader";

    public static void loadRewardVideoAd(final AdLoadCallback<HKRewardVideoAd> callback) {
        // The orientation constant from the current configuration is passed to the API unchanged.
        final int orientation = ContextHolder.getContext().getResources().getConfiguration().orientation;
        final String adGenre = AdGenreNames.toApiName(AdGenre.REWARD_VIDEO);
        ApiClient.getApi()
                .getAdCreative(adGenre, orientation)
                .enqueue(new ApiCallback<HKRewardVideoAd>() {
                    @Override
                    protected void onSucceed(HKRewardVideoAd ad) {
                        // An API success is not yet a success for the caller; that comes only
                        // after the video step.
                        handleLoadedAd(ad);
                    }

                    @Override
                    protected void onFailed(String errMsg) {
                        Logger.d(LOG_TAG, "loadRewardVideoAd#onFailed: " + errMsg);
                        callback.onFailed();
                    }

                    protected void handleLoadedAd(HKRewardVideoAd ad) {
                        downloadVideoAd(ad, callback);
                        // The icon preload starts without waiting and its result is not checked.
                        ImageLoader.preload(ad.getIcon());
                    }
                });
    }

    private static void downloadVideoAd(final HKRewardVideoAd ad, final AdLoadCallback<HKRewardVideoAd> callback) {
        // The file name is derived from the video URL, so ads sharing a URL share one file and a
        // second load skips the download.
        final File file = AdFileManager.getVideoFile(CipherUtils.toFileName(ad.getVideoUrl()));
        if (file.exists()) {
            Logger.d(LOG_TAG, "downloadVideoAd: 缓存文件已存在");
            callback.onSucceed(ad);
        } else {
            // A download error reports failure, so the engine never caches an ad whose video did
            // not arrive.
            AdDownloadManager.getInstance().downloadAdVideo(ad.getVideoUrl(), file, new DownloadCallback() {
                @Override
                public void onError() {
                    callback.onFailed();
                }

                @Override
                public void onSucceed() {
                    callback.onSucceed(ad);
                }
            });
        }
    }
}
