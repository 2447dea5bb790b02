/*
 * Base class for ad engines: every AdEngine callback defaults to doing nothing, and click, show
 * and reward-complete events are routed to one AdService made from AdService.DEFAULT. Subclasses
 * call the protected final onAd* helpers when their ad source reports an event. onAdShow sends the
 * action ID stored by the most recent call to this base showRewardVideoAd, so an override that
 * skips super leaves it at 0 or at an older value.
 */
package com.garrezo.minisdk.ad;

import android.app.Activity;
import android.content.Context;

import com.garrezo.minisdk.Keep;

/**
 * 小程序 SDK 广告引擎抽象实现
 */
@Keep
public abstract class AbstractAdEngine implements AdEngine {
  private final AdService mAdService = AdService.DEFAULT.create();
  /**
   * Action ID of the latest reward-video request; it is 0 until showRewardVideoAd first runs here.
   */
  private int mActionId;

  /**
   * 获取广告服务实例，子类可以使用此实例处理对广告请求的业务逻辑。
   * @return 广告服务
   */
  protected final AdService getAdService() {
    return mAdService;
  }

  /**
   * 广告引擎显示的广告被用户点击，会同步服务器进行流量统计。
   * @param platform 广告平台，例如腾讯广点通、今日头条等
   * @param genre 广告类型，例如激励视频、插屏、Banner 等
   */
  protected final void onAdClick(AdPlatform platform, AdGenre genre) {
    mAdService.onAdClick(platform, genre);
  }

  /**
   * 广告引擎展示了一个广告，会同步服务器进行流量统计以及一些其它业务处理。
   * @param platform 广告平台，例如腾讯广点通、今日头条等
   * @param genre 广告类型，例如激励视频、插屏、Banner 等
   */
  protected final void onAdShow(AdPlatform platform, AdGenre genre) {
    // Interaction ads also pass through here, so they carry the last reward-video action ID.
    mAdService.onAdShow(platform, genre, mActionId);
  }

  /**
   * 广告引擎完成了一个激励视频广告，会同步服务器进行流量统计以及一些其它业务处理。
   * @param platform 广告平台，例如腾讯广点通、今日头条等
   */
  protected final void onRewardVideoAdComplete(AdPlatform platform) {
    mAdService.onRewardVideoAdComplete(platform);
  }

  @Override
  public void initialize(Context context) {
    // no-op
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // no-op
  }

  @Override
  public void onActivityCreate(Activity activity) {
    // no-op
  }

  @Override
  public void onRemoteConfigApplied() {
    // no-op
  }

  @Override
  public void preloadAds() {
    // no-op
  }

  @Override
  public boolean isRewardVideoAdReady() {
    // Not ready by default, so AdManager.checkRewardVideoAdReady calls preloadAds on every check.
    return false;
  }

  @Override
  public void showRewardVideoAd(Activity activity, int actionId, RewardVideoAdEventListener listener) {
    mActionId = actionId;
  }

  @Override
  public void showInteractionAd(Activity activity) {
    // no-op
  }
}
