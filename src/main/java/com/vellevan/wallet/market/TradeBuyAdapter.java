/*
 * Shows Trade entries as RecyclerView rows and reports a tapped row to an optional
 * OnTradeBuyListener. Like MarketAdapter, it wraps its caller's list, which changeData refills in
 * place. Each bind formats the price to five decimals and the amount and total to two.
 */
package com.vellevan.wallet.market;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellevan.wallet.R;
import com.vellevan.wallet.model.Trade;
import com.vellevan.wallet.utils.Util;
import com.orhanobut.logger.Logger;

import java.util.List;

public class TradeBuyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Trade> mTrades;
    private LayoutInflater mInflater;
    private Context mContext;

    private OnTradeBuyListener mOnTradeBuyListener;

    /**
     * Keeps the caller's list itself, so edits to it show after the next notify.
     */
    public TradeBuyAdapter(Context context, @NonNull List<Trade> trade) {
        mContext = context;
        mTrades = trade;
        Logger.i("dafds   ds   " + trade);
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * A null held list is replaced by the argument. Otherwise the held list is cleared and
     * refilled, which changes the caller's list too, and then every row rebinds.
     */
    public void changeData(List<Trade> list) {
        if (mTrades == null)
            mTrades = list;
        else {
            mTrades.clear();
            mTrades.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_trade_buy_recyclerview, parent, false);
        return new TradeBuyHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Trade trade = mTrades.get(position);
        String price = Util.setNumberOfDecimals(trade.getPrice(), 5);
        String amount = Util.setNumberOfDecimals(trade.getAmount(), 2);
        // The pairing is crossed against the names: total goes into tv_volume and amount into
        // tv_trade.
        String total = Util.setNumberOfDecimals(trade.getTotal(), 2);

        ((TradeBuyHolder) holder).tv_volume.setText(total);
        ((TradeBuyHolder) holder).tv_trade.setText(amount);
        ((TradeBuyHolder) holder).tv_price.setText(price);


        ((TradeBuyHolder) holder).ll_item_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each bind sets a new click listener that replaces the recycled holder's old one
                // and keeps this row's trade. The listener field is read at click time, so a
                // listener set after binding still gets clicks, and with none set a tap does
                // nothing.
                if (mOnTradeBuyListener != null) {
                    mOnTradeBuyListener.onTradingClick(trade);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mTrades.size();
    }

    static class TradeBuyHolder extends RecyclerView.ViewHolder {
        TextView tv_trade, tv_price, tv_volume;
        LinearLayout ll_item_click;

        public TradeBuyHolder(View itemView) {
            super(itemView);
            tv_trade = itemView.findViewById(R.id.tv_trade);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_volume = itemView.findViewById(R.id.tv_volume);
            ll_item_click = itemView.findViewById(R.id.ll_item_click);
        }
    }

    public void setOnTradeBuyListener(OnTradeBuyListener onTradeBuyListener) {
        mOnTradeBuyListener = onTradeBuyListener;
    }
}
