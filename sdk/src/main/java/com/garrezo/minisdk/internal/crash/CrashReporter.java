/*
 * Uploads each saved crash log through the reportCrash endpoint inside a single task handed to
 * ThreadUtils, then deletes the files the server accepted. Requests run one after another and
 * block until each answer arrives. A file stays on disk for a later run if its request throws,
 * returns a non-2xx status or returns a nonzero code.
 */
package com.garrezo.minisdk.internal.crash;

import android.content.Context;
import android.os.Build;

import com.garrezo.minisdk.internal.api.ApiClient;
import com.garrezo.minisdk.internal.api.ApiResponse;
import com.garrezo.minisdk.util.FileUtils;
import com.garrezo.minisdk.util.Logger;
import com.garrezo.minisdk.util.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 奔溃文件上传
 */
public final class CrashReporter {

    private static final String TAG = "CrashLogReport";
    private Context context;

    private CrashReporter(Context context) {
        this.context = context;
    }

    /**
     * 发送所有异常日志
     */
    private void reportAll() {
        final File[] files = CrashFileStore.listCrashFiles(context);
        // An empty or unreadable directory ends here without scheduling any work.
        if (null == files || files.length <= 0) return;

        // Computed once and sent with every file, in the form "brand(model)" for the device and
        // "release(sdk level)" for the OS.
        final String model = Build.BRAND + "(" + Build.MODEL + ")";
        final String version = Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")";

        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Accepted files are collected here and deleted only after the loop, so a failure
                // part-way leaves the rest for the next report.
                List<File> reportedFiles = new ArrayList<>();
                for (File file : files) {
                    Logger.d(TAG, "startReport: 上报崩溃日志  - " + file.getName());
                    String content = FileUtils.readText(file);

                    // 构建请求对象
                    Call<ApiResponse<Void>> call = ApiClient.getApi().reportCrash(content, model, version);
                    // The last path segment, crash, is not in the retry list, so each file is sent
                    // once per run, and an IOException only skips that file.
                    try {
                        // 阻塞
                        Response<ApiResponse<Void>> response = call.execute();
                        // execute has already blocked until the response, so the files are
                        // uploaded strictly one at a time.
                        if (isSuccess(response)) {
                            Logger.d(TAG, "startReport: 上报崩溃日志成功  - " + file.getName());
                            reportedFiles.add(file);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // 删除所有完成的任务中的异常文件
                for (File file : reportedFiles) file.delete();
            }
        });
    }

    /**
     * 启动异常上报任务
     */
    public static void report(Context context) {
        new CrashReporter(context).reportAll();
    }

    /**
     * http响应是否成功
     *
     * @param response 响应
     */
    private boolean isSuccess(Response<ApiResponse<Void>> response) {
        // Success needs a 2xx status and a body whose code is 0, the same rule ApiCallback uses
        // for onSucceed.
        if (!response.isSuccessful()) return false;
        ApiResponse<Void> serviceResponse = response.body();
        return null != serviceResponse && serviceResponse.getCode() == 0;
    }

}
