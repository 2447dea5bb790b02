/*
 * Downloads one inclusive byte range of a URL on the calling pool thread and writes it at the same
 * offset in the target file. It sends a GET with a Range header synchronously, streams the body
 * into a RandomAccessFile positioned at startPosition, and reports the outcome through
 * ChunkDownloadCallback. A failure from a call that was cancelled is not passed on.
 */
package com.garrezo.minisdk.ad.hk.download;

import com.garrezo.minisdk.util.IoUtils;
import com.garrezo.minisdk.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadTask implements Runnable {

    private static final String TAG = "DownloadTask";

    private OkHttpClient httpClient;
    private String url;
    private File targetFile;
    private long startPosition;
    private long endPosition;
    private ChunkDownloadCallback callback;

    public DownloadTask(OkHttpClient httpClient, String url, File targetFile, long startPosition, long endPosition, ChunkDownloadCallback callback) {
        this.httpClient = httpClient;
        this.url = url;
        this.targetFile = targetFile;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.callback = callback;
    }

    @Override
    public void run() {
        String thread = Thread.currentThread().getName();
        Logger.d(TAG, "开始下载分块：thread = " + thread + ", startPosition = " + startPosition
                + ", endPosition = " + endPosition);

        Request request = new Request.Builder()
                .get()
                .url(url)
                .header("Range","bytes=" + startPosition + "-" + endPosition)
                .build();
        Call call = httpClient.newCall(request);

        InputStream is = null;
        RandomAccessFile file = null;
        try {
            // execute blocks this thread, and the call stays among the dispatcher's running calls
            // meanwhile, which is how another chunk's error can cancel it.
            Response response = call.execute();
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    is = body.byteStream();
                    // Each chunk opens its own handle on the shared file, so one thread's seek
                    // position never moves another's.
                    file = new RandomAccessFile(targetFile, "rw");
                    // 移动到起始位置
                    file.seek(startPosition);
                    byte[] buf = new byte[4086];
                    int count;// 记录读取数量
                    while ((count = is.read(buf)) != -1) {
                        // 将数据写入本地文件
                        file.write(buf, 0, count);
                    }
                    Logger.d(TAG, "写入完成: thread = " + thread);
                    // Success is reported only after the whole stream has been written.
                    callback.onChunkSucceed();
                    return;
                }
            }
            // An error status or a missing body fails the chunk too.
            response.close();
            callback.onChunkError();
        } catch (IOException e) {
            Logger.e(TAG, "下载广告视频分块数据失败");
            e.printStackTrace();
            // A cancelled call fails with an IOException; the error that cancelled it has already
            // been reported, so this one stays silent.
            if (!call.isCanceled()) {
                callback.onChunkError();
            }
        } finally {
            // Runs on every path, including the return after success, and closes the stream and
            // file handle.
            IoUtils.closeQuietly(is, file);
        }
    }
}
