/*
 * Resends a request whose response is not 2xx, up to maxRetries extra times, but only when the
 * last path segment is in RETRY_PATHS. Exceptions thrown by proceed are not caught, so connection
 * failures propagate without going through this loop.
 */
package com.garrezo.minisdk.internal.api;

import com.garrezo.minisdk.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;

public class RetryInterceptor implements Interceptor {
    private static final String TAG = "ReportRetryInterceptor";
    private static final int MAX_RETRIES = 3;
    private static List<String> RETRY_PATHS = new ArrayList<>();
    private final int maxRetries;

    static {
        RETRY_PATHS.add("adQuery");
        RETRY_PATHS.add("show");
        RETRY_PATHS.add("click");
        RETRY_PATHS.add("succ_show");
        RETRY_PATHS.add("getUniqueUser");
    }

    public RetryInterceptor(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public static RetryInterceptor create() {
        return create(MAX_RETRIES);
    }

    public static RetryInterceptor create(int maxRetries) {
        return new RetryInterceptor(maxRetries);
    }

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String urlString = request.url().encodedPath();
        // Takes the last segment, so "/Advert/succ_show" gives "succ_show". Matching is exact, so
        // "show" and "succ_show" are separate entries.
        String apiName = urlString;
        if (urlString.contains("/")) {
            apiName = urlString.substring(urlString.lastIndexOf("/") + 1);
        }

        okhttp3.Response response = chain.proceed(request);
        int retryNum = 0;
        if (RETRY_PATHS.contains(apiName)) {
            // With the default of 3, a request goes out at most four times, and the final response
            // is returned whether or not it succeeded.
            while (!response.isSuccessful() && retryNum < maxRetries) {
                retryNum++;
                Logger.d(TAG, "intercept: retry count = " + retryNum);
                // Each discarded response is closed before the next attempt so that its connection
                // is released.
                response.close();
                response = chain.proceed(request);
            }
        }

        return response;
    }
}
