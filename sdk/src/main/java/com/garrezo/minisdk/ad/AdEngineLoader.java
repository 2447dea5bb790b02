package com.garrezo.minisdk.ad;

import com.garrezo.minisdk.util.Logger;

/**
 * 主要是使用反射加载 {@link AdEngine} 的工厂类
 *
 * <p>反射加载 {@link AdEngine} 的工厂类
 * 确保没有工厂类编译到项目中也能正常运行
 *
 * <ul>
 *    <li>头条 {@code com.garrezo.minisdk.ad.tt.TTAdEngineFactory}</li>
 *    <li>小米联盟 {@code com.garrezo.minisdk.ad.mi.MiAdEngineFactory}</li>
 *    <li>OPPO联盟 {@code com.garrezo.minisdk.ad.oppo.OppoAdEngineFactory}</li>
 * </ul>
 */
public class AdEngineLoader {
  private static final String TAG = "AdEngineFactories";
  private static final String[] FACTORY_CLASS_NAMES = {
      "com.garrezo.minisdk.ad.tt.TTAdEngineFactory",
      "com.garrezo.minisdk.ad.mi.MiAdEngineFactory",
      "com.garrezo.minisdk.ad.oppo.OppoAdEngineFactory"
  };

  /**
   * 查找可用的广告引擎工厂
   *
   * <p>这些工厂分别为 </p>
   * <ul>
   *    <li>头条 {@code com.garrezo.minisdk.ad.tt.TTAdEngineFactory}</li>
   *    <li>小米联盟 {@code com.garrezo.minisdk.ad.mi.MiAdEngineFactory}</li>
   *    <li>OPPO联盟 {@code com.garrezo.minisdk.ad.oppo.OppoAdEngineFactory}</li>
   * </ul>
   *
   * <p>上面三个工厂均不可用时返回 {@code null}</p>
   *
   * @return 可用的广告引擎工厂
   */
  public static AdEngine.Factory findFactory() {
    // Array order is priority. The first class that loads, instantiates and casts wins, and later
    // ones are not tried.
    for (String factoryClass : FACTORY_CLASS_NAMES) {
      try {
        return (AdEngine.Factory) Class.forName(factoryClass)
                                       .newInstance();
      } catch (Exception e) {
        Logger.e(TAG, factoryClass + " not found.");
      }
    }
    // Null tells AdManager to use the fallback factory.
    return null;
  }
}
