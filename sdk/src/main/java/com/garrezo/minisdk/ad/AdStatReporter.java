/*
 * Fire-and-forget reporting of ad requests, shows, clicks and reward completions to the server.
 * Each method converts the AdGenre to its API name, builds the call through ApiClient and enqueues
 * it with one shared callback. That callback only logs the outcome, so failures never reach the
 * caller and nothing is retried.
 */
package com.garrezo.minisdk.ad;

import com.garrezo.minisdk.internal.api.ApiCallback;
import com.garrezo.minisdk.internal.api.ApiClient;
import com.garrezo.minisdk.util.Logger;

/**
 * 广告平台统计数据上报
 */
public final class AdStatReporter {

  private static final String TAG = "AdStatReporter";

  /**
   * Holds no state, so every enqueued report can share it.
   */
  private static final ApiCallback<Void> reportCallback = new ApiCallback<Void>() {

    @Override
    protected void onSucceed(Void result) {
      logReportSuccess(result);
    }

    @Override
    protected void onFailed(String error) {
      Logger.d(TAG, "上报失败，error = " + error);
    }

    protected void logReportSuccess(Void result) {
      Logger.d(TAG, "上报成功");
    }
  };

  // 流量统计 流量请求次数 广告请求次数（用户程序使用流量）
  public static void reportAdRequest(final AdGenre genre) {
    String typeName = AdGenreNames.toApiName(genre);
    ApiClient.getApi().queryAd(typeName).enqueue(reportCallback);
  }

  // 流量统计 点击次数（用户程序使用流量）
  public static void reportAdClick(AdPlatform platform, AdGenre genre, String packageName) {
    String typeName = AdGenreNames.toApiName(genre);
    // The platform is sent as its numeric server value; packageName may be null, and every
    // AdServiceImpl caller passes null.
    ApiClient.getApi().reportClick(platform.getValue(), typeName, packageName).enqueue(reportCallback);
  }

  // 流量统计 展示次数（用户程序使用流量）
  public static void reportAdShow(AdPlatform platform, AdGenre genre, String packageName, int actionId) {
    // A null genre throws from toApiName before any request is built.
    String typeName = AdGenreNames.toApiName(genre);
    // actionId is the one the game gave to showRewardVideoAd.
    ApiClient.getApi().reportShow(platform.getValue(), typeName, packageName, actionId).enqueue(reportCallback);
  }

  // 流量统计 奖励次数（用户程序使用流量）
  public static void reportRewardComplete(AdPlatform platform, AdGenre genre, String packageName) {
    String typeName = AdGenreNames.toApiName(genre);
    // Reward completion goes to the reportShowSuccess endpoint.
    ApiClient.getApi().reportShowSuccess(platform.getValue(), typeName, packageName).enqueue(reportCallback);
  }
}
