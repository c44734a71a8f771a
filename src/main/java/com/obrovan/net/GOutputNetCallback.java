package com.obrovan.net;

/**
 * What a caller of NetUtils gets back, on the main thread: the decoded data and the server
 * message, or the error.
 */
public interface GOutputNetCallback<T> {
    void onSuccess(T data, String msg);

    void onFailed(ErrorModel errorModel);
}
