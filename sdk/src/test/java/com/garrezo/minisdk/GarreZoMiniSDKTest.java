package com.garrezo.minisdk;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class GarreZoMiniSDKTest {

    private final AtomicReference<String> result = new AtomicReference<>();

    private final ResultCallback<String> callback = new ResultCallback<String>() {
        @Override
        public void onSucceed(String userId) {
            result.set(userId);
        }

        @Override
        public void onFailed() {
            result.set("failed");
        }
    };

    @Before
    public void setUp() throws Exception {
        Backend.reset();
    }

    @Test
    public void initializeRefusesNull() {
        try {
            GarreZoMiniSDK.initialize(null);
            fail();
        } catch (NullPointerException e) {
            assertEquals("context must not be null.", e.getMessage());
        }
    }

    @Test
    public void getUniqueUserFailsBeforeInitialize() {
        GarreZoMiniSDK.getUniqueUser(callback);
        assertEquals("failed", result.get());
    }

    @Test
    public void initializeGetsTheServersUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int mark = Backend.mark();
        GarreZoMiniSDK.initialize(app);
        GarreZoMiniSDK.getUniqueUser(callback);
        Backend.await(() -> result.get() != null);
        assertTrue(result.get(), result.get().startsWith("u"));
        assertEquals(1, Backend.requests("Auth/getUniqueUser", mark).size());
        assertTrue(Backend.requests("Auth/getUniqueUser", mark).get(0).endsWith("(sign ok)"));
    }
}
