/*
 * Contract for the buy-points list screen: a page index to query, a callback with each page of
 * products, and a signal that no more pages exist, on top of the loading and error callbacks of
 * BaseLoadingView.
 */
package com.vellevan.wallet.buy.view;

import com.vellevan.wallet.model.Product;
import com.garvevex.lib.base.BaseLoadingView;

import java.util.List;

/**
 *  购买积分界面
 */

public interface BuyView extends BaseLoadingView {
    public int getPageIndex();
    public void onProductListBack(List<Product> products);
    public void noMoreData();
}
