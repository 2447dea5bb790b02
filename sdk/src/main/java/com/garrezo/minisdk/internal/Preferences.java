/*
 * Opens one private preferences file on first use and puts typed static getters and setters over
 * it. Absent keys read as false (or the given default), 0, 0L or null. Writes use apply, so
 * readers see the new value at once while the disk write finishes later.
 */
package com.garrezo.minisdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrezo.minisdk.Keep;

/**
 * Static access to the hk_preferences file. The first call must come after initialize, because
 * the file is opened through the SDK's application context.
 */
@Keep
public final class Preferences {

    private static final String PREFS_NAME = "hk_preferences";

    private final SharedPreferences prefs;

    /**
     * If the SDK context is still null, the getSharedPreferences call throws a
     * NullPointerException.
     */
    private Preferences() {
        Context context = ContextHolder.getContext();
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static volatile Preferences sInstance = null;

    /**
     * The first successful call fixes the file for the rest of the process, and later calls reuse
     * it.
     */
    private static Preferences getInstance() {
        if (sInstance == null) {
            sInstance = new Preferences();
        }
        return sInstance;
    }

    private static SharedPreferences getPrefs() {
        return getInstance().prefs;
    }


    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }

    /**
     * A stored 0 and an absent key both return 0, so callers can't tell them apart.
     */
    public static long getLong(String key) {
        return getPrefs().getLong(key, 0L);
    }

    public static int getInt(String key) {
        return getPrefs().getInt(key, 0);
    }

    public static String getString(String key) {
        return getPrefs().getString(key, null);
    }

    public static String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    /**
     * The setters share one pattern: each call opens an editor, writes one key and applies it on
     * its own.
     */
    public static void putBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public static void putString(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    public static void putLong(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }
}
