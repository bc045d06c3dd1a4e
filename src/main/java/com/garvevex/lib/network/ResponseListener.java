/*
 * Callback for one request: onSuccess gets the result, onError a RequestError.
 */
package com.garvevex.lib.network;

/**
 * 请求回调
 *
 */
public interface ResponseListener<T> {
    public void onSuccess(T result);

    public void onError(RequestError requestError);
}
