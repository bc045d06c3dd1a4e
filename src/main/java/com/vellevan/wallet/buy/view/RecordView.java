/*
 * Contract for purchase-record screens: list screens give a page index and get records or an
 * end-of-data signal, and detail screens get one record's detail.
 */
package com.vellevan.wallet.buy.view;

import com.vellevan.wallet.model.BuyRecord;
import com.vellevan.wallet.model.RecordDetail;
import com.garvevex.lib.base.BaseLoadingView;

import java.util.List;

public interface RecordView extends BaseLoadingView {

    int getPageIndex();

    void onRecordsBack(List<BuyRecord> recordList);

    void onRecordsDetailInfoBack(RecordDetail recordDetail);

    void noMoreData();
}
