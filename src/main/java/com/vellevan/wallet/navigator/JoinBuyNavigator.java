/*
 * Starts JoinBuyActivity with the chosen product as the Extra_KEY extra. setParameter should come
 * before navigate; otherwise the extra is null.
 */
package com.vellevan.wallet.navigator;

import android.content.Context;
import android.content.Intent;

import com.vellevan.wallet.buy.view.JoinBuyActivity;
import com.vellevan.wallet.model.Product;

/**
 * Opens the order form for a product (extra "Extra_KEY").
 */
public class JoinBuyNavigator {

    private final Context context;
    private Product parameter;

    public JoinBuyNavigator(Context context) {
        this.context = context;
    }

    /**
     * Returns this so the call can be chained straight into navigate().
     */
    public JoinBuyNavigator setParameter(Product parameter) {
        this.parameter = parameter;
        return this;
    }

    public void navigate() {
        context.startActivity(new Intent(context, JoinBuyActivity.class).putExtra("Extra_KEY", parameter));
    }
}
