/*
 * Fetches the product whose id the view supplies and shows its detail, with the view's loading
 * indicator up while the request runs.
 */
package com.vellevan.wallet.buy.presenter;

import com.vellevan.wallet.buy.data.ProductDataManager;
import com.vellevan.wallet.buy.view.ProductDetailView;
import com.vellevan.wallet.model.Product;
import com.garvevex.lib.base.BasePresenter;
import com.garvevex.lib.network.RequestError;
import com.garvevex.lib.network.ResponseListener;

public class DetailPresenter extends BasePresenter<ProductDetailView> {

    ProductDataManager dataManager = new ProductDataManager();

    public void queryProductInfo() {
        // Loading is shown before the id is read and the request is sent; both callbacks dismiss
        // it first, provided the view is still attached.
        getMvpView().showLoading();
        String productId = getMvpView().getProductId();
        dataManager.queryProductDetail(productId, new ResponseListener<Product>() {
            @Override
            public void onSuccess(Product data) {
                if (isViewAttached()) {
                    getMvpView().dismissLoading();
                    getMvpView().onProductDetailBack(data);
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
