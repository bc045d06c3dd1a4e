/*
 * Binds one Order to a row of the orders list and turns a tap on its cancel label into an EventBus
 * post of that order, which MyOrdersActivity.onMessageEvent handles. setData formats the numbers,
 * splits the pair into currency codes and orders the two codes by whether the order sells or buys.
 */
package com.vellevan.wallet.me.myorders;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellevan.wallet.R;
import com.vellevan.wallet.model.Order;
import com.vellevan.wallet.utils.Util;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import org.greenrobot.eventbus.EventBus;

public class OrderViewHolder extends BaseViewHolder<Order> {
    //定义成员变量
    private final TextView mTvBaseCurrency;
    private final TextView mTvCounterCurrency;
    private final TextView mTvAmount;
    private final TextView mTvPrice;
    private final TextView mTvTotal;
    private final ImageView mIvCart;
    private final TextView mTv_cancel;

    /**
     * The row's views are looked up once per holder and kept in final fields, so each rebind only
     * sets their contents.
     */
    public OrderViewHolder(ViewGroup parent) {
        super(parent, R.layout.my_order_element);
        mTvBaseCurrency = $(R.id.base_currency);
        mTvCounterCurrency = $(R.id.counter_currency);
        mTvAmount = $(R.id.amount);
        mTvPrice = $(R.id.price);
        mTvTotal = $(R.id.total);
        mIvCart = $(R.id.cart);
        mTv_cancel = $(R.id.tv_cancel);
    }

    @Override
    public void setData(final Order order) {
        int dataPosition = getDataPosition();
        String price = Util.setNumberOfDecimals(order.getPrice(), 5);
        String amount = Util.setNumberOfDecimals(order.getAmount(), 0);
        mTvPrice.setText(price);
        mTvAmount.setText(amount);
        // Total is price times amount as doubles; for example, price 0.5 and amount 20 give 10.0
        // before formatting to 5 decimals. A price or amount that is not a number throws here.
        String total = Util.setNumberOfDecimals(String.valueOf(Double.parseDouble(order.getPrice()) * Double.parseDouble(order.getAmount())), 5);
        mTvTotal.setText(total);
        // A pair such as USD+abc/CNY+def splits into base USD and counter CNY; a side with no +
        // keeps its whole text.
        String[] tokens = order.getPair().split("/");
        String base = tokens[0];
        String counter = tokens[1];
        String[] baseTokens = base.split("\\+");
        String[] counterTokens = counter.split("\\+");
        String baseCurrency = baseTokens[0];
        String counterCurrency = counterTokens[0];
        Resources res = getContext().getResources();
        // Sell rows show base then counter; any other type swaps them and uses the buy icon.
        if (order.getType().equals("sell")) {
            mIvCart.setImageDrawable(res.getDrawable(R.drawable.order_sell));
            mTvBaseCurrency.setText(baseCurrency);
            mTvCounterCurrency.setText(counterCurrency);
        } else {
            mIvCart.setImageDrawable(res.getDrawable(R.drawable.order_buy));
            mTvBaseCurrency.setText(counterCurrency);
            mTvCounterCurrency.setText(baseCurrency);
        }
        // The adapter position at bind time is stored on the order; a successful cancel finds
        // the row by the order itself.
        order.setDataPosition(dataPosition);
        mTv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts this same Order object, so the activity's identity check finds this row
                // once the cancel succeeds.
                EventBus.getDefault().post(order);
            }
        });
    }
}
