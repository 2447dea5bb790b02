/*
 * Maps each AdGenre to the string the server API expects.
 */
package com.garrezo.minisdk.ad;

/**
 * 广告类型的服务端名称。
 */
public class AdGenreNames {
  /**
   * A null genre throws NullPointerException from the switch.
   */
  public static String toApiName(AdGenre genre) {
    switch (genre) {
      case INTERACTION:
        return "interaction";
      case REWARD_VIDEO:
        return "rewardVideo";
      case BANNER:
        return "banner";
    }
    // Reached only by a constant that has no case above.
    return null;
  }
}
