/*
 * Turns Retrofit callbacks for calls that return ApiResponse into two hooks. onSucceed receives
 * the data when the server code is 0. onFailed receives a short message in every other case.
 * Transport errors become TIMEOUT or CONNECT, non-2xx statuses become SERVICE, a missing body
 * becomes CONNECT, and a nonzero code passes on the server's own message.
 */
package com.garrezo.minisdk.internal.api;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ApiCallback<T> implements Callback<ApiResponse<T>> {

    public static final String TIMEOUT = "网络连接超时";

    public static final String CONNECT = "网络连接失败";

    public static final String SERVICE = "服务器不稳定";

    @Override
    public void onFailure(Call<ApiResponse<T>> call, Throwable t) {
        t.printStackTrace();
        // Cancelled calls are still printed but return here, so a caller that cancels never gets
        // onFailed.
        if (call.isCanceled()) return;

        // 去掉okhttp的抛出的非用户友好信息
        String msg = t instanceof SocketTimeoutException ? TIMEOUT : CONNECT;
        onFailed(msg);
    }

    @Override
    public void onResponse(Call<ApiResponse<T>> call, Response<ApiResponse<T>> response) {
        if (call.isCanceled()) return;

        // SERVICE survives only for non-2xx statuses, because every 2xx branch either succeeds or
        // sets its own message.
        String message = SERVICE;
        if (response.isSuccessful()) {
            ApiResponse<T> serviceResponse = response.body();
            if (null == serviceResponse) {
                message = CONNECT;
            } else if (serviceResponse.getCode() == 0) {
                onSucceed(serviceResponse.getData());
                return;
            } else {
                message = serviceResponse.getMessage();
            }
        }
        onFailed(message);
    }

    protected abstract void onFailed(String message);
    protected abstract void onSucceed(T data);
}
