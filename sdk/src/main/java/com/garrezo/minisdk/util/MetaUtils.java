/*
 * Reads values from the app's manifest meta-data Bundle, fetched again from PackageManager on
 * every call. When the package cannot be found or it has no meta-data, each getter returns its
 * fallback: false, the given default, 0 or null.
 */
package com.garrezo.minisdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.garrezo.minisdk.Keep;

@Keep
public final class MetaUtils {

  public static boolean getBoolean(Context context, String key) {
    Bundle metaData = getMetaData(context);
    if (metaData != null) {
      return metaData.getBoolean(key);
    }
    return false;
  }

  public static boolean getBoolean(Context context, String key, boolean defaultValue) {
    Bundle metaData = getMetaData(context);
    if (metaData != null) {
      return metaData.getBoolean(key, defaultValue);
    }
    return defaultValue;
  }

  public static int getInt(Context context, String key) {
    Bundle metaData = getMetaData(context);
    if (metaData != null) {
      // A key that is missing or holds a non-int value reads as 0, the same as having no meta-data
      // at all.
      return metaData.getInt(key, 0);
    }
    return 0;
  }

  public static String getString(Context context, String key) {
    Bundle metaData = getMetaData(context);
    if (metaData != null) {
      return metaData.getString(key);
    }
    return null;
  }

  private static Bundle getMetaData(Context context) {
    Bundle metaData = null;
    try {
      ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager
          .GET_META_DATA);
      if (app != null) {
        metaData = app.metaData;
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return metaData;
  }

}
