/*
 * Checks how ApiCallback and ApiClient deal with server answers. A nonzero result code reaches
 * onFailed with the server's message, and a request signed with the wrong app key gets "sign
 * error". A status of 500 is retried on the ad query path, while activate is sent once and fails
 * with ApiCallback.SERVICE. setUp resets and initializes Backend before each test.
 */
package com.garrezo.minisdk.internal.api;

import com.garrezo.minisdk.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    private final AtomicReference<String> failure = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        Backend.initialize();
    }

    /**
     * Stores the failure message, or "none" on success, so a test can wait until either one
     * arrives.
     */
    private <T> ApiCallback<T> callback() {
        return new ApiCallback<T>() {
            @Override
            protected void onFailed(String message) {
                failure.set(message);
            }

            @Override
            protected void onSucceed(T data) {
                failure.set("none");
            }
        };
    }

    @Test
    public void nonZeroCodeHandsItsMessageToOnFailed() throws Exception {
        // An unknown user id makes the server answer with a nonzero code and the message "unknown
        // user".
        ApiClient.getApi().login("nobody").enqueue(callback());
        Backend.await(() -> failure.get() != null);
        assertEquals("unknown user", failure.get());

        // a request that the server can't verify
        failure.set(null);
        // A different app key changes the request's signature, so the server rejects it. The key
        // is set back to null before asserting, so that a failed assertion does not leave it
        // changed.
        Backend.setStatic("com.garrezo.minisdk.internal.MetaConfig", "appKey", "another_key");
        ApiClient.getApi().activate("x").enqueue(callback());
        Backend.await(() -> failure.get() != null);
        Backend.setStatic("com.garrezo.minisdk.internal.MetaConfig", "appKey", null);
        assertEquals("sign error", failure.get());
    }

    @Test
    public void serverErrorsAreRetriedOnReportPathsOnly() throws Exception {
        Backend.SERVER.setFailStatus(500);
        int mark = Backend.mark();
        // execute runs synchronously. Four requests means the first attempt plus three retries,
        // and all of them failed.
        assertFalse(ApiClient.getApi().queryAd("rewardVideo").execute().isSuccessful());
        assertEquals(4, Backend.requests("Advert/adQuery", mark).size());

        ApiClient.getApi().activate("x").enqueue(callback());
        Backend.await(() -> failure.get() != null);
        // activate gets no retry, and the failure is reported with the SERVICE constant instead of
        // a server message.
        assertEquals(ApiCallback.SERVICE, failure.get());
        assertEquals(1, Backend.requests("Auth/activate", mark).size());
    }
}
