package com.garrezo.minisdk;

import android.app.Activity;
import android.content.Context;

import com.garrezo.minisdk.ad.RewardVideoAdEventListener;
import com.garrezo.minisdk.internal.GarreZoMiniSDKImpl;
import com.garrezo.minisdk.util.Logger;

/**
 * 小程序游戏 SDK。
 */
@Keep
public class GarreZoMiniSDK {

    /**
     * This is a static-only facade, so it has no instances.
     */
    private GarreZoMiniSDK() {
    }

    private static GarreZoMiniSDKImpl getImpl() {
        return GarreZoMiniSDKImpl.getInstance();
    }

    /**
     * 初始化 SDK。
     *
     * @param context 任意的 {@link Context}
     * @throws NullPointerException 如果 context 为 null
     */
    public static void initialize(Context context) {
        // This fails fast with an explicit message before anything reaches the implementation.
        if (context == null) {
            throw new NullPointerException("context must not be null.");
        }
        getImpl().initialize(context);
    }

    /**
     * 游戏 Activity 的 onCreate 生命周期函数中必须调用此函数。
     *
     * @param activity 游戏主 Activity。
     * @throws NullPointerException 如果 activity 为 null, 则抛出 NPE
     */
    public static void onCreate(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("activity must not be null.");
        }
        // This only hands the activity to the implementation; the game must call it from its
        // onCreate.
        getImpl().setActivity(activity);
    }

    /**
     * 游戏 Activity 获取到焦点时必须调用此函数。
     */
    public static void onResume() {
        getImpl().onGameResume();
    }

    /**
     * 游戏 Activity 失去焦点时必须调用此函数。
     */
    public static void onPause() {
        getImpl().onGamePause();
    }

    /**
     * 在游戏主 Activity 中必须重写 {@link Activity#onRequestPermissionsResult(int, String[], int[])} 函数，
     * 并在其中调用此函数。
     *
     * @param requestCode  请求码，值与 {@link Activity#onRequestPermissionsResult(int, String[], int[])} 中的参数相同。
     * @param permissions  权限数组，值与 {@link Activity#onRequestPermissionsResult(int, String[], int[])} 中的参数相同。
     * @param grantResults 授权结果数组，值与 {@link Activity#onRequestPermissionsResult(int, String[], int[])} 中的参数相同。
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The three arguments are passed through unchanged from the game's own callback.
        getImpl().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 开启 SDK 权限申请流程。
     *
     * @param activity 权限申请界面的 Activity。
     */
    public static void requestPermissions(Activity activity) {
        getImpl().requestPermissions(activity);
    }

    /**
     * 设置是否允许 SDK 输出相关日志。
     *
     * @param enabled 是否启用
     */
    public static void setLoggerEnabled(boolean enabled) {
        Logger.setEnable(enabled);
    }

    /**
     * 获取用户 ID 。
     *
     * @param callback 回调
     */
    public static void getUniqueUser(ResultCallback<String> callback) {
        // There is no return value; the user ID arrives only through the callback.
        getImpl().fetchUserId(callback);
    }

    /**
     * 显示激励视频。
     *
     * @param actionId 流量入口ID。
     * @param listener 广告事件监听器，详情请查看 {@link RewardVideoAdEventListener}，可以传 {@code null}。
     */
    public static void showRewardVideoAd(int actionId, RewardVideoAdEventListener listener) {
        // The listener may be null, as the doc states, and is forwarded as given.
        getImpl().showRewardVideo(actionId, listener);
    }

    /**
     * 显示插屏广告。
     */
    public static void showInteractionAd() {
        // Showing an interaction ad is delegated to the implementation's showInteractionAd.
        getImpl().showInteractionAd();
    }

    /**
     * 是否已加载到可播放的视频，如果此函数返回 {@code false}，表示当前视频尚未加载好，需要显示加载提示。
     *
     * @return 返回 {@code true} 表示已经可以播放视频
     */
    public static boolean isRewardVideoAdReady() {
        // This is a pass-through query; whether it also starts a preload is up to the
        // implementation.
        return getImpl().isRewardVideoReady();
    }

    /**
     * 处理游戏退出的事件。必须在游戏的所有退出类型的按钮的点击处理函数中调用此函数。
     *
     * @param listener 游戏退出事件的监听器。游戏可以在其中处理后续的退出游戏操作。
     */
    public static void handleExitGame(OnExitGameListener listener) {
        // The listener is handed over so the game can finish its own exit steps inside it.
        getImpl().showExitDialog(listener);
    }
}
