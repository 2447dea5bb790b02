/*
 * Ad kinds the SDK tracks; AdGenreNames maps each one to its server name.
 */
package com.garrezo.minisdk.ad;

import com.garrezo.minisdk.Keep;

/**
 * 广告类型。
 */
@Keep
public enum AdGenre {
  BANNER,
  INTERACTION,
  REWARD_VIDEO,
}
