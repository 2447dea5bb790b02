/*
 * Sends an activation request to the server only while no success has been recorded in
 * Preferences, and records that success. A failed request is only logged, so the next call tries
 * again.
 */
package com.garrezo.minisdk.internal;

import com.garrezo.minisdk.internal.api.ApiCallback;
import com.garrezo.minisdk.internal.api.ApiClient;
import com.garrezo.minisdk.util.Logger;

/**
 * 用户激活，成功后在Preferences中记录，之后不再重复激活
 */
public final class Activator {
    private static final String TAG = "Activator";

    private static final String KEY_ACTIVATED = "ACTIVATED";

    public static void activate() {

        // The flag is set only when the reply succeeds, so calls made before the first reply
        // returns each send their own request.
        if (!Preferences.getBoolean(KEY_ACTIVATED, false)) {
            ApiClient.getApi().activate("Activator").enqueue( new ApiCallback<Void>() {
                @Override
                protected void onFailed(String error) {
                    Logger.d(TAG, "激活失败");
                }

                @Override
                protected void onSucceed(Void result) {
                    Logger.d(TAG, "激活成功");
                    Preferences.putBoolean(KEY_ACTIVATED, true);
                }
            });
        }

    }

}
