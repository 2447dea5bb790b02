/*
 * Downloads an ad video as three parallel byte ranges into one local file. downloadAdVideo first
 * sends an asynchronous GET only to learn the body length, closes that response, pre-sizes the
 * target file, then hands three DownloadTask chunks to a fixed pool of three threads. All calls
 * use one OkHttpClient, and each download gets its own chunk callback with a counter: the third
 * success reports onSucceed, while any chunk error deletes the file, cancels pending calls and
 * reports onError. The manager is a process-wide singleton reached through getInstance.
 */
package com.garrezo.minisdk.ad.hk.download;

import com.garrezo.minisdk.util.IoUtils;
import com.garrezo.minisdk.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AdDownloadManager {

    private static final String TAG = "AdDownloadManager";

    private static final int THREAD_COUNT = 3;

    /**
     * Volatile so that a thread passing the unlocked null check sees a fully constructed instance.
     */
    private static volatile AdDownloadManager instance;

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check stops two threads from both constructing it.
     */
    public static AdDownloadManager getInstance() {
        if (instance == null) {
            synchronized (AdDownloadManager.class) {
                if (instance == null) {
                    instance = new AdDownloadManager();
                }
            }
        }
        return instance;
    }

    private boolean initialized = false;

    /**
     * Core size and max size equal THREAD_COUNT. Chunks beyond the running three wait in the
     * queue, so overlapping downloads all run.
     */
    private final Executor executor = new ThreadPoolExecutor(
            THREAD_COUNT,
            THREAD_COUNT,
            0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());

    /**
     * One client serves the length probe and all chunks, so its dispatcher lists every call the
     * error path may cancel; only the connect timeout is changed, to 30 seconds.
     */
    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .build();

    private AdDownloadManager() {
    }

    /**
     * Returns 0 for a non-2xx response or a missing body; an unknown length comes back as -1, so
     * the caller's check for zero or less rejects both.
     */
    private long getContentLength(Response response) {
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            if (body != null) {
                return body.contentLength();
            }
        }
        return 0;
    }

    /**
     * Expects the target file already sized to contentLength, because each chunk seeks to its own
     * offset in it.
     */
    private void startMultiThreadDownload(final String url, final File targetFile,
                                          long contentLength, final DownloadCallback callback) {
        // Counts this download's finished chunks; it is reset to 0 on completion or on any chunk
        // error.
        final AtomicInteger completedChunks = new AtomicInteger(0);
        ChunkDownloadCallback chunkDownloadCallback = new ChunkDownloadCallback() {
            @Override
            public void onChunkError() {
                Logger.d(TAG, "onDownloadError: 分块下载失败");
                completedChunks.set(0);
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                // 停止所有未完成分块的下载请求
                Dispatcher dispatcher = httpClient.dispatcher();
                // Calls still waiting in the dispatcher queue are cancelled, and so are this
                // file's chunks, which run synchronously and so are among the running calls.
                List<Call> queuedCalls = dispatcher.queuedCalls();
                for (Call queuedCall : queuedCalls) {
                    queuedCall.cancel();
                }
                for (Call runningCall : dispatcher.runningCalls()) {
                    if (runningCall.request().url().equals(HttpUrl.get(url))) {
                        runningCall.cancel();
                    }
                }

                callback.onError();
            }

            @Override
            public void onChunkSucceed() {
                // Chunks finish on different pool threads, so the atomic increment lets exactly
                // one call see the count reach three and report success.
                int chunks = completedChunks.incrementAndGet();
                if (chunks == THREAD_COUNT) {
                    Logger.d(TAG, "onDownloadSucceed: 所有分块下载完成");
                    callback.onSucceed();
                    completedChunks.set(0);
                }
            }
        };
        // Example: contentLength 10 gives slices 3, so the chunks are 0-2, 3-5 and 6-10, the last
        // one taking the remainder of the division.
        long slices = contentLength / THREAD_COUNT;
        for (int i = 0; i < THREAD_COUNT; i++) {
            long startPosition = i * slices;
            long endPosition = (i + 1) * slices - 1;
            if (i == THREAD_COUNT - 1) {
                // 最后一片，整个文件结尾
                endPosition = contentLength;
            }
            Logger.d(TAG, "startMultiThreadDownload: startPosition = " + startPosition
                    + ", endPosition = " + endPosition);
            Runnable task = new DownloadTask(httpClient, url, targetFile,
                    startPosition, endPosition, chunkDownloadCallback);
            executor.execute(task);
        }
    }

    /**
     * Returns at once; results arrive through callback on OkHttp and pool threads.
     */
    public void downloadAdVideo(final String url, final File targetFile, final DownloadCallback callback) {
        Request request = new Request.Builder()
                .get()
                .url(url)
                .build();
        // The probe is a full GET whose body is never read; only its declared length is used.
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.e(TAG, "获取广告视频文件大小失败");
                e.printStackTrace();
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                long contentLength = getContentLength(response);
                // Closed before the chunks start, since nothing more is read from it, which frees
                // the connection.
                response.close();
                if (contentLength <= 0L) {
                    if (callback != null) {
                        callback.onError();
                    }
                    return;
                }
                Logger.d(TAG, "onResponse: 获取文件大小成功，length = " + contentLength);
                RandomAccessFile file = null;
                try {
                    // Mode "rw" creates the file if absent, and the fixed length lets the three
                    // chunks write their ranges in any order.
                    file = new RandomAccessFile(targetFile, "rw");
                    file.setLength(contentLength);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    IoUtils.closeQuietly(file);
                }
                startMultiThreadDownload(url, targetFile, contentLength, callback);
            }
        });


    }

}
