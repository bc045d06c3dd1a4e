/*
 * Drives the purchase-record screens: paged loading of the user's orders and loading of one
 * order's detail. Both go through ProductDataManager, and results or errors are passed to
 * RecordView only while it is attached.
 */
package com.vellevan.wallet.buy.presenter;

import com.vellevan.wallet.buy.data.ProductDataManager;
import com.vellevan.wallet.buy.view.RecordView;
import com.vellevan.wallet.model.BuyRecord;
import com.vellevan.wallet.model.RecordDetail;
import com.garvevex.lib.base.BasePresenter;
import com.garvevex.lib.network.RequestError;
import com.garvevex.lib.network.ResponseListener;
import com.garvevex.lib.util.ListUtil;

import java.util.List;

public class BuyRecordPresenter extends BasePresenter<RecordView> {

    ProductDataManager dataManager = new ProductDataManager();

    /**
     * Unlike queryRecordDetailInfo, this neither shows nor dismisses a loading indicator; the page
     * fetched is whatever the view reports.
     */
    public void queryBuyRecords() {
        final int pageIndex = this.getMvpView().getPageIndex();
        dataManager.queryBuyRecords(pageIndex, new ResponseListener<List<BuyRecord>>() {
            @Override
            public void onSuccess(List<BuyRecord> buyRecords) {
                if (isViewAttached()) {
                    getMvpView().onRecordsBack(buyRecords);

                    // Same last-page rule as the product list: fewer than 10 records, for example
                    // 4, tells the view there is no more data.
                    if (ListUtil.size(buyRecords) < 10) {
                        getMvpView().noMoreData();
                    }
                }
            }

            @Override
            public void onError(RequestError error) {
                if (isViewAttached()) {
                    getMvpView().onError(error);
                }
            }
        });
    }

    public void queryRecordDetailInfo(String recordId) {
        // The indicator is shown before the request, and both callbacks dismiss it before
        // reporting, as long as the view is still attached.
        getMvpView().showLoading();
        dataManager.queryRecordDetailInfo(recordId, new ResponseListener<RecordDetail>() {
            @Override
            public void onSuccess(RecordDetail detail) {
                if (isViewAttached()) {
                    getMvpView().dismissLoading();
                    getMvpView().onRecordsDetailInfoBack(detail);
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
