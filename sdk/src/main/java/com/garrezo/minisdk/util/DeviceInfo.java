/*
 * Supplies device descriptors and identifiers: brand, model with OS release, IMEI, Android ID and
 * the WebView user agent. The three identifier getters are layered the same way: a static
 * in-memory cache, then a private SharedPreferences file, then a live lookup whose result is
 * written back. The IMEI lookup picks an API by Android version and swallows every exception, so a
 * missing permission or missing hardware just yields null.
 */
package com.garrezo.minisdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebView;

import java.lang.reflect.Method;

public final class DeviceInfo {

    private static final String PREFS_NAME = "hk_device_info";
    private static final String KEY_IMEI = "IMEI";
    private static final String KEY_ANDROID_ID = "ANDROID_ID";
    private static final String KEY_USER_AGENT = "UA";
    private static final String DEFAULT_IMEI = "000000000000000";

    private static String cachedImei;
    private static String cachedAndroidId;
    private static String cachedUserAgent;

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getImei(Context context) {
        if (!TextUtils.isEmpty(cachedImei)) {
            return cachedImei;
        }

        // A value found in preferences is returned but not copied into cachedImei, so each call
        // reads preferences again until refreshImei or a fresh lookup fills the cache.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String imei = prefs.getString(KEY_IMEI, null);
        if (TextUtils.isEmpty(imei)) {
            imei = fetchImei(context);
            if (imei != null) {
                cachedImei = imei;
                prefs.edit().putString(KEY_IMEI, imei).apply();
            }
        }

        // Callers never get null or empty here; a failed lookup returns DEFAULT_IMEI and is not
        // stored, so the next call tries telephony again.
        return TextUtils.isEmpty(imei) ? DEFAULT_IMEI : imei;
    }

    private static String getImeiByReflection(TelephonyManager telephonyManager) {
        String imei = null;
        try {
            // Looks up getImei(int) on the manager's runtime class and calls it for slot 0; any
            // failure returns null.
            Class<?> clazz = Class.forName(telephonyManager.getClass().getName());
            Method method = clazz.getMethod("getImei", int.class);
            Object result = method.invoke(telephonyManager, 0);
            if (result != null) {
                imei = (String) result;
            }
        } catch (Exception ignored) {
        }
        return imei;
    }

    public static String getModel() {
        // Example: model "X1" on release "9" gives "X1(9)".
        String model = Build.MODEL; // 设备型号
        String version = Build.VERSION.RELEASE;
        return model + "(" + version + ")";
    }

    /**
     * 强制重新获取 IMEI 并更新缓存
     */
    public static void refreshImei(Context context) {
        // Bypasses both caches; if the lookup yields null, the old cached and stored values are
        // kept.
        String imei = fetchImei(context);
        if (imei != null) {
            cachedImei = imei;
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putString(KEY_IMEI, imei)
                    .apply();
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        if (!TextUtils.isEmpty(cachedAndroidId)) {
            return cachedAndroidId;
        }

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String androidId = prefs.getString(KEY_ANDROID_ID, null);
        if (TextUtils.isEmpty(androidId)) {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidId)) {
                prefs.edit().putString(KEY_ANDROID_ID, androidId).apply();
            }
        }

        // A null or empty Android ID is returned as is, with no default, and is not saved, so
        // later calls look it up again.
        cachedAndroidId = androidId;
        return androidId;
    }

    /**
     * Synchronized, so concurrent first calls do not each create a WebView; the WebView exists
     * only to read its default user agent string.
     */
    public static synchronized String getUserAgent(Context context) {
        if (!TextUtils.isEmpty(cachedUserAgent)) {
            return cachedUserAgent;
        }

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String ua = prefs.getString(KEY_USER_AGENT, null);
        if (TextUtils.isEmpty(ua)) {
            WebView webView = new WebView(context);
            ua = webView.getSettings().getUserAgentString();
            prefs.edit().putString(KEY_USER_AGENT, ua).apply();
            webView.destroy();
        }

        cachedUserAgent = ua;
        return ua;
    }

    private static String fetchImei(Context context) {
        return readImeiFromTelephony(context);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String readImeiFromTelephony(Context context) {
        String imei = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // Android 8.0 and later have a public getImei(int); Lollipop to 7.1 reach it
                // through reflection; older versions use getDeviceId.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    imei = telephonyManager.getImei(0);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    imei = getImeiByReflection(telephonyManager);
                } else {
                    imei = telephonyManager.getDeviceId();
                }
            }
        } catch (Exception ignored) {
        }
        return imei;
    }

}
