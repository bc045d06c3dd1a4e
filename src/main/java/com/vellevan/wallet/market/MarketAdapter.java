/*
 * Shows Market quotes as RecyclerView rows from a list it shares with its caller. Each bind
 * formats the fields with Util.setNumberOfDecimals and colours the price and the change by the
 * sign of the percentage. A row whose amount is the "----" placeholder is shown as placeholders
 * throughout. changeData refills the shared list in place and redraws all rows.
 */
package com.vellevan.wallet.market;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellevan.wallet.R;
import com.vellevan.wallet.model.Market;
import com.vellevan.wallet.utils.Util;
import com.orhanobut.logger.Logger;

import java.util.List;

public class MarketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Market> mMarkets;
    private LayoutInflater mInflater;
    private Context mContext;

    private OnMarketTradingListener mOnMarketTradingListener;

    /**
     * Keeps the given list itself rather than a copy, so later changes made by the caller or by
     * changeData appear on the next redraw.
     */
    public MarketAdapter(Context context, @NonNull List<Market> markets) {
        mContext = context;
        mMarkets = markets;
        Logger.i("dafds   ds   " + markets);
        mInflater = LayoutInflater.from(mContext);
    }


    /**
     * A null held list is replaced by the argument. Otherwise the held list is cleared and
     * refilled, which also changes the caller's list. notifyDataSetChanged then rebinds every row.
     */
    public void changeData(List<Market> list) {
        if (mMarkets == null)
            mMarkets = list;
        else {
            mMarkets.clear();
            mMarkets.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_market_recyclerview, parent, false);
        return new MarketHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Market market = mMarkets.get(position);
        // Only amount is tested: a placeholder amount blanks low, high and last too, without
        // formatting them.
        String placeholder = "----";
        String volume = market.getAmount().equals(placeholder) ? placeholder : Util.setNumberOfDecimals(market.getAmount(), 2);
        ((MarketHolder) holder).tv_volume.setText(volume);
        String lowest_cny = market.getAmount().equals(placeholder) ? placeholder : Util.setNumberOfDecimals(market.getLow(), 5);
        ((MarketHolder) holder).tv_lowest_cny.setText(lowest_cny);
        String highest_cny = market.getAmount().equals(placeholder) ? placeholder : Util.setNumberOfDecimals(market.getHigh(), 5);
        ((MarketHolder) holder).tv_highest_cny.setText(highest_cny);
        String cny_name = market.getAmount().equals(placeholder) ? placeholder : Util.setNumberOfDecimals(market.getLast(), 5);
        ((MarketHolder) holder).tv_cny_name.setText(cny_name);
        // Every branch sets both text colours and the icon because holders are recycled; leaving
        // one out would keep the previous row's colour or arrow.
        String applies;
        if (market.getAmount().equals(placeholder)) {
            applies = placeholder;
            ((MarketHolder) holder).tv_cny_name.setTextColor(ContextCompat.getColor(mContext, R.color.black34));
            ((MarketHolder) holder).tv_cny.setTextColor(ContextCompat.getColor(mContext, R.color.black34));
            ((MarketHolder) holder).iv_type_cny.setImageDrawable(null);
        } else {
            // The sign comes from the formatted value. If formatting gives "1.23", the row turns
            // red with the up arrow and reads "+1.23%". A value such as "-0.50" turns green with
            // the down arrow and keeps its own minus sign. "0.00" stays neutral with no icon.
            String pct = Util.setNumberOfDecimals(market.getPct(), 2);
            if (Double.parseDouble(pct) > 0) {
                ((MarketHolder) holder).tv_cny_name.setTextColor(ContextCompat.getColor(mContext, R.color.red_v3));
                ((MarketHolder) holder).tv_cny.setTextColor(ContextCompat.getColor(mContext, R.color.red_v3));
                ((MarketHolder) holder).iv_type_cny.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.market_up));
                applies = "+" + pct + "%";
            } else if (Double.parseDouble(pct) < 0) {
                ((MarketHolder) holder).tv_cny_name.setTextColor(ContextCompat.getColor(mContext, R.color.green_v1));
                ((MarketHolder) holder).tv_cny.setTextColor(ContextCompat.getColor(mContext, R.color.green_v1));
                ((MarketHolder) holder).iv_type_cny.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.market_down));
                applies = pct + "%";
            } else {
                ((MarketHolder) holder).tv_cny_name.setTextColor(ContextCompat.getColor(mContext, R.color.black34));
                ((MarketHolder) holder).tv_cny.setTextColor(ContextCompat.getColor(mContext, R.color.black34));
                ((MarketHolder) holder).iv_type_cny.setImageDrawable(null);
                applies = pct + "%";
            }
        }
        ((MarketHolder) holder).tv_applies.setText(applies);
    }

    @Override
    public int getItemCount() {
        return mMarkets.size();
    }

    /**
     * Looks up the seven row views once per inflated item, so each bind only sets values.
     */
    static class MarketHolder extends RecyclerView.ViewHolder {
        TextView tv_highest_cny, tv_lowest_cny, tv_volume, tv_cny_name,
                tv_applies, tv_cny;
        ImageView iv_type_cny;

        public MarketHolder(View itemView) {
            super(itemView);
            tv_highest_cny = itemView.findViewById(R.id.tv_highest_cny);
            tv_lowest_cny = itemView.findViewById(R.id.tv_lowest_cny);
            tv_volume = itemView.findViewById(R.id.tv_volume);
            tv_cny_name = itemView.findViewById(R.id.tv_cny_name);
            tv_applies = itemView.findViewById(R.id.tv_applies);
            tv_cny = itemView.findViewById(R.id.tv_cny);
            iv_type_cny = itemView.findViewById(R.id.iv_type_cny);
        }


    }

    public void setOnMarketTradingListener(OnMarketTradingListener onMarketTradingListener) {
        mOnMarketTradingListener = onMarketTradingListener;
    }
}
