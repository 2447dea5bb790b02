/*
 * Central singleton that sets up the SDK in the app's main process and then passes game calls on
 * to ads, stats, login and permission handling. initialize must run first: it stores the
 * application context, installs crash handling, and builds the UserManager, which may start a
 * login. It then sets up ads, activates when phone-state permission is held, and starts data
 * reporting. setActivity then supplies the Activity that dialogs, ads and resume/pause reporting
 * use. Methods that read appContext, currentActivity or userManager depend on that order.
 */
package com.garrezo.minisdk.internal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.garrezo.minisdk.OnExitGameListener;
import com.garrezo.minisdk.ResultCallback;
import com.garrezo.minisdk.ad.AdGenre;
import com.garrezo.minisdk.ad.AdManager;
import com.garrezo.minisdk.ad.AdStatReporter;
import com.garrezo.minisdk.ad.RewardVideoAdEventListener;
import com.garrezo.minisdk.internal.crash.CrashHandler;
import com.garrezo.minisdk.internal.crash.CrashReporter;
import com.garrezo.minisdk.internal.stats.DataReportManager;
import com.garrezo.minisdk.internal.stats.DurationStats;
import com.garrezo.minisdk.util.DeviceInfo;
import com.garrezo.minisdk.util.Logger;
import com.garrezo.minisdk.util.PermissionsUtils;
import com.garrezo.minisdk.util.ProcessUtils;

/**
 * Holds the SDK state: application context, current activity and user manager. getContext,
 * getActivity and getUserId return null until initialize and setActivity have run.
 */
public final class GarreZoMiniSDKImpl {

    private static final String TAG = "GarreZoMiniSDKImpl";

    /**
     * The instance keeps an Activity in currentActivity, so it holds a reference to that Activity
     * until setActivity replaces it.
     */
    @SuppressLint("StaticFieldLeak")
    private static GarreZoMiniSDKImpl instance;

    private Context appContext;
    private Activity currentActivity;
    private UserManager userManager;

    private GarreZoMiniSDKImpl() {
    }

    /**
     * Creates the single instance on the first call, taking the class lock only while instance is
     * still null.
     */
    public static GarreZoMiniSDKImpl getInstance() {
        if (instance == null) {
            synchronized (GarreZoMiniSDKImpl.class) {
                if (instance == null) {
                    instance = new GarreZoMiniSDKImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Prefers the Application object itself, then getApplicationContext, and falls back to the
     * given context, so a non-null input never yields null.
     */
    private Context toApplicationContext(Context context) {
        if (context instanceof Application) {
            // context本身就是Application
            return context;
        }
        // getApplicationContext可能返回null
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            return applicationContext;
        }
        return context;
    }

    public void initialize(Context context) {

        String appProcessName = context.getPackageName();
        String currentProcessName = ProcessUtils.getProcessName(context);

        // The main process is named after the package, so other processes return here and leave
        // appContext and userManager null.
        if (!appProcessName.equals(currentProcessName)) {
            // 非主进程，跳过初始化
            Logger.d(TAG, "initialize: 非主进程调用，跳过初始化");
            return;
        }

        Logger.d(TAG, "initialize: 开始初始化SDK");

        // 此处使用了Application的Context，处于Application的生命周期中
        this.appContext = toApplicationContext(context);

        CrashHandler.install(appContext);
        CrashReporter.report(appContext);

        // The UserManager constructor adopts a stored id or starts a server login for a new one.
        this.userManager = new UserManager(appContext);

        String user = this.userManager.getUserId();
        Logger.d(TAG, "initialize: 有存储的用户账号信息：user = " + user);

        // Null means no stored id, and UserManager's own fetch already logs in. In that case no
        // second login is sent here, and loginInternal is used only for a stored user.
        if (user != null) {
            LoginManager.loginInternal(user);
        }

        Logger.d(TAG, "initialize: ua = " + DeviceInfo.getUserAgent(context));

        AdManager.getInstance().initialize(appContext);

        // 激活账户
        if (PermissionsUtils.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
            // Without READ_PHONE_STATE, activation is left to onRequestPermissionsResult, which
            // calls Activator again.
            Activator.activate();
        }

        DataReportManager.getInstance().initialize(context);

        Logger.d(TAG, "initialize: SDK初始化成功");
    }

    /**
     * Pauses duration stats while the dialog is open. Cancel, back or an outside tap resumes them
     * and calls onCancel, while OK leaves them paused and calls onExit. The dialog is built on
     * currentActivity, so setActivity must have run.
     */
    public void showExitDialog(final OnExitGameListener listener) {
        DurationStats.onGamePause();
        // Theme 0 before Lollipop lets the builder use its default alert dialog theme.
        int theme = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? android.R.style.Theme_Material_Dialog_Alert : 0;
        new AlertDialog.Builder(currentActivity, theme)
                .setMessage("确定退出游戏？")
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DurationStats.onGameResume();
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onExit();
                        }
                    }
                })
                // The back key and a tap outside cancel the dialog like the cancel button.
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        DurationStats.onGameResume();
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .show();
    }

    /**
     * Fails at once if initialize never ran or skipped this process.
     */
    public void fetchUserId(ResultCallback<String> callback) {
        // With no UserManager, for example in a non-main process, the callback fails at once
        // instead of waiting.
        if (userManager != null) {
            userManager.requestUserId(callback);
        } else if (callback != null) {
            callback.onFailed();
        }
    }

    public void requestPermissions(Activity activity) {
        // READ_PHONE_STATE is listed first because onRequestPermissionsResult checks only entry 0
        // for it.
        final String[] PERMISSIONS = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        if (!PermissionsUtils.hasPermissions(activity, PERMISSIONS)) {
            // Request code 233 is the value onRequestPermissionsResult matches to recognise this
            // request.
            ActivityCompat.requestPermissions(activity, PERMISSIONS, 233);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Example: if permissions is {READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE} and
        // grantResults[0] is GRANTED, the IMEI is refreshed. A denial or any other order skips the
        // refresh.
        if (requestCode == 233) {
            // 读取imei权限
            if (permissions.length > 0 && grantResults.length > 0
                    && permissions[0].equals(Manifest.permission.READ_PHONE_STATE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger.d(TAG,"onRequestPermissionsResult: 读取手机imei权限已获取");
                DeviceInfo.refreshImei(appContext);
            }
        }

        // Runs for every request code, granted or not, and Activator skips the request once
        // activation is recorded.
        Activator.activate();//激活

        // Every result is forwarded to AdManager, whatever its request code.
        AdManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Uses currentActivity, so setActivity must have been called first.
     */
    public void showRewardVideo(int actionId, RewardVideoAdEventListener listener) {
        AdManager.getInstance().showRewardVideoAd(currentActivity, actionId, listener);
    }


    /**
     * Replaces the Activity used by dialogs, ads and resume/pause reporting, and passes it to
     * AdManager.
     */
    public void setActivity(Activity activity) {
        this.currentActivity = activity;
        AdManager.getInstance().onActivityCreate(activity);
    }

    /**
     * Each check is reported as a reward-video ad request, whether or not an ad is ready.
     */
    public boolean isRewardVideoReady() {
        AdStatReporter.reportAdRequest(AdGenre.REWARD_VIDEO);
        return AdManager.getInstance().checkRewardVideoAdReady();
    }

    public void showInteractionAd() {
        AdManager.getInstance().showInteractionAd(this.currentActivity);
    }

    /**
     * Both resume and pause hand currentActivity to data reporting, so they also depend on
     * setActivity.
     */
    public void onGameResume() {
        DurationStats.onGameResume();

        DataReportManager.getInstance().onGameResume(currentActivity);
    }

    public void onGamePause() {
        DurationStats.onGamePause();

        DataReportManager.getInstance().onGamePause(currentActivity);
    }

    public Context getContext() {
        return appContext;
    }

    public Activity getActivity() {
        return currentActivity;
    }

    /**
     * Null before initialize, in other processes, or while the first server fetch is still
     * pending.
     */
    public String getUserId() {
        if (userManager != null) {
            return userManager.getUserId();
        }
        return null;
    }
}
