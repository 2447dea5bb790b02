package com.garrezo.minisdk;

/**
 * The outcome of an asynchronous request: onSucceed with the result, or onFailed.
 */
@Keep
public interface ResultCallback<T> {

    void onSucceed(T result);

    void onFailed();
}
