/*
 * Shows a list of sell trades in a RecyclerView, one inflated row per Trade, with price, amount
 * and total formatted to fixed decimals. Each row's click goes to an optional OnTradeSellListener,
 * which is read at click time, so it can be set before or after rows are bound. The adapter keeps
 * the list it is given by reference, and changeData refills that list and redraws every row.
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

public class TradeSellAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show on the next
     * redraw; it must be non-null before getItemCount runs.
     */
    private List<Trade> mTrades;
    private OnTradeSellListener mOnTradeSellListener;

    public TradeSellAdapter(Context context, @NonNull List<Trade> trades) {
        this.mContext=context;
        this.mTrades=trades;
        Logger.i("dafds   ds   "+trades);
        mInflater = LayoutInflater.from(mContext);
    }

    public void changeData(List<Trade> list)
    {
        // With an existing list, the contents are replaced in place, so any other holder of that
        // same list object sees the new trades too.
        if(mTrades==null)
            mTrades=list;
        else
        {
            mTrades.clear();
            mTrades.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_trade_sell_recyclerview, parent, false);
        return new TradeSellHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The click listener below captures this trade, so a click reports the trade bound at this
        // position; the listener is rebuilt on every bind because rows are reused.
        final Trade trade=mTrades.get(position);
        String price = Util.setNumberOfDecimals(trade.getPrice(),5);
        String amount=Util.setNumberOfDecimals(trade.getAmount(),2);
        String total=Util.setNumberOfDecimals(trade.getTotal(),2);

        ((TradeSellHolder)holder).tv_volume.setText(total);
        ((TradeSellHolder)holder).tv_trade.setText(amount);
        ((TradeSellHolder)holder).tv_price.setText(price);

        ((TradeSellHolder) holder).ll_item_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before any listener is set is ignored.
                if (mOnTradeSellListener != null)
                    mOnTradeSellListener.onTradingClick(trade);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mTrades.size();
    }

    /**
     * Looks up the four row views once per inflated row, so binding does no view search.
     */
    static class TradeSellHolder extends RecyclerView.ViewHolder {

        TextView tv_volume;
        TextView tv_trade;
        TextView tv_price;
        LinearLayout ll_item_click;

        public TradeSellHolder(View itemView) {
            super(itemView);
            tv_trade=itemView.findViewById(R.id.tv_trade);
            tv_price=itemView.findViewById(R.id.tv_price);
            tv_volume=itemView.findViewById(R.id.tv_volume);
            ll_item_click=itemView.findViewById(R.id.ll_item_click);
        }
    }

    public void setOnTradeSellListener(OnTradeSellListener onTradeSellListener)
    {
        mOnTradeSellListener=onTradeSellListener;
    }
}
