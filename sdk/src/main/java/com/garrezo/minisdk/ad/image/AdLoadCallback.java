/*
 * Receives the outcome of an asynchronous ad load, either a failure or the loaded ad.
 */
package com.garrezo.minisdk.ad.image;

public interface AdLoadCallback<T> {
    void onFailed();

    void onSucceed(T ad);
}
