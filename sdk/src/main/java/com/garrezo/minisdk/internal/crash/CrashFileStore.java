/*
 * Places crash logs in a crash folder under the app's external files root and names each file by
 * the time it was created. CrashHandler writes the files created here, and CrashReporter lists and
 * uploads them.
 */
package com.garrezo.minisdk.internal.crash;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 奔溃信息文件创建
 */
final class CrashFileStore {

    private static final String DIR_NAME = "crash";

    private CrashFileStore() {

    }

    /**
     * 创建日志文件
     */
    public static File createLogFile(Context context) {
        File externalDir = getCrashDir(context);
        // Millisecond names keep files apart unless two logs are created in the same millisecond,
        // in which case the later write replaces the earlier file.
        return new File(externalDir, System.currentTimeMillis() + ".log");
    }

    /**
     * 列举崩溃文件
     */
    public static File[] listCrashFiles(Context context) {
        // listFiles returns null when the directory cannot be read, which CrashReporter checks
        // for.
        return getCrashDir(context).listFiles();
    }

    /**
     * 获取存储目录
     */
    private static File getCrashDir(Context context) {
        // 以下载目录的上级目录为根目录
        File downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        assert downloadDir != null;
        // The parent of the app's external Downloads directory is its external files root, so logs
        // go into files/crash.
        File externalDir = downloadDir.getParentFile();
        File crashDir = new File(externalDir, DIR_NAME);

        if (!crashDir.exists()) {
            // noinspection ResultOfMethodCallIgnored
            crashDir.mkdirs();
        }

        return crashDir;
    }

}
