/*
 * Lazily created singleton that owns the ad cache and the single active AdEngine, and forwards SDK
 * lifecycle and show calls to it. The engine comes from the first factory AdEngineLoader can
 * create by reflection, or else from HKAdEngineFactory. switchToFallbackAdEngine later replaces it
 * with an HKAdEngineFactory engine over the same cache. Each forwarding method reads the engine
 * field at call time, so calls made after a switch reach the new engine.
 */
package com.garrezo.minisdk.ad;

import android.app.Activity;
import android.content.Context;

import com.garrezo.minisdk.ad.cache.AdCache;
import com.garrezo.minisdk.ad.cache.InMemoryAdCache;
import com.garrezo.minisdk.ad.image.HKAdEngineFactory;
import com.garrezo.minisdk.util.Logger;

/**
 * 广告模块管理类。
 */
public final class AdManager {
  private static final String TAG = "AdManager";
  /**
   * volatile so that the double-checked locking in getInstance hands other threads a fully built
   * instance.
   */
  private static volatile AdManager instance;

  private final AdCache adCache;
  /**
   * Not final because switchToFallbackAdEngine replaces it.
   */
  private AdEngine engine;

  private AdManager() {
    // Built before the engine because the factory takes it, and kept so that a fallback engine
    // shares the same cached ads.
    adCache = new InMemoryAdCache();

    // 查找广引引擎工厂
    AdEngine.Factory factory = AdEngineLoader.findFactory();
    if (factory == null) {
      factory = new HKAdEngineFactory();
    }

    engine = factory.create(adCache);
  }

  public static AdManager getInstance() {
    if (instance == null) {
      synchronized (AdManager.class) {
        if (instance == null) {
          instance = new AdManager();
        }
      }
    }
    return instance;
  }

  /**
   * 内部使用，在 {@link Activity#onRequestPermissionsResult(int, String[], int[])}
   * 函数中调用此函数，以初始化广告引擎。
   */
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    engine.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  /**
   * 内部使用，在 Activity 的 onCreate 函数中调用此函数，
   * 以初始化广告引擎。
   *
   * @param activity 主 Activity。
   */
  public void onActivityCreate(Activity activity) {
    engine.onActivityCreate(activity);
  }

  /**
   * 内部使用，当需要显示视频广告时，调用此函数以显示广告界面。
   * @param activity 广告界面所依附的 Activity。
   * @param listener 广告界面可能回调的界面事件监听器。
   * @param actionId 流量入口ID。
   */
  public void showRewardVideoAd(Activity activity, int actionId, RewardVideoAdEventListener listener) {
    engine.showRewardVideoAd(activity, actionId, listener);
  }

  /**
   * 内部使用，在 SDK 初始化过程中调用此函数，以初始化广告引擎。
   * @param context 任意 Context。
   */
  public void initialize(Context context) {
    engine.initialize(context);
  }

  /**
   * 内部使用，确保广告在远程配置信息获取完成之后进行广告初始化。
   */
  public void onRemoteConfigApplied() {
    engine.onRemoteConfigApplied();
  }

  /**
   * 内部使用，当需要显示插屏广告时，调用此函数以显示广告界面。
   *
   * @param activity 广告界面所依赖的 Activity。
   */
  public void showInteractionAd(Activity activity) {
    engine.showInteractionAd(activity);
  }

  /**
   * 检查视频广告缓存是否命中，同时启动广告预加载。
   */
  public boolean checkRewardVideoAdReady() {
    boolean isReady = engine.isRewardVideoAdReady();
    // A miss starts a preload so that a later check can return true; this call still returns
    // false.
    if (! isReady) {
      engine.preloadAds();
    }
    return isReady;
  }

  /**
   * 切换到备用广告引擎，并预加载广告。
   */
  public void switchToFallbackAdEngine() {
    Logger.d(TAG, "changeAdEngine: 切换到Example广告引擎");
    // The old engine gets no further calls; in this method the new engine only receives
    // preloadAds, not initialize or onActivityCreate.
    engine = new HKAdEngineFactory().create(adCache);
    engine.preloadAds();
  }
}
