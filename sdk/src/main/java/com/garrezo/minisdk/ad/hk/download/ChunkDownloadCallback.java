/*
 * Reports the outcome of one byte-range chunk back to AdDownloadManager.
 */
package com.garrezo.minisdk.ad.hk.download;

public interface ChunkDownloadCallback {

    void onChunkSucceed();

    void onChunkError();

}
