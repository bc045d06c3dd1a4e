package com.vellevan.wallet.market;

import android.os.Bundle;
import android.util.Log;

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.model.Trade;
import com.vellevan.wallet.pay.PaymentCallback;

/**
 * The exchange screen, started from MarketActivity: the order form (TradeHeaderFragment) on top,
 * the buy and sell books (TradeBuyFragment, TradeSellFragment) below. A tapped book row puts its
 * price into the form, and the payment password from PayDetailFragment goes to the form, which
 * places the order.
 */
public class TradeActivity extends BaseActivity implements OnSelectedTradeListener,
        OnChangeedTradeTypeListener, PaymentCallback {
    private static final String TAG = "TradeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade);

        // After a re-creation the fragment manager restores the three fragments itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.trade_header_container, new TradeHeaderFragment())
                    .add(R.id.trade_buy_container, new TradeBuyFragment())
                    .add(R.id.trade_sell_container, new TradeSellFragment())
                    .commit();
        }
    }

    private TradeHeaderFragment getHeaderFragment() {
        return (TradeHeaderFragment) getSupportFragmentManager().findFragmentById(R.id.trade_header_container);
    }

    /**
     * A row of either book was tapped: only its price is taken into the form.
     */
    @Override
    public void onTradingClick(Trade trade) {
        getHeaderFragment().setTrade(trade);
    }

    /**
     * The form switched between "buy" and "sell". Both books stay on screen, so nothing changes.
     */
    @Override
    public void onChangeType(String type) {
        Log.d(TAG, "onChangeType " + type);
    }

    /**
     * The payment password was entered in PayDetailFragment: the form places the order with it.
     */
    @Override
    public void paySuccess(String secret) {
        getHeaderFragment().paySuccess(secret);
    }
}
