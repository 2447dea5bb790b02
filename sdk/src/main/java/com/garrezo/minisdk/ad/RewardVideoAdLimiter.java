package com.garrezo.minisdk.ad;

import android.text.format.DateFormat;

import com.garrezo.minisdk.internal.Preferences;
import com.garrezo.minisdk.util.Logger;

import java.util.Calendar;
import java.util.Date;

/**
 * 激励视频广告展示次数限制器
 */
public class RewardVideoAdLimiter {
  private static final String TAG = "RewardVideoAdLimiter";
  private static final String MAX_LIMIT_KEY = "AD_DISPLAY_MAX_LIMIT";
  private static final String COUNT_KEY = "AD_DISPLAY_COUNT";
  private static final String LAST_TIME_KEY = "LAST_AD_DISPLAY_TIME";

  /**
   * Used only in log output; it formats in the device's default time zone.
   */
  private static CharSequence formatDate(long timestamp) {
    return DateFormat.format("yyyy-MM-dd", timestamp);
  }

  /**
   * The preference is written only when the limit actually changes.
   */
  public static void setMaxLimit(int maxDisplayCount) {
    int savedMaxLimit = Preferences.getInt(MAX_LIMIT_KEY);
    if (maxDisplayCount != savedMaxLimit) {
      Preferences.putInt(MAX_LIMIT_KEY, maxDisplayCount);
    }
  }

  public static boolean hasSurplusDisplayCount() {
    int maxLimit = Preferences.getInt(MAX_LIMIT_KEY);
    long lastDisplayTime = Preferences.getLong(LAST_TIME_KEY);
    int count = Preferences.getInt(COUNT_KEY);

    Logger.d(TAG, "hasSurplusDisplayCount: maxLimit = " + maxLimit + ",count = " + count + ",lastDisplayTime = " + formatDate(lastDisplayTime));
    // A limit of 0 or less means unlimited. A new calendar day also allows a show. Otherwise the
    // count must be below the limit. With a limit of 3 and 2 shows today this returns true; after
    // the third show it returns false until the date changes.
    return maxLimit <= 0 || ! isSameDate(new Date(System.currentTimeMillis()), new Date(lastDisplayTime)) || count < maxLimit;
  }

  /**
   * <p>Checks if two calendars represent the same day ignoring time.</p>
   *
   * @param cal1 the first calendar, not altered, not null
   * @param cal2 the second calendar, not altered, not null
   * @return true if they represent the same day
   * @throws IllegalArgumentException if either calendar is null
   */
  private static boolean isSameDay(Calendar cal1, Calendar cal2) {
    if (cal1 == null || cal2 == null) {
      throw new IllegalArgumentException("The date must not be null");
    }
    return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
      cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
      cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
  }

  /**
   * <p>Checks if two dates are on the same day ignoring time.</p>
   *
   * @param date1 the first date, not altered, not null
   * @param date2 the second date, not altered, not null
   * @return true if they represent the same day
   * @throws IllegalArgumentException if either date is null
   */
  private static boolean isSameDate(Date date1, Date date2) {
    if (date1 == null || date2 == null) {
      throw new IllegalArgumentException("The date must not be null");
    }
    // Calendar.getInstance uses the default time zone, so the daily reset follows the device's
    // zone and clock.
    Calendar cal1 = Calendar.getInstance();
    cal1.setTime(date1);
    Calendar cal2 = Calendar.getInstance();
    cal2.setTime(date2);
    return isSameDay(cal1, cal2);
  }

  public static void consumeOnce() {
    int maxLimit = Preferences.getInt(MAX_LIMIT_KEY);
    long lastDisplayTime = Preferences.getLong(LAST_TIME_KEY);
    int count = Preferences.getInt(COUNT_KEY);

    // With no limit nothing is recorded, so the stored count and time keep their old values until
    // a limit exists.
    if (maxLimit > 0) {
      if (isSameDate(new Date(System.currentTimeMillis()), new Date(lastDisplayTime))) {
        count++;
      } else {
        // The first show on a new day restarts the count at 1.
        count = 1;
      }
      Logger.d(TAG, "consumeOnce: maxLimit = " + maxLimit + ",count = " + count + ",lastDisplayTime = " + formatDate(lastDisplayTime));

      Preferences.putInt(COUNT_KEY, count);
      // The time is stored on every counted show; hasSurplusDisplayCount compares its date with
      // today.
      Preferences.putLong(LAST_TIME_KEY, System.currentTimeMillis());
    }
  }
}
