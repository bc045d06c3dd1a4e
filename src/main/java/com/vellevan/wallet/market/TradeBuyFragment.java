/*
 * Requests buy orders for one fixed currency pair from DataStoreModel and shows them in a
 * RecyclerView. afterCreate gets the shared DataStoreModel, casts the host activity to
 * OnSelectedTradeListener, sends the request and sets up the list. The RestCallback then parses
 * the reply into mAllTrade, which is cleared and refilled on each successful reply, and builds a
 * fresh TradeBuyAdapter over it. Taps on a row are passed to the host activity through
 * mSelectInterface.
 */
package com.vellevan.wallet.market;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseFragment;
import com.vellevan.wallet.model.Trade;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.utils.Util;
import com.vellevan.wallet.network.ResultCode;
import com.garvevex.lib.network.restapi.RestCallback;
import com.garvevex.lib.util.ToastUtils;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeBuyFragment extends BaseFragment {
    private TradeBuyAdapter mTradeBuyAdapter;
    private List<Trade> mAllTrade = new ArrayList<>();
    private DataStoreModel mDataStoreModel;
    private RecyclerView mRc_trade_buy_fragment;
    private TradeBuyFragment self = this;
    private OnSelectedTradeListener mSelectInterface;

    /**
     * Both paths hide the indicator bar first, so it goes away whether the reply is parsed,
     * rejected or fails.
     */
    private RestCallback callback = new RestCallback() {
        @Override
        public void success(Object response, String identifier, List<Cookie> cookies) throws JSONException {
            mRootView.findViewById(R.id.indicator_bar).setVisibility(View.GONE);
            try {
                JSONObject ob = new JSONObject(response.toString());
                Log.d(TAG, "callback " + response.toString());
                int code = ob.getInt("code");
                // Any other code is reported from the reply body, and mAllTrade and the list are
                // then left as they were.
                if (code == ResultCode.SUCCESS) {
                    // Clearing first makes each successful reply replace the list rather than add
                    // to it.
                    mAllTrade.clear();

                    JSONArray dataArray = ob.getJSONArray("data");
                    self.updateOrdersDisplay(dataArray);
                    Logger.d(mAllTrade);
                    refreshRecyclerView();

                } else {
                    Util.showRespondError(ob, self.getActivity());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Util.showExceptionError(e, self.getActivity());
            }
        }

        @Override
        public void error(String message) {
            mRootView.findViewById(R.id.indicator_bar).setVisibility(View.GONE);
            Log.d(TAG, message);
            ToastUtils.showToast(self.getActivity(), message);
        }
    };

    /**
     * Turns each array entry into a Trade appended to mAllTrade, in array order. An entry missing
     * type, total, amount or price throws inside the loop, so only that entry is skipped and the
     * rest still load. An empty array leaves mAllTrade empty.
     */
    private void updateOrdersDisplay(JSONArray dataArray) {
        for (int i = 0; i < dataArray.length(); i++) {
            try {
                JSONObject data = dataArray.getJSONObject(i);

                Trade trade = new Trade();

                String type = data.getString("type");
                String total = data.getString("total");
                String amount = data.getString("amount");
                String price = data.getString("price");

                // Price, amount and total pass through Util.setNumberOfDecimals with 5 before
                // being stored, while type is kept as read.
                price = Util.setNumberOfDecimals(price, 5);
                amount = Util.setNumberOfDecimals(amount, 5);
                total = Util.setNumberOfDecimals(total, 5);

                trade.setType(type);
                trade.setAmount(amount);
                trade.setPrice(price);
                trade.setTotal(total);

                mAllTrade.add(trade);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Each refresh makes a new adapter and click listener instead of updating the old adapter.
     */
    private void refreshRecyclerView() {
        mTradeBuyAdapter = new TradeBuyAdapter(self.getActivity(), mAllTrade);
        mRc_trade_buy_fragment.setAdapter(mTradeBuyAdapter);

        mTradeBuyAdapter.setOnTradeBuyListener(new OnTradeBuyListener() {
            @Override
            public void onTradingClick(Trade trade) {
                // mSelectInterface was set in afterCreate from the host activity.
                mSelectInterface.onTradingClick(trade);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_trade_buy;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {

        mDataStoreModel = DataStoreModel.getInstance(self.getActivity());
        // The host activity must implement OnSelectedTradeListener, or this cast throws
        // ClassCastException.
        mSelectInterface = (OnSelectedTradeListener) self.getActivity();
        // initData runs before initView, so the request is sent before the RecyclerView and its
        // layout manager are set. refreshRecyclerView needs mRc_trade_buy_fragment to be set by
        // the time the reply is handled.
        initData();
        initView();

    }

    private void initView() {
        mRc_trade_buy_fragment = mRootView.findViewById(R.id.rc_trade_buy_fragment);
        mRc_trade_buy_fragment.setLayoutManager(new LinearLayoutManager(self.getActivity()));
    }


    /**
     * The request parameters are fixed here: base currency SWT, the counter currency in
     * reqCounterCurrency, order type buy and limit 0.
     */
    private void initData() {
        String reqCounterCurrency = "CNY+jGa9J9TkqtBcUoHe2zqhVFFbgUVED6o9or";
        String orderType = "buy";
        String baseCurrency = "SWT";
        int limit = 0;

        mDataStoreModel.marketOrders(baseCurrency, reqCounterCurrency, orderType, limit, callback);
    }

}
