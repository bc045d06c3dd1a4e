/*
 * Binds one purchase record to a row, filling in the product name, order number, total amount and
 * creation time.
 */
package com.vellevan.wallet.buy.view;

import android.view.ViewGroup;

import com.vellevan.wallet.R;
import com.vellevan.wallet.model.BuyRecord;
import com.garvevex.lib.view.ViewHelper;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

class BuyRecordViewHolder extends BaseViewHolder<BuyRecord> {

    private ViewHelper viewHelper;
    public BuyRecordViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_buy_record);
        // The ViewHelper wraps the inflated row so setData can write each text by view id.
        viewHelper = new ViewHelper(itemView);
    }

    @Override
    public void setData(BuyRecord record) {
        super.setData(record);
        viewHelper.setText(R.id.productName, record.getProductName());
        viewHelper.setText(R.id.orderNo, record.getOrderNo());
        viewHelper.setText(R.id.totalAmount, record.getTotalAmount());
        viewHelper.setText(R.id.createdAt, record.getCreatedAt());
    }
}
