/*
 * Contract between the product detail screen and its presenter: the screen supplies the product id
 * and receives the loaded product.
 */
package com.vellevan.wallet.buy.view;

import com.vellevan.wallet.model.Product;
import com.garvevex.lib.base.BaseLoadingView;

public interface ProductDetailView extends BaseLoadingView {

    String getProductId();

    void onProductDetailBack(Product product);
}
