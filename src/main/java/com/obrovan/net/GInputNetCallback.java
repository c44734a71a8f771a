/*
 * Retrofit callback that reduces each result to onSuccess or onFailed on an optional
 * GOutputNetCallback. It uses its own negative codes for local failures: -1 for an HTTP error
 * status, -2 for a missing body, -3 for a transport failure, and -4 for an unknown server code.
 * Every branch checks the callback for null first, so a null callback makes any result a no-op,
 * except that 405 still clears the login.
 */
package com.obrovan.net;

import android.util.Log;

import com.obrovan.utils.CommonExtensionsKt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import kotlin.jvm.internal.Intrinsics;

public final class GInputNetCallback<K> implements Callback<NetData<K>> {
    /**
     * May be null, and nothing in this class assigns it after the constructor.
     */
    private GOutputNetCallback<K> mCallback;

    public GInputNetCallback(GOutputNetCallback<K> callback) {
        this.mCallback = callback;
    }

    /**
     * Handles the body of a 2xx reply. A null body skips the switch and reaches the -2 report at
     * the end.
     */
    private final void callProcessData(NetData<K> netData) {
        GOutputNetCallback<K> callback;
        if (netData != null) {

            // Codes: 200 succeeds; 400 and 404 fail with the server message; 405 clears the login;
            // any other code fails with -4.
            switch (netData.getCode()) {
                case 200:
                    // Data may be null and is passed on unchanged along with the message.
                    K data = netData.getData();
                    GOutputNetCallback<K> successCallback = this.mCallback;
                    if (successCallback != null) {
                        successCallback.onSuccess(data, netData.getMsg());
                        return;
                    }
                    return;
                case 400:
                case 404:
                    GOutputNetCallback<K> badRequestCallback = this.mCallback;
                    if (badRequestCallback != null) {
                        badRequestCallback.onFailed(new ErrorModel(netData.getCode(), netData.getMsg()));
                        return;
                    }
                    return;
                case 405:

            // This runs before the null check, so the login is cleared even when no callback is
            // set.
            CommonExtensionsKt.getBaseApplication().clearLoginData();
            GOutputNetCallback<K> logoutCallback = this.mCallback;
            if (logoutCallback != null) {
                logoutCallback.onFailed(new ErrorModel(netData.getCode(), netData.getMsg()));
                return;
            }
                    return;
                default:

            callback = this.mCallback;
            if (callback == null) {
                return;
            }
            // break leaves the switch for the shared -4 report below; every other case returns
            // before reaching it.
            break;
            }

            callback.onFailed(new ErrorModel(-4, "Network Error-4"));
            return;
        }

        GOutputNetCallback<K> emptyCallback = this.mCallback;
        if (emptyCallback != null) {
            emptyCallback.onFailed(new ErrorModel(-2, "Network Error-2"));
        }
    }


    /**
     * Reports first and then cancels in finally, so the cancel runs even if onFailed throws. An
     * exception from cancel is only logged, never rethrown.
     */
    public void onFailure(Call<NetData<K>> call, Throwable t) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(t, "t");



        try {
            GOutputNetCallback<K> callback = this.mCallback;
            if (callback != null) {
                callback.onFailed(new ErrorModel(-3, "Network Error-3" + ' ' + t.getMessage()));
            }
        } finally {
            try {
if (!call.isCanceled()) {
    call.cancel();
}
            } catch (Exception e) {
                Log.w("GInputNetCallback", "Failed to cancel call: " + e.getMessage());
            }
        }
    }


    public void onResponse(Call<NetData<K>> call, Response<NetData<K>> response) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        // Unlike BeyondCallBackWrap, this does not pass an HTTP error status through. Any non-2xx
        // reply becomes -1, and its status and message are not reported.
        if (response.isSuccessful()) {
            callProcessData(response.body());
        } else {

    GOutputNetCallback<K> callback = this.mCallback;
    if (callback != null) {
        callback.onFailed(new ErrorModel(-1, "Network Error-1"));
    }
        }
    }
}
