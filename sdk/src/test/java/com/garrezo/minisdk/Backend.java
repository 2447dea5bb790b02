package com.garrezo.minisdk;

import com.garrezo.minisdk.stubs.BackendServer;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The tests' backend stand-in, started once and set as the SDK's base URL, and helpers to wait
 * for what arrives on other threads.
 */
public final class Backend {

    public static final BackendServer SERVER;

    static {
        try {
            SERVER = new BackendServer("test_app_key");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("minisdk.api.url", SERVER.getUrl());
    }

    /** Forgets the SDK's singletons, so that each test starts with a new app. */
    public static void reset() throws Exception {
        setStatic("com.garrezo.minisdk.internal.GarreZoMiniSDKImpl", "instance", null);
        setStatic("com.garrezo.minisdk.internal.Preferences", "sInstance", null);
        setStatic("com.garrezo.minisdk.ad.AdManager", "instance", null);
        SERVER.setAdFreq(0);
        SERVER.setShowRate(0);
        SERVER.setFailStatus(0);
        SERVER.setFailRanges(false);
    }

    public static void setStatic(String className, String name, Object value) throws Exception {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The requests to a path received after the given count of all requests. */
    public static List<String> requests(String path, int since) {
        List<String> found = new ArrayList<>();
        List<String> all = SERVER.getRequests();
        for (String line : all.subList(since, all.size())) {
            if (line.startsWith("POST " + path + " ") || line.startsWith("GET " + path)) {
                found.add(line);
            }
        }
        return found;
    }

    public static int mark() {
        return SERVER.getRequests().size();
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private Backend() {
    }
}
