/*
 * Starts ADDetailActivity with a page address: setParameter keeps the url and returns this for
 * chaining, and navigate passes it on.
 */
package com.vellevan.wallet.navigator;

import android.content.Context;
import android.content.Intent;

import com.vellevan.wallet.market.ADDetailActivity;

/**
 * Opens a web page in ADDetailActivity (extra "url").
 */
public class WebViewNavigator {

    private final Context context;
    private String url;

    public WebViewNavigator(Context context) {
        this.context = context;
    }

    public WebViewNavigator setParameter(String url) {
        this.url = url;
        return this;
    }

    public void navigate() {
        // Without an earlier setParameter the "url" extra is null.
        context.startActivity(new Intent(context, ADDetailActivity.class).putExtra("url", url));
    }
}
