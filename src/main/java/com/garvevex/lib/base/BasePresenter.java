package com.garvevex.lib.base;

/**
 * Presenter base holding its view between attachView and detachView.
 */
public class BasePresenter<V> {

    private V mMvpView;

    public void attachView(V view) {
        mMvpView = view;
    }

    public void detachView() {
        mMvpView = null;
    }

    /**
     * Null after detachView, so answers arriving late check isViewAttached first.
     */
    public V getMvpView() {
        return mMvpView;
    }

    public boolean isViewAttached() {
        return mMvpView != null;
    }
}
