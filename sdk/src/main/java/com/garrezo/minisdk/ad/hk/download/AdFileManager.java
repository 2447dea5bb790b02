/*
 * Resolves ad cache files under the app's external cache directory, in ad_caches/ad_images and
 * ad_caches/ad_videos, and creates each directory whenever its path is asked for. Video lookups
 * build the same path whichever method is used, and deleteVideoFile removes one file there if it
 * exists. The context comes from ContextHolder.
 */
package com.garrezo.minisdk.ad.hk.download;

import android.content.Context;

import com.garrezo.minisdk.internal.ContextHolder;
import com.garrezo.minisdk.util.Logger;

import java.io.File;

public class AdFileManager {
    private static final String TAG = "AdFileManager";

    private static final String CACHE_DIR_NAME = "ad_caches";

    private static final String VIDEO_DIR_NAME = "ad_videos";
    private static final String IMAGE_DIR_NAME = "ad_images";

    public static File getImageCacheDir() {
        Context context = ContextHolder.getContext();
        File cacheDir = context.getExternalCacheDir();
        File imagesDir = new File(cacheDir, CACHE_DIR_NAME + File.separatorChar + IMAGE_DIR_NAME);
        if (!imagesDir.exists()) {
            imagesDir.mkdirs();
        }
        return imagesDir;
    }

    /**
     * 获取本地视频文件
     *
     * @param filename 文件名
     */
    public static File getVideoFile(String filename) {
        // Builds the same path as getCachedVideoFile; it creates the video directory but never the
        // file itself.
        return new File(getVideoCacheDir(), filename);
    }

    /**
     * 获取广告视频文件严缓存目录
     */
    private static File getVideoCacheDir() {
        Context context = ContextHolder.getContext();
        File cacheDir = context.getExternalCacheDir();
        File adVideosDir = new File(cacheDir, CACHE_DIR_NAME + File.separatorChar + VIDEO_DIR_NAME);
        if (!adVideosDir.exists()) {
            adVideosDir.mkdirs();
        }
        return adVideosDir;
    }

    /**
     * 获取广告视频缓存文件
     */
    public static File getCachedVideoFile(String filename) {
        return new File(getVideoCacheDir(), filename);
    }

    /**
     * 删除缓存的广告视频文件
     */
    public static void deleteVideoFile(String fileName) {
        // A missing file is ignored, so deleting twice does nothing.
        File videoFile = new File(getVideoCacheDir(), fileName);
        if (videoFile.exists()) {
            Logger.d(TAG, "deleteVideoFile: 删除缓存的广告视频文件 file = " + videoFile.getPath());
            videoFile.delete();
        }
    }
}
