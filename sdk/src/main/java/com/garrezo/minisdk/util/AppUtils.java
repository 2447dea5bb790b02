/*
 * Reads the target SDK level from the app's ApplicationInfo.
 */
package com.garrezo.minisdk.util;

import android.content.Context;

public final class AppUtils {

    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }
}
