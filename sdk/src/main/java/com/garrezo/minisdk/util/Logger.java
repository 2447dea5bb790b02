/*
 * Thin switch over android.util.Log: debug, info and error messages reach Log only while the
 * static enabled flag is true, which it is at start and which setEnable can change at any time.
 */
package com.garrezo.minisdk.util;

import android.util.Log;

import com.garrezo.minisdk.Keep;

@Keep
public final class Logger {

  private static boolean enabled = true;

  private Logger() {
  }

  public static void d(String tag, String message) {
    if (enabled) {
      Log.d(tag, message);
    }
  }

  public static void e(String tag, String message) {
    if (enabled) {
      Log.e(tag, message);
    }
  }

  public static boolean enabled() {
    return enabled;
  }

  public static void i(String tag, String message) {
    if (enabled) {
      Log.i(tag, message);
    }
  }

  public static void setEnable(boolean enable) {
    enabled = enable;
  }
}
