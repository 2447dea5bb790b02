/*
 * Measures play time from a resume to the next pause and uploads it in whole seconds for the
 * current user. Stretches of 5000 ms or less are not sent but carried in accumulatedMs and added
 * to the next stretch; a failed upload also carries its time forward, and a successful one clears
 * it. All state is static, so onGameResume must run before onGamePause for the measured span to
 * mean anything.
 */
package com.garrezo.minisdk.internal.stats;

import com.garrezo.minisdk.internal.GarreZoMiniSDKImpl;
import com.garrezo.minisdk.internal.api.ApiCallback;
import com.garrezo.minisdk.internal.api.ApiClient;
import com.garrezo.minisdk.internal.api.ApiResponse;
import com.garrezo.minisdk.util.Logger;

import retrofit2.Call;

/**
 * 游戏时长上报
 */
public final class DurationStats {

    private static final String TAG = "DurationStats";

    private static final String reportUrl = System.getProperty("minisdk.api.url", "https://stats.example/") + "Health/gameDuration";
    private static final int minDurationMs = 5000;
    private static long resumeTimeMillis;
    private static long accumulatedMs;

    private DurationStats() {
    }

    public static void onGameResume() {
        Logger.d(TAG, "onGameResume: 记录当前时间");
        resumeTimeMillis = System.currentTimeMillis();
    }

    public static void onGamePause() {
        // Without a user id nothing is sent or carried, so the time since the last resume is
        // dropped.
        String userId = GarreZoMiniSDKImpl.getInstance().getUserId();
        if (userId == null) {
            return;
        }
        long millis = System.currentTimeMillis();
        // Example: resumed at 10000, paused at 13000 with 1500 carried gives 4500 ms, under the
        // limit, so 4500 becomes the new carry.
        long duration = millis - resumeTimeMillis + accumulatedMs;
        Logger.d(TAG, "onGamePause: 本次游戏时长 = " + duration + "ms");
        if (duration <= minDurationMs) {
            // duration already contains the previously accumulated time
            accumulatedMs = duration;
            Logger.d(TAG, "onGamePause: 游戏间隔小于5秒，忽略");
            return;
        }
        // The seconds are truncated, so 12999 ms is sent as 12.
        Call<ApiResponse<Void>> call = ApiClient.getApi().uploadDuration(reportUrl, (int) duration / 1000, userId);
        call.enqueue(new ApiCallback<Void>() {
            @Override
            protected void onSucceed(Void data) {
                accumulatedMs = 0;
                Logger.d(TAG, "onSuccess: 游戏时长上报成功");
            }

            @Override
            protected void onFailed(String msg) {
                // kept, so the next report sends this time too
                accumulatedMs = duration;
                Logger.d(TAG, "onFailure: 游戏时长上报失败");
            }
        });

    }

}
