package com.garrezo.minisdk;

/**
 * 内部使用，用于记录 SDK 的版本信息。
 */
@Keep
public final class BuildVersion {
  /**
   * SDK 的版本号。
   */
  private static final int VERSION_CODE = 111;
  /**
   * SDK 的版本名称。
   */
  private static final String VERSION_NAME = "1.1.1";
  /**
   * SDK 的发布日期。
   */
  private static final String RELEASE_DATE = "2019-08-19";

  /**
   * 获取版本号。
   * @return {@link #VERSION_CODE}
   */
  public static int getVersionCode() {
    // The constants stay private, so callers can read the version only through these getters.
    return VERSION_CODE;
  }

  /**
   * 获取版本名称。
   * @return {@link #VERSION_NAME}
   */
  public static String getVersionName() {
    return VERSION_NAME;
  }

}
