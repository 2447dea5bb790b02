/*
 * Loads ad images from URLs through a shared 10 MiB disk LRU cache and shows them in image views.
 * preload fills the cache in the background, while display reads the cached copy, or downloads,
 * stores and then rereads it before decoding it to a bitmap. Both run as AsyncTasks, so network
 * and disk work stays off the caller's thread, and display's result reaches the views from
 * onPostExecute. The cache is opened once when the class loads; if that fails it stays null, reads
 * find nothing and writes are skipped.
 */
package com.garrezo.minisdk.ad.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jakewharton.disklrucache.DiskLruCache;
import com.garrezo.minisdk.ad.hk.download.AdFileManager;
import com.garrezo.minisdk.internal.api.ApiClient;
import com.garrezo.minisdk.util.CipherUtils;
import com.garrezo.minisdk.util.IoUtils;
import com.garrezo.minisdk.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ImageLoader {
    private static final String TAG = "ImageLoader";

    /**
     * Shared by every task. Keys come from hashKey, and each entry holds one value, at index 0,
     * with the image bytes.
     */
    private static DiskLruCache diskCache;

    static {
        try {
            // Opened with version 1 and one value per entry. The 10 * 1024 * 1024 limit is
            // 10,485,760 bytes, beyond which least recently used entries are evicted.
            diskCache = DiskLruCache.open(AdFileManager.getImageCacheDir(), 1, 1, 10 * 1024 * 1024);
        } catch (IOException e) {
            // On failure diskCache stays null, which every reader and writer below checks.
            e.printStackTrace();
        }
    }

    /**
     * Downloads the image into the disk cache ahead of display.
     */
    public static void preload(String url) {
        // A null or empty url starts no task.
        if (!TextUtils.isEmpty(url)) {
            Logger.d(TAG, "preload: 开始缓存广告图片 url = " + url);
            new ImagePreloadTask(url).execute();
        }
    }

    /**
     * Both views receive the same decoded bitmap. An empty url returns without running either
     * callback, and a failure only logs, leaving the views unchanged.
     */
    public static void display(final String url, final ImageView primary, final ImageView secondary) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        BitmapLoadTask bitmapLoadTask = new BitmapLoadTask(url,
                new LoadCallback() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        // This runs on the main thread because onPostExecute delivers it, so the
                        // views can be touched here.
                        primary.setImageBitmap(bitmap);
                        secondary.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onFailed() {
                        Logger.d(TAG, "onFailed: 广告图片加载失败 url = " + url);
                    }
                });
        bitmapLoadTask.execute();
    }

    private interface LoadCallback {

        void onLoaded(Bitmap bitmap);

        void onFailed();

    }

    private static class BitmapLoadTask extends AsyncTask<Void, Integer, Bitmap> {
        private final String url;
        private final LoadCallback listener;

        public BitmapLoadTask(String url, LoadCallback listener) {
            this.url = url;
            this.listener = listener;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            return loadBitmap();
        }

        /**
         * Returns null when there is no cache entry and the download fails, when an IOException
         * occurs, or when BitmapFactory cannot decode the bytes. Each of these leads to onFailed.
         */
        protected Bitmap loadBitmap() {
            Bitmap bitmap = null;
            InputStream inputStream = null;
            try {
                String key = hashKey(url);
                // A hit decodes straight from the snapshot stream without any network call.
                inputStream = readFromDiskCache(key);
                if (inputStream != null) {
                    Logger.d(TAG, "ImageLoaderTask: 从缓存中加载图片 key = " + key);
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } else {
                    Logger.d(TAG, "ImageLoaderTask: 从网络加载图片 key = " + key);
                    inputStream = download(url);
                    if (inputStream != null) {
                        // the downloaded stream is consumed and closed by the cache write
                        writeToDiskCache(inputStream, key);
                        // On the miss path, decoding reads the stored copy, so if the cache is not
                        // open this is null and no bitmap is produced even after a successful
                        // download.
                        inputStream = readFromDiskCache(key);
                        if (inputStream != null) {
                            bitmap = BitmapFactory.decodeStream(inputStream);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(inputStream);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            deliverResult(bitmap);
        }

        protected void deliverResult(Bitmap bitmap) {
            // A null bitmap stands for every failure from loadBitmap, so the callback gets no
            // cause.
            if (bitmap == null) {
                listener.onFailed();
            } else {
                listener.onLoaded(bitmap);
            }
        }
    }

    private static class ImagePreloadTask extends AsyncTask<Void, Integer, Void> {
        private String url;

        public ImagePreloadTask(String url) {
            this.url = url;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return preloadImage();
        }

        /**
         * Unlike display, this decodes nothing. It only makes sure an entry exists, so that a
         * later display for the same url hits the cache.
         */
        protected Void preloadImage() {
            try {
                if (diskCache != null) {
                    String key = hashKey(url);
                    DiskLruCache.Snapshot snapshot = diskCache.get(key);
                    if (snapshot != null) {
                        Logger.d(TAG, "ImagePreloadTask: 已缓存该图片 key = " + key);
                        // A non-null snapshot means the entry is already stored. Closing it
                        // releases its open streams before returning.
                        snapshot.close();
                        return null;
                    }
                    Logger.d(TAG, "ImagePreloadTask: 开始下载图片 key = " + key);
                    InputStream in = download(url);
                    if (in != null) {
                        // Errors from the download or the write reach the catch below and are only
                        // printed.
                        writeToDiskCache(in, key);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    private static void writeToDiskCache(InputStream in, String key) throws IOException {
        if (diskCache == null) {
            Logger.e(TAG, "writeToDiskLruCache: sDiskLruCache ==null");
            return;
        }
        Logger.d(TAG, "writeToDiskLruCache: 开始写入磁盘缓存 key = " + key);
        OutputStream out = null;
        DiskLruCache.Editor editor = null;
        try {
            editor = diskCache.edit(key);
            out = editor.newOutputStream(0);
            // Copies in 2048-byte chunks until read returns -1. For example, a 5000-byte image
            // takes reads of 2048, 2048 and 904 bytes.
            byte buffer[] = new byte[2048];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            // commit makes the entry visible to readers, and flushing the cache afterwards writes
            // its journal so that the entry is recorded.
            editor.commit();
            diskCache.flush();
        } catch (IOException e) {
            // a failed copy gives up the entry, so that a later write for the key can edit it
            if (editor != null) {
                editor.abortUnlessCommitted();
            }
            throw e;
        } finally {
            IoUtils.closeQuietly(in, out);
        }

    }

    private static InputStream download(String url) throws IOException {
        Request request = new Request.Builder()
                .get()
                .url(url)
                .build();
        Response response = ApiClient.getInstance().getClient()
                .newCall(request)
                .execute();
        // A non-success status closes the response to free its connection and returns null, which
        // callers treat as no image.
        if (!response.isSuccessful()) {
            response.close();
            return null;
        }
        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            return null;
        }
        // The response body stays open, so whoever reads this stream must close it to release the
        // connection.
        return responseBody.byteStream();
    }

    private static InputStream readFromDiskCache(String key) throws IOException {
        if (diskCache == null) {
            return null;
        }

        DiskLruCache.Snapshot snapshot = diskCache.get(key);
        if (snapshot == null) {
            return null;
        }
        // Only value index 0 exists, since the cache was opened with one value per entry. A null
        // snapshot means there is no entry for the key.
        return snapshot.getInputStream(0);

    }

    // cache keys are the lowercased hash of the image url
    private static String hashKey(String key) {
        // DiskLruCache rejects keys with uppercase letters, so the digest is lowercased before it
        // is used as a key.
        return CipherUtils.digest(key).toLowerCase();
    }

}
