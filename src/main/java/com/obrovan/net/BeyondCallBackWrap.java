/*
 * Turns a Retrofit result into exactly one call on a GOutputNetCallback. It calls onSuccess only
 * when HTTP succeeds and the NetData body has code 200, and calls onFailed with an ErrorModel
 * otherwise. Codes 404 and 405 also clear the stored login through the base application before
 * reporting.
 */
package com.obrovan.net;

import android.util.Log;

import com.obrovan.utils.CommonExtensionsKt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import kotlin.jvm.internal.Intrinsics;

public abstract class BeyondCallBackWrap<T> implements Callback<NetData<T>> {
    private final GOutputNetCallback<T> callback;

    public BeyondCallBackWrap(GOutputNetCallback<T> callback) {
        // Rejects a null callback up front, so no branch below needs a null check.
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.callback = callback;
    }


    /**
     * Transport-level failures, such as no connection or a timeout, arrive here. They are reported
     * as code -3 together with the throwable's message.
     */
    public void onFailure(Call<NetData<T>> call, Throwable t) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(t, "t");
        Log.e("BeyondCallBackWrap", "Network request failed: " + t.getMessage());
        this.callback.onFailed(new ErrorModel(-3, "Network Error: " + t.getMessage()));
    }


    public void onResponse(Call<NetData<T>> call, Response<NetData<T>> response) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        if (response.isSuccessful()) {
            NetData<T> body = response.body();
            if (body != null) {
                // The body's own code decides the outcome even after HTTP success. Only the
                // default branch replaces a null message with "Unknown error".
                switch (body.getCode()) {
                    case 200:

                        this.callback.onSuccess(body.getData(), body.getMsg());
                        return;
                    case 400:

                        this.callback.onFailed(new ErrorModel(body.getCode(), body.getMsg()));
                        return;
                    case 404:

                        // Login data is cleared before onFailed, so the callback already sees the
                        // signed-out state.
                        CommonExtensionsKt.getBaseApplication().clearLoginData();
                        this.callback.onFailed(new ErrorModel(body.getCode(), body.getMsg()));
                        return;
                    case 405:

                        CommonExtensionsKt.getBaseApplication().clearLoginData();
                        this.callback.onFailed(new ErrorModel(body.getCode(), body.getMsg()));
                        return;
                    default:

                        GOutputNetCallback<T> gOutputNetCallback = this.callback;
                        int code = body.getCode();
                        String msg = body.getMsg();
                        if (msg == null) {
                            msg = "Unknown error";
                        }
                        gOutputNetCallback.onFailed(new ErrorModel(code, msg));
                        return;
                }
            }
            // A 2xx reply with no body, such as a 204, is reported as -2.
            this.callback.onFailed(new ErrorModel(-2, "Empty response body"));
            return;
        }
        // A non-2xx reply keeps its HTTP status as the error code. Example: a 500 becomes
        // ErrorModel(500, "HTTP 500: " plus the reason phrase).
        this.callback.onFailed(new ErrorModel(response.code(), "HTTP " + response.code() + ": " + response.message()));
    }
}
