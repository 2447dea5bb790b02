package com.garrezo.minisdk.ad;

import com.garrezo.minisdk.Keep;

/**
 * 广告平台。
 */
@Keep
public enum AdPlatform {
  GDT(3), // 腾讯广点通
  OPPO(4), // OPPO 联盟
  MI(3), // 小米联盟
  TT(2), // 头条联盟
  HK(1);

  /**
   * The server receives this value, not the ordinal; GDT and MI both send 3.
   */
  private int value;

  AdPlatform(int value) {
    this.value = value;
  }

  /**
   * 获取广告平台在服务器端使用的值
   * @return {@link #value}
   */
  public int getValue() {
    return value;
  }
}
