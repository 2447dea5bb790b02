/*
 * Wraps the two server login calls: login fetches a new unique user from the device brand and
 * model, and loginInternal logs in a stored user id. On success both set the reward-video display
 * limit from the server's ad frequency and then notify AdManager. The limit is always set before
 * AdManager is told the remote config is applied.
 */
package com.garrezo.minisdk.internal;

import com.garrezo.minisdk.ResultCallback;
import com.garrezo.minisdk.ad.AdManager;
import com.garrezo.minisdk.ad.RewardVideoAdLimiter;
import com.garrezo.minisdk.internal.api.ApiCallback;
import com.garrezo.minisdk.internal.api.ApiClient;
import com.garrezo.minisdk.util.DeviceInfo;
import com.garrezo.minisdk.util.Logger;

public final class LoginManager {

    private static final String TAG = "LoginManager";

    public static void login(final ResultCallback<UniqueUser> callback) {
        String brand = DeviceInfo.getBrand();
        String model = DeviceInfo.getModel();

        ApiClient.getApi().getUniqueUser(brand, model).enqueue(new ApiCallback<UniqueUser>() {
            @Override
            protected void onFailed(String error) {
                // The callback is used without a null check, so callers must pass one.
                callback.onFailed();
            }

            @Override
            protected void onSucceed(UniqueUser result) {
                // The caller's callback runs before the ad limit is updated.
                callback.onSucceed(result);
                RewardVideoAdLimiter.setMaxLimit(result.getAdFreq());//设置激励广告展示频次
                AdManager.getInstance().onRemoteConfigApplied();
            }
        });
    }

    /**
     * SDK内部使用已存储的用户登录
     */
    public static void loginInternal(String user) {
        Logger.d(TAG, "开始内部登录：user = " + user);
        ApiClient.getApi().login(user).enqueue(new ApiCallback<UniqueUser>() {
            @Override
            protected void onFailed(String error) {
                // On failure only a log line is written: the stored id is kept and setMaxLimit is
                // not called.
                Logger.d(TAG, "SDK内部自动登录失败：error = " + error);
            }

            @Override
            protected void onSucceed(UniqueUser result) {
                Logger.d(TAG, "SDK内部自动登录成功");
                RewardVideoAdLimiter.setMaxLimit(result.getAdFreq());//设置激励广告展示频次
                AdManager.getInstance().onRemoteConfigApplied();
            }
        });
    }
}
