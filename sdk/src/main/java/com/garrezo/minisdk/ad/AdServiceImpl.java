/*
 * Default AdService that links ad engines to the backend. It fetches ad settings for each ad kind,
 * enforces the daily reward-video limit through RewardVideoAdLimiter, and turns show, click and
 * completion events into AdStatReporter calls plus DataReportManager reports. Settings requests
 * read the current orientation from ContextHolder's context, so that context must be set before
 * loadAdServiceConfig runs.
 */
package com.garrezo.minisdk.ad;

import android.app.Activity;

import com.garrezo.minisdk.ResultCallback;
import com.garrezo.minisdk.internal.ContextHolder;
import com.garrezo.minisdk.internal.GarreZoMiniSDKImpl;
import com.garrezo.minisdk.internal.api.ApiCallback;
import com.garrezo.minisdk.internal.api.ApiClient;
import com.garrezo.minisdk.internal.stats.DataReportManager;

/**
 * AdService 默认实现。
 */
public class AdServiceImpl implements AdService {
  @Override
  public void loadAdServiceConfig(AdGenre genre, final ResultCallback<AdServiceConfig> callback) {
    // Android Configuration orientation at call time, sent as the request's orientation parameter.
    int orientation = ContextHolder.getContext().getResources().getConfiguration().orientation;

    String apiName = AdGenreNames.toApiName(genre);

    ApiClient.getApi().getAdvert(apiName, orientation).enqueue(new ApiCallback<AdServiceConfig>() {
      @Override
      protected void onSucceed(AdServiceConfig result) {
        callback.onSucceed(result);
      }

      @Override
      protected void onFailed(String error) {
        // The error text is dropped; callers only learn that loading failed.
        callback.onFailed();
      }
    });
  }

  @Override
  public boolean canShowThirdpartyRewardVideoAd() {
    // When today's limit is used up, the engine is switched to the fallback before false is
    // returned, so later AdManager calls reach the fallback engine.
    boolean canShowAd = RewardVideoAdLimiter.hasSurplusDisplayCount();
    if (! canShowAd) {
      AdManager.getInstance().switchToFallbackAdEngine();
    }
    return canShowAd;
  }

  @Override
  public void onRequestInteractionAd(AdGenre genre) {
    AdStatReporter.reportAdRequest(genre);
  }

  @Override
  public void onAdClick(AdPlatform platform, AdGenre genre) {
    AdStatReporter.reportAdClick(platform, genre, null);
  }

  @Override
  public void onRewardVideoAdComplete(AdPlatform platform) {
    AdStatReporter.reportRewardComplete(platform, AdGenre.REWARD_VIDEO, null);
    // A finished reward video is reported as a purchase, while a show is reported as a register
    // below.
    DataReportManager.getInstance().reportPurchase();
  }

  @Override
  public void onAdShow(AdPlatform platform, AdGenre genre, int actionId) {
    // Every show counts toward the daily limit, whatever its genre.
    RewardVideoAdLimiter.consumeOnce();
    AdStatReporter.reportAdShow(platform, genre, null, actionId);
    DataReportManager.getInstance().reportRegister();
  }

  @Override
  public Activity getActivity() {
    return GarreZoMiniSDKImpl.getInstance().getActivity();
  }
}
