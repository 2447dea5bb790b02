package com.garrezo.minisdk.internal.api;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer: code 0 is success, any other code comes with msg.
 */
public class ApiResponse<T> {

    @SerializedName("code")
    private int code;
    @SerializedName("msg")
    private String message;
    @SerializedName("data")
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
