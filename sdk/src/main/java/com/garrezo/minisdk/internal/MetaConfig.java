/*
 * Reads the app id and key from manifest metadata on first use and caches them in static fields.
 */
package com.garrezo.minisdk.internal;

import android.text.TextUtils;

import com.garrezo.minisdk.util.MetaUtils;

public final class MetaConfig {

    private static int appId;
    private static String appKey;
    private static final String APP_ID_KEY = "HK_APP_ID";
    private static final String APP_KEY_KEY = "HK_APP_KEY";


    public static int getAppId() {
        // Zero or less counts as not loaded, so a missing id is read again on every call.
        if (appId > 0) {
            return appId;
        }

        appId = MetaUtils.getInt(ContextHolder.getContext(), APP_ID_KEY);
        return appId;
    }

    public static String getAppKey() {
        if (!TextUtils.isEmpty(appKey)) {
            return appKey;
        }

        appKey = MetaUtils.getString(ContextHolder.getContext(), APP_KEY_KEY);

        // A missing key becomes empty, which the check above treats as unloaded, so it is also
        // read again each call.
        if (appKey == null) {
            appKey = "";
        }

        return appKey;
    }
}
