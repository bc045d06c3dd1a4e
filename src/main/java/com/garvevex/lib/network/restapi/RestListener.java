/*
 * Adapts RestCallback for typed results: it keeps the target class, a cookie-storing flag and a
 * data type, and turns a message-only error into onError with code -1.
 */
package com.garvevex.lib.network.restapi;

import com.garvevex.lib.BaseApplication;
import com.garvevex.lib.network.RequestBuilder;
import com.garvevex.lib.util.ToastUtils;
import com.orhanobut.logger.Logger;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;

public abstract class RestListener<T> implements RestCallback {

	private static String TAG = RestListener.class.getSimpleName();

	private static final String EMPTY_RESPONSE = "empty response";

	private Class<T> clazz;

	/**
	 * False unless a constructor passes true.
	 */
	private boolean needStoreCookie;

	/**
	 * ENTITY unless a constructor passes a DataType.
	 */
	private RequestBuilder.DataType dataType = RequestBuilder.DataType.ENTITY;


	public RestListener(Class<T> clazz) {
		this.clazz = clazz;
	}

	public RestListener(final Class<T> clazz, boolean needStoreCookie) {
		this.needStoreCookie = needStoreCookie;
		this.clazz = clazz;
	}

	public RestListener(final RequestBuilder.DataType dataType, final Class<T> clazz) {
		this.dataType = dataType;
		this.clazz = clazz;
	}

	public RestListener(final RequestBuilder.DataType dataType, final Class<T> clazz,
			boolean needStoreCookie) {
		this.needStoreCookie = needStoreCookie;
		this.dataType = dataType;
		this.clazz = clazz;
	}

	/**
	 * The body is empty, so success never reaches onSuccess unless a subclass overrides it.
	 */
	@Override
	public void success(Object response, String type, List<Cookie> cookies)
			throws JSONException {}

	@Override
	public void error(String msg) {
		// No status code is known here, hence -1.
		onError(-1, msg);
	}

	public void onSuccess(final T t) {}

	public void onSuccess(final List<T> tList) {}

	/**
	 * Logs the code and message, then toasts the message via the application context.
	 */
	public void onError(final int code, final String msg) {
		Logger.t(TAG).e("onServerError,code=%s,msg=%s", code, msg);
		ToastUtils.showToast(BaseApplication.getContext(), msg);
	}

}
