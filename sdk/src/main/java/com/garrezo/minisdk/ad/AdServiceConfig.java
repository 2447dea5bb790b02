/*
 * Gson-mapped ad settings that the server returns for one ad kind: playback orientation, platform
 * number, display size, interaction-ad show rate, ad slot code and the in-game reward.
 * AdServiceImpl.loadAdServiceConfig passes parsed instances to its callback. A field keeps the
 * Java default, 0 or null, when the JSON has no matching key. The setters let code fill in or
 * override values after parsing.
 */
package com.garrezo.minisdk.ad;

import com.google.gson.annotations.SerializedName;
import com.garrezo.minisdk.Keep;

/**
 * 广告服务配置。
 */
@Keep
public class AdServiceConfig {
  /**
   * 视频播放控制，视频播放模式方向。
   * <ul>
   * <li>1：横屏</li>
   * <li>2：竖屏</li>
   * </ul>
   */
  @SerializedName("direction")
  private int orientation;
  /**
   * 视频播放控制：视频播放标签。
   */
  @SerializedName("adwords_id")
  private int platform;
  /**
   * 视频播影广告：广告视频播放宽，原生广告：广告图片图片宽。
   */
  @SerializedName("wide")
  private int width;
  /**
   * 视频播影广告：广告视频播放高，原生广告：广告图片图片高。
   */
  @SerializedName("high")
  private int height;
  /**
   * 插屏广告，功能显示频率：每次点击显示的概率大小，单位：百分比。
   */
  @SerializedName("show_rate")
  private int interactionAdRate;
  /**
   * 视频广告请求广告平台的广告位ID。
   */
  @SerializedName("code_id")
  private String codeId;
  /**
   * 游戏内道具的奖励名称。
   */
  @SerializedName("reward_name")
  private String rewardName;
  /**
   * 游戏内道具的奖励数量。
   */
  @SerializedName("reward_nums")
  private int rewardAmount;

  /**
   * 获取到广告请求中游戏内道具的名字。
   */
  public String getRewardName() {
    // Null when the response has no reward_name.
    return rewardName;
  }

  /**
   * 获取到广告请求中游戏内道具的奖励数量。
   */
  public int getRewardAmount() {
    // 0 when the response has no reward_nums.
    return rewardAmount;
  }

  /**
   * 获取广告位 ID。
   *
   * @return 字符串，广告位ID。
   */
  public String getCodeId() {
    // Null when the response has no code_id.
    return codeId;
  }

  /**
   * 获取广告视频横竖屏播放模式。
   *
   * @return 播放模式(1-横屏和2-竖屏)
   */
  public int getOrientation() {
    // Value exactly as sent in direction; 0 when it is absent.
    return orientation;
  }

  /**
   * 获取广告平台。
   *
   * @return 广告平台AdPlatform
   */
  public int getPlatform() {
    // Raw server number, not an AdPlatform constant; match it against AdPlatform.getValue.
    return platform;
  }

  /**
   * 获取广告显示宽，单位：像素。
   *
   * @return 广告显示宽
   */
  public int getWidth() {
    return width;
  }

  /**
   * 获广告显示高，单位：像素。
   *
   * @return 广告显示高
   */
  public int getHeight() {
    return height;
  }

  /**
   * 获取插屏广告展示概率 0~100。
   *
   * @return 插屏广告展示概率 0~100
   */
  public int getInteractionAdRate() {
    // Percentage from show_rate; 0 when absent.
    return interactionAdRate;
  }

  /**
   * Setters do no range checks; for example, setInteractionAdRate(150) stores 150 as is.
   */
  public void setRewardName(String rewardName) {
    this.rewardName = rewardName;
  }

  public void setRewardAmount(int rewardAmount) {
    this.rewardAmount = rewardAmount;
  }

  public void setCodeId(String codeId) {
    this.codeId = codeId;
  }

  public void setOrientation(int orientation) {
    this.orientation = orientation;
  }

  public void setPlatform(int platform) {
    this.platform = platform;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public void setInteractionAdRate(int interactionAdRate) {
    this.interactionAdRate = interactionAdRate;
  }
}
