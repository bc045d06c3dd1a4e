package com.vellevan.wallet.network;

import com.garvevex.lib.network.restapi.RestCallback;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;

/**
 * Hands a page's answer on only while that page is still the one expected next; a refresh makes
 * a load-more answer still on its way stale.
 */
public abstract class PageAnswer implements RestCallback {

    private final int asked;
    private final RestCallback target;

    protected PageAnswer(int asked, RestCallback target) {
        this.asked = asked;
        this.target = target;
    }

    /** The page the screen expects next, read when the answer comes. */
    protected abstract int currentPage();

    @Override
    public void success(Object response, String type, List<Cookie> cookies) throws JSONException {
        if (asked == currentPage()) {
            target.success(response, type, cookies);
        }
    }

    @Override
    public void error(String msg) {
        if (asked == currentPage()) {
            target.error(msg);
        }
    }
}
