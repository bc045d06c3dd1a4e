/*
 * Shows the full detail of one purchase record. The record from the intent supplies the order
 * number, and the presenter is attached and queried in onCreate. Its reply lands in
 * onRecordsDetailInfoBack, which fills every text field, while the list-oriented callbacks of
 * RecordView do nothing here.
 */
package com.vellevan.wallet.buy.view;

import android.os.Bundle;

import com.vellevan.wallet.R;
import com.vellevan.wallet.buy.presenter.BuyRecordPresenter;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.model.BuyRecord;
import com.vellevan.wallet.model.RecordDetail;

import java.util.List;

public class RecordDetailActivity extends BaseActivity implements RecordView {
    BuyRecord record;
    BuyRecordPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        record = (BuyRecord) getIntent().getSerializableExtra("Extra_KEY");
        presenter = new BuyRecordPresenter();
        presenter.attachView(this);
        setContentView(R.layout.activity_record_detail);
        // The intent must carry a BuyRecord: a missing extra leaves record null and this call
        // throws NullPointerException.
        presenter.queryRecordDetailInfo(record.getOrderNo());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public int getPageIndex() {
        // Returns 0 on every call; this screen asks for one record's detail, not a page of
        // records.
        return 0;
    }

    @Override
    public void onRecordsBack(List<BuyRecord> recordList) {
    }

    @Override
    public void showLoading() {
        mViewHelper.show(R.id.loadingPanel);
    }

    @Override
    public void dismissLoading() {
        super.dismissLoading();
        mViewHelper.gone(R.id.loadingPanel);
    }

    @Override
    public void onRecordsDetailInfoBack(RecordDetail recordDetail) {
        try {
            mViewHelper.setText(R.id.buy_product_name, recordDetail.getProductName());
            mViewHelper.setText(R.id.buy_product_price, recordDetail.getPrice());
            mViewHelper.setText(R.id.buy_product_count, recordDetail.getPaymentCount());
            mViewHelper.setText(R.id.buy_total_amount, recordDetail.getPaymentAmount());
            mViewHelper.setText(R.id.fee_total_amount, recordDetail.getFee());
            // The fee label is built from a format string with the fee rate filled in.
            mViewHelper.setText(R.id.fee_title, getString(R.string.fee_rate, recordDetail.getFeeRate()));
            mViewHelper.setText(R.id.get_grt_count, recordDetail.getGrtCurrency());
            mViewHelper.setText(R.id.buy_time, recordDetail.getCreatedAt());
            mViewHelper.setText(R.id.orderNo, recordDetail.getOrderNo());
            // The last three fields show the receiver block: full address, consignee and phone.
            mViewHelper.setText(R.id.receiver_address, recordDetail.getAllAddress());
            mViewHelper.setText(R.id.receiver, recordDetail.getConsignee());
            mViewHelper.setText(R.id.receiver_phone, recordDetail.getPhone());
        } catch (Exception e) {
        }
    }

    @Override
    public void noMoreData() {

    }
}
