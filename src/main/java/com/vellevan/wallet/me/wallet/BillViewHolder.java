/*
 * Binds one Bill into a list row: the amount with a sign chosen by pay type, a description line,
 * and the creation date as month-day.
 */
package com.vellevan.wallet.me.wallet;

import android.view.ViewGroup;
import android.widget.TextView;

import com.vellevan.wallet.R;
import com.vellevan.wallet.model.Bill;
import com.vellevan.wallet.utils.DateUtil;
import com.vellevan.wallet.utils.Util;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class BillViewHolder extends BaseViewHolder<Bill> {
    private TextView tv_amount;
    private TextView tv_amount_des;
    private TextView tv_date;

    public BillViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_bill_element);
        tv_amount = $(R.id.tv_amount);
        tv_amount_des = $(R.id.tv_amount_des);
        tv_date = $(R.id.tv_date);
    }

    @Override
    public void setData(Bill data) {

        int type = data.getPayType();
        switch (type) {
            // Same pay-type scheme as the detail screen: 0 is shown negative with the bank name,
            // and 2 and 3 positive with fixed top-up labels.
            case 0: {
                tv_amount.setText("-"+data.getAmountStr());
                tv_amount_des.setText(data.getBankName());
                break;
            }
            case 2: {
                tv_amount.setText("+"+data.getAmountStr());
                tv_amount_des.setText("充值 -- 微信");
                break;
            }
            case 3: {
                tv_amount.setText("+"+data.getAmountStr());
                tv_amount_des.setText("充值 -- 银行转账");
                break;
            }
            default: {
                // Other types pass the raw amount through Util.setNumberOfDecimals with 2 and
                // append " CNY" here, rather than using getAmountStr.
                tv_amount.setText("+"+Util.setNumberOfDecimals(data.getAmount(), 2) + " CNY");
                tv_amount_des.setText(data.getBankName());
                break;
            }
        }
        tv_date.setText(DateUtil.formatDate("MM-dd", Long.valueOf(data.getCreatedAt())));
    }
}
