/*
 * Carries one Product to ProductDetailActivity: setParameter stores it and returns this so the
 * calls chain, then navigate puts it in the starting intent.
 */
package com.vellevan.wallet.navigator;

import android.content.Context;
import android.content.Intent;

import com.vellevan.wallet.buy.view.ProductDetailActivity;
import com.vellevan.wallet.model.Product;

/**
 * Opens the detail of a product (extra "Extra_KEY").
 */
public class ProductDetailNavigator {

    private final Context context;
    private Product parameter;

    public ProductDetailNavigator(Context context) {
        this.context = context;
    }

    public ProductDetailNavigator setParameter(Product parameter) {
        this.parameter = parameter;
        return this;
    }

    public void navigate() {
        // Sends whatever is held at this moment, so a navigate without an earlier setParameter
        // passes null.
        context.startActivity(new Intent(context, ProductDetailActivity.class).putExtra("Extra_KEY", parameter));
    }
}
