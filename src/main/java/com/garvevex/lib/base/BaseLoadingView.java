package com.garvevex.lib.base;

import com.garvevex.lib.network.RequestError;

/**
 * A view that shows a loading state and request errors.
 */
public interface BaseLoadingView {

    void showLoading();

    void dismissLoading();

    void onError(RequestError error);
}
