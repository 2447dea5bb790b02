/*
 * Installs a process-wide uncaught-exception handler. It writes a log file with the time, app,
 * SDK, OS and device details and the stack trace, and then passes the exception to the handler
 * that was installed before it. Errors while writing the log are only printed, so that forwarding
 * still happens. Calling install again puts another handler in front of the current one.
 */
package com.garrezo.minisdk.internal.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.format.DateFormat;

import com.garrezo.minisdk.BuildVersion;
import com.garrezo.minisdk.util.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * 未捕捉异常处理器
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    /**
     * Used to read the host app's package info and to locate the crash directory.
     */
    private Context context;
    /**
     * The handler in place before install, or null if there was none; every crash is forwarded to
     * it.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler(Context context) {
        this.context = context;
    }

    /**
     * 安装未捕捉异常处理器
     *
     * @param context 上下文
     */
    public static void install(Context context) {
        CrashHandler crashHandler = new CrashHandler(context);
        // The previous handler is read before the replacement, so the chain continues to whatever
        // the platform or host app had set.
        crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    /***
     * 导出异常信息到SD卡
     *
     * @param throwable 异常
     */
    private void writeCrashLog(Throwable throwable) throws PackageManager.NameNotFoundException, IOException {

        PackageManager packageManager = context.getPackageManager();
        // Supplies the host app's versionName and versionCode for the header.
        PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        CharSequence timestamp = DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());

        // Created in CrashFileStore's crash directory, where CrashReporter later finds it.
        File file = CrashFileStore.createLogFile(context);
        PrintWriter printWriter = new PrintWriter(new BufferedWriter(new FileWriter(file, false)));

        printWriter.println(timestamp);

        // APP Version
        printWriter.print("App Version: ");
        printWriter.print(packageInfo.versionName);
        printWriter.print('-');
        printWriter.println(packageInfo.versionCode);

        // SDK Version
        printWriter.print("SDK Version: ");
        printWriter.print(BuildVersion.getVersionCode());
        printWriter.print("-");
        printWriter.println(BuildVersion.getVersionName());

        // OS Version
        printWriter.print("OS Version: ");
        printWriter.print(Build.VERSION.RELEASE);
        printWriter.print("-");
        printWriter.println(Build.VERSION.SDK_INT);

        // Vendor
        printWriter.print("Vendor: ");
        printWriter.println(Build.MANUFACTURER);

        // Model
        printWriter.print("Model: ");
        printWriter.println(Build.MODEL);

        // CPU Architecture
        printWriter.print("CPU ABI: ");
        printWriter.println(Build.CPU_ABI);

        // Exception Stack Trace
        printWriter.println();
        // The blank line before the trace separates the header fields from the stack frames.
        throwable.printStackTrace(printWriter);

        printWriter.flush();
        printWriter.close();
        Logger.d(TAG, "dumpException: 异常日志成功写入-" + file.getAbsolutePath());
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Logger.d(TAG, "uncaughtException: 捕获异常");

        // 导出异常信息
        try {
            // A missing package or an I/O error is only printed, so writing the log never stops
            // the exception from being forwarded below.
            writeCrashLog(e);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // When there is no earlier handler, the process is killed directly so the app does not
        // keep running after an uncaught exception.
        if (null != defaultHandler) {
            // 如果有系统默认异常捕获器，调用系统
            Logger.d(TAG, "uncaughtException: 调用系统异常捕获器");
            defaultHandler.uncaughtException(t, e);
        } else {
            // 直接结束进程
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

}
