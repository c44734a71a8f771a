package com.obrovan.net;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * The response envelope: code, msg and the (decrypted) data under "Data".
 */
@Keep
public final class NetData<T> {
    @SerializedName("code")
    private int code;

    @SerializedName("msg")
    private String msg;

    @SerializedName("Data")
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
