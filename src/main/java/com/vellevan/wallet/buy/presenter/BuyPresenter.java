/*
 * Loads one page of products: the page index comes from the view, the request goes through
 * ProductDataManager, and the result or error is passed back to the view.
 */
package com.vellevan.wallet.buy.presenter;

import com.vellevan.wallet.buy.data.ProductDataManager;
import com.vellevan.wallet.buy.view.BuyView;
import com.vellevan.wallet.model.Product;
import com.garvevex.lib.base.BasePresenter;
import com.garvevex.lib.network.RequestError;
import com.garvevex.lib.network.ResponseListener;
import com.garvevex.lib.util.ListUtil;

import java.util.List;

public class BuyPresenter extends BasePresenter<BuyView> {

    ProductDataManager dataManager = new ProductDataManager();

    public void queryProductList() {
        final int pageIndex = this.getMvpView().getPageIndex();
        dataManager.queryProductList(pageIndex, new ResponseListener<List<Product>>() {
            @Override
            public void onSuccess(List<Product> data) {
                // The response can come after the view has detached, so the view is only touched
                // while it is still attached.
                if (isViewAttached()) {
                    getMvpView().dismissLoading();
                    getMvpView().onProductListBack(data);
                    // A page with fewer than 10 items is treated as the last one; for example, 7
                    // products are shown and then noMoreData is called.
                    if (ListUtil.size(data) < 10) {
                        getMvpView().noMoreData();
                    }
                }
            }

            @Override
            public void onError(RequestError error) {
                if (isViewAttached()) {
                    getMvpView().dismissLoading();
                    getMvpView().onError(error);
                }
            }
        });
    }

}
