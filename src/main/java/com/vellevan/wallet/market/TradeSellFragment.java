/*
 * Loads the sell orders for one market pair from the server, lists them, and passes a tapped order
 * to the host activity. afterCreate gets the data model and the host listener, starts the request,
 * then sets up the list view. The response callback hides the loading bar, parses each order into
 * mAllTrade and builds a fresh adapter over that list. A network error, a non-success code or bad
 * JSON is each shown to the user instead of the list.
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

public class TradeSellFragment extends BaseFragment {

    private RecyclerView mRc_trade_sell_fragment;
    private TradeSellAdapter mTradeSellAdapter;
    private DataStoreModel mDataStoreModel;
    private List<Trade> mAllTrade = new ArrayList<>();
    private OnSelectedTradeListener mSelectInterface;
    /**
     * Lets the anonymous callbacks below reach the fragment, where this would mean the inner
     * object.
     */
    private TradeSellFragment self = this;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_trade_sell;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        mDataStoreModel = DataStoreModel.getInstance(self.getActivity());
        // The host activity must implement OnSelectedTradeListener, or this cast throws
        // ClassCastException.
        mSelectInterface = (OnSelectedTradeListener) self.getActivity();
        initData();
        initView();
    }

    private void initView() {
        mRc_trade_sell_fragment = mRootView.findViewById(R.id.rc_trade_sell_fragment);
        mRc_trade_sell_fragment.setLayoutManager(new LinearLayoutManager(self.getActivity()));
    }

    private void initData() {
        String reqCounterCurrency = "CNY+jGa9J9TkqtBcUoHe2zqhVFFbgUVED6o9or";
        String orderType = "sell";
        String baseCurrency = "SWT";
        // Only starts the request; the result comes back through callback, which fills and shows
        // the list.
        mDataStoreModel.marketOrders(baseCurrency, reqCounterCurrency, orderType, 0, callback);
    }

    private RestCallback callback = new RestCallback() {
        @Override
        public void success(Object obj, String requestName, List<Cookie> cookieJar) throws JSONException {
            // The loading bar is hidden on both the success and error paths, before the response
            // is parsed.
            mRootView.findViewById(R.id.indicator_bar).setVisibility(View.GONE);
            try {
                JSONObject ob = new JSONObject(obj.toString());
                Log.d(TAG, "callback "+obj.toString());
                int code = ob.getInt("code");
                if (code==ResultCode.SUCCESS) {
                    // Cleared first, so a repeated response replaces the earlier orders instead of
                    // adding to them.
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

    private void updateOrdersDisplay(JSONArray dataArray) {
        // Each entry is parsed on its own: a missing type, total, amount or price throws
        // JSONException for that entry only, and that entry is skipped while the rest are kept.
        for (int i = 0; i < dataArray.length(); i++) {
            try {
                JSONObject data = dataArray.getJSONObject(i);
                Trade trade = new Trade();
                String type = data.getString("type");
                String total = data.getString("total");
                String amount = data.getString("amount");
                // Price is formatted here with 5 decimals and amount and total with 2, and the
                // adapter applies the same counts again when binding.
                String price = Util.setNumberOfDecimals(data.getString("price"),5);
                amount=  Util.setNumberOfDecimals(amount,2);
                total=  Util.setNumberOfDecimals(total,2);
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

    private void refreshRecyclerView() {
        // A new adapter is built on every successful response and shares mAllTrade; its row clicks
        // go straight to the host activity's listener.
        mTradeSellAdapter = new TradeSellAdapter(self.getActivity(), mAllTrade);
        mRc_trade_sell_fragment.setAdapter(mTradeSellAdapter);
        mTradeSellAdapter.setOnTradeSellListener(new OnTradeSellListener() {
            @Override
            public void onTradingClick(Trade trade) {
                mSelectInterface.onTradingClick(trade);
            }
        });
    }

}
