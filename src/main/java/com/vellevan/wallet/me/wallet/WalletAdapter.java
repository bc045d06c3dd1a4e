/*
 * Renders each Balance as a wallet card in a RecyclerView list. It picks the icon, accent bar and
 * label from the currency code and shows total, frozen and available amounts to six decimals. CNY
 * rows of type 0 also get withdraw and deposit buttons, whose taps go to OnWalletListener.
 * WalletHolder looks up its views once at creation, and onBindViewHolder first resets recycled
 * state, then applies the settings for the row. The adapter reads straight from the list it was
 * given, so getItemCount and the last-row footer check always agree.
 */
package com.vellevan.wallet.me.wallet;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellevan.wallet.R;
import com.vellevan.wallet.model.Balance;
import com.vellevan.wallet.utils.Util;
import com.garvevex.lib.util.StringUtil;
import com.orhanobut.logger.Logger;

import java.util.List;

public class WalletAdapter extends RecyclerView.Adapter<WalletAdapter.WalletHolder> {

    private Context mContext;
    /**
     * The caller's list is stored as is, not copied, so later changes to it show up once the
     * caller notifies the adapter.
     */
    private List<Balance> mBalance;
    private LayoutInflater mInflater;
    /**
     * May be null; both click handlers check it, so the adapter works without a listener.
     */
    private final OnWalletListener onWalletListener;

    public WalletAdapter(Context context, @NonNull List<Balance> balance, OnWalletListener onWalletListener) {
        this.onWalletListener = onWalletListener;
        mContext = context;
        mBalance = balance;
        Logger.i("dafds   ds   " + balance);
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public WalletHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the parent's layout params but leaves
        // attaching the view to RecyclerView.
        View view = mInflater.inflate(R.layout.item_wallet_recyclerview, parent, false);
        return new WalletHolder(view);
    }

    @Override
    public void onBindViewHolder(WalletHolder holder, int position) {
        Balance balance = mBalance.get(position);
        int type = balance.getType();

        String balanceSwtTotal;
        String balanceSwtFreeze;
        String balanceSwtAvailable;
        String currency;

        // Holders are recycled, so the button bar and reserve note are hidden and the color bar
        // cleared on every bind. Only a CNY row of type 0 shows the bar again, only GRT the note.
        holder.button_layout.setVisibility(View.GONE);
        holder.rl_reserve.setVisibility(View.GONE);
        holder.mV_color.setBackgroundResource(0);

        // GRT shows the reserve note but sets no accent colour, so its bar stays cleared from the
        // reset above.
        if (balance.getCurrency().equals("GRT")) {
            holder.mIv_swt.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.wallet_swt));
            currency = "GRT";
            holder.rl_reserve.setVisibility(View.VISIBLE);

            balanceSwtTotal  = (Util.setNumberOfDecimals(balance.getValue(), 6));
            balanceSwtFreeze = (Util.setNumberOfDecimals(balance.getFreezed(), 6));

            // Available is total minus frozen, parsed as doubles. For example, value "10.5" and
            // freezed "2.25" give 8.25, and "8.25" is then passed to setNumberOfDecimals. A
            // non-numeric string throws NumberFormatException out of the bind.
            double total = Double.parseDouble(balance.getValue());
            double freeze = Double.parseDouble(balance.getFreezed());
            // Double subtraction can leave long tails, such as 0.3 - 0.1 giving
            // "0.19999999999999998", so the difference is passed through setNumberOfDecimals like
            // the other two amounts.
            balanceSwtAvailable = String.valueOf(total - freeze);

            balanceSwtAvailable = (Util.setNumberOfDecimals(balanceSwtAvailable, 6));

        } else if (balance.getCurrency().equals("CNY")) {
            holder.mV_color.setBackgroundColor(ContextCompat.getColor(mContext, R.color.cnyColor));
            holder.mIv_swt.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.wallet_cny));
            currency = "CNY";

            balanceSwtTotal  = (Util.setNumberOfDecimals(balance.getValue(), 6));

            balanceSwtFreeze = (Util.setNumberOfDecimals(balance.getFreezed(), 6));

            double total = Double.parseDouble(balance.getValue());
            double freeze = Double.parseDouble(balance.getFreezed());
            balanceSwtAvailable = String.valueOf(total - freeze);
            balanceSwtAvailable = (Util.setNumberOfDecimals(balanceSwtAvailable, 6));
            // Type 0 is the only case that shows the buttons. New listeners are set on every such
            // bind, so a recycled holder never keeps a handler from another row.
            if(type == 0){
                holder.button_layout.setVisibility(View.VISIBLE);
                holder.button_withdraw_rmb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onWalletListener != null) {
                            onWalletListener.onCnyWithdrawClicked();
                        }
                    }
                });
                holder.button_deposit_rmb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onWalletListener != null) {
                            onWalletListener.onCnyDepositClicked();
                        }
                    }
                });
            }

        } else if (balance.getCurrency().equals("USD")) {
            holder.mV_color.setBackgroundColor(ContextCompat.getColor(mContext, R.color.usdColor));
            holder.mIv_swt.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.wallet_usd));
            currency = "USD";

            balanceSwtTotal = (Util.setNumberOfDecimals(balance.getValue(), 6));
            balanceSwtFreeze = (Util.setNumberOfDecimals(balance.getFreezed(), 6));

            double total = Double.parseDouble(balance.getValue());
            double freeze = Double.parseDouble(balance.getFreezed());
            double available = total - freeze;
            balanceSwtAvailable = (Util.setNumberOfDecimals(available + "", 6));
        } else if (balance.getCurrency().equals("800000000000000000000000416FE9044CDAA1A2")) {
            holder.mIv_swt.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.wallet_other));
            currency = "高科通2";

            balanceSwtTotal = (Util.setNumberOfDecimals(balance.getValue(), 6));
            balanceSwtFreeze = (Util.setNumberOfDecimals(balance.getFreezed(), 6));

            double total = Double.parseDouble(balance.getValue());
            double freeze = Double.parseDouble(balance.getFreezed());
            double available = total - freeze;
            balanceSwtAvailable = (Util.setNumberOfDecimals(available + "", 6));

        } else {
            // Any other currency uses the generic icon and the code itself as its label.
            holder.mIv_swt.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.wallet_other));
            currency = balance.getCurrency();
            balanceSwtTotal  = (Util.setNumberOfDecimals(balance.getValue(), 6));

            balanceSwtFreeze = (Util.setNumberOfDecimals(balance.getFreezed(), 6));

            double total = Double.parseDouble(balance.getValue());
            double freeze = Double.parseDouble(balance.getFreezed());
            double available = total - freeze;
            balanceSwtAvailable = (Util.setNumberOfDecimals(available + "", 6));

        }

        // A non-empty title from the balance overrides the currency label chosen above.
        if(TextUtils.isEmpty(balance.getTitle())){
            holder.mTv_swt.setText(currency);
        }else{
            holder.mTv_swt.setText(balance.getTitle());
        }

        // Type 1 appends the frozen-account suffix to whichever label was set, title or currency.
        if (type == 1) {
            holder.mTv_swt.setText(holder.mTv_swt.getText() + mContext.getString(R.string.freeze_account));
        }

        holder.mTv_swt_total.setText(balanceSwtTotal);
        holder.mTv_swt_freeze_total.setText(balanceSwtFreeze);
        holder.mTv_swt_available_balance_total.setText(balanceSwtAvailable);

        // Only the last position makes the footer visible; a recycled holder hides it again.
        if (position == mBalance.size() - 1) {
            holder.mLl_footer_view.setVisibility(View.VISIBLE);
        } else {
            holder.mLl_footer_view.setVisibility(View.GONE);
        }

            // The heading row is shown only for a non-empty super title. The text is set anyway,
            // so a recycled holder never shows stale text when the row is later made visible.
            String superTitle = balance.getSuperTitle();
            holder.ll_title_view.setVisibility(StringUtil.isEmpty(superTitle)? View.GONE:View.VISIBLE);
            holder.title.setText(superTitle);

        // The caption is set on every bind, not only once in the layout.
        holder.tv_swt_available_balance_ds.setText(R.string.available_balance);
    }


    @Override
    public int getItemCount() {
        return mBalance.size();
    }

    /**
     * Callbacks for the two CNY buttons, which appear only on type-0 CNY rows.
     */
    public interface OnWalletListener {
        void onCnyWithdrawClicked();
        void onCnyDepositClicked();
    }

    /**
     * Caches the card's child views so that binds avoid repeated findViewById lookups.
     */
    static class WalletHolder extends RecyclerView.ViewHolder {
        View ll_title_view;
        TextView title;
        private final View mV_color;
        ImageView mIv_swt;
        TextView mTv_swt;
        TextView mTv_swt_total;
        TextView mTv_swt_freeze_total;
        TextView mTv_swt_available_balance_total;
        private final TextView tv_swt_available_balance_ds;
        RelativeLayout rl_reserve;
        private final LinearLayout mLl_footer_view;
        private final View button_layout;
        private final View button_withdraw_rmb;
        private final View button_deposit_rmb;

        public WalletHolder(View itemView) {
            super(itemView);
            ll_title_view = itemView.findViewById(R.id.ll_title_view);
            title = itemView.findViewById(R.id.title);
            mV_color = itemView.findViewById(R.id.v_color);
            mIv_swt = itemView.findViewById(R.id.iv_swt);
            mTv_swt = itemView.findViewById(R.id.tv_swt);
            mTv_swt_total = itemView.findViewById(R.id.tv_swt_total);
            mTv_swt_freeze_total = itemView.findViewById(R.id.tv_swt_freeze_total);
            mTv_swt_available_balance_total = itemView.findViewById(R.id.tv_swt_available_balance_total);
            tv_swt_available_balance_ds = itemView.findViewById(R.id.tv_swt_available_balance_ds);
            rl_reserve = itemView.findViewById(R.id.rl_reserve);
            mLl_footer_view = itemView.findViewById(R.id.ll_footer_view);
            button_layout = itemView.findViewById(R.id.button_layout);
            button_withdraw_rmb = itemView.findViewById(R.id.button_withdraw_rmb);
            button_deposit_rmb = itemView.findViewById(R.id.button_deposit_rmb);
        }
    }
}
