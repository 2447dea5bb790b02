/*
 * Tells the caller of downloadAdVideo whether the whole file succeeded or failed.
 */
package com.garrezo.minisdk.ad.hk.download;

public interface DownloadCallback {

    void onError();

    void onSucceed();

}
