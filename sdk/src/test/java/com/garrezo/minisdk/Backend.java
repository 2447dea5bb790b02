package com.garrezo.minisdk;

import com.garrezo.minisdk.ad.RewardVideoAdEventListener;
import com.garrezo.minisdk.stubs.BackendServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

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
        SERVER.setRangeDelay(0);
    }

    /** Initializes the SDK as a game does and waits for its user id. */
    public static String initialize() throws Exception {
        GarreZoMiniSDK.initialize(RuntimeEnvironment.getApplication());
        List<String> userId = new CopyOnWriteArrayList<>();
        GarreZoMiniSDK.getUniqueUser(userIdRecorder(userId));
        await(() -> !userId.isEmpty());
        return userId.get(0);
    }

    /** A game's user id callback that records the id, or "failed". */
    public static ResultCallback<String> userIdRecorder(final List<String> answers) {
        return new ResultCallback<String>() {
            @Override
            public void onSucceed(String result) {
                answers.add(result);
            }

            @Override
            public void onFailed() {
                answers.add("failed");
            }
        };
    }

    /** A game's reward video listener that records its events. */
    public static RewardVideoAdEventListener recorder(final List<String> events) {
        return new RewardVideoAdEventListener() {
            @Override
            public void onPlayCompleted() {
                events.add("completed");
            }

            @Override
            public void onCloseClick() {
                events.add("closed");
            }

            @Override
            public void onError() {
                events.add("error");
            }
        };
    }

    /** Whether the current ad engine has a reward video ready, asked without side effects. */
    public static boolean engineReady() throws Exception {
        Object engine = getField(getField(null, "com.garrezo.minisdk.ad.AdManager", "instance"), null, "engine");
        return (Boolean) engine.getClass().getMethod("isRewardVideoAdReady").invoke(engine);
    }

    public static Object getField(Object owner, String className, String name) throws Exception {
        Field field = (owner == null ? Class.forName(className) : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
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
