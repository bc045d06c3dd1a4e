/*
 * Receives a REST call's outcome: the response, a type and cookies on success, or an error
 * message.
 */
package com.garvevex.lib.network.restapi;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;

public interface RestCallback {

	void success(Object response, String type, List<Cookie> cookies) throws JSONException;

	void error(final String msg);

}
