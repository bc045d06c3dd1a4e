/*
 * Builds the order-entry header of a market screen, where the user enters a price and a count to
 * buy (paying CNY) or sell (paying SWT). On creation it takes the hosting activity as its
 * trade-type listener, builds the SWT/CNY currency pair, wires click and text listeners, and
 * requests balances; the balance callback then switches to the buy side. Text watchers keep both
 * inputs well formed and recompute the total shown in mTv_total, and the submit button is enabled
 * once both fields hold text and a side is chosen. Submitting checks verification, input and
 * balance, then opens PayDetailFragment; paySuccess places the order and reports the result back
 * through that dialog.
 */
package com.vellevan.wallet.market;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseFragment;
import com.vellevan.wallet.model.Trade;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.pay.PayDetailFragment;
import com.vellevan.wallet.utils.MatcherUtil;
import com.vellevan.wallet.utils.Util;
import com.garvevex.lib.network.restapi.RestCallback;
import com.garvevex.lib.util.ToastUtils;
import com.orhanobut.logger.Logger;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so every clickable view registered in initView is
 * handled by the single onClick switch.
 */
public class TradeHeaderFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Alias of this, used inside anonymous listeners and callbacks to reach the fragment and its
     * activity.
     */
    private TradeHeaderFragment self = this;
    private static final String TRADE_CNY = "CNY";
    private static final String TRADE_SWT = "SWT";
    /**
     * Limits the price to five digits after the point, both in the price watcher and in the
     * plus/minus price formatting.
     */
    private static final int DECIMAL_DIGITS = 5;
    /**
     * Used by the count watcher, so nothing may follow the decimal point in the count.
     */
    private static final int DECIMAL_DIGITS_zero = 0;
    /**
     * Available balance rounded to two decimals by updateBalancesDisplay; verifiedThisString
     * compares the order against it, so it stays "0.00" until a side is selected.
     */
    private String mBalance = "0.00";

    private EditText mEt_price;
    private EditText mEt_count;
    private Button mBt_buttonSubmit;

    private DataStoreModel mDataStoreModel;

    private TextView mTv_total;
    private TextView mTv_use_blance;
    private ImageView mIv_charge;
    private TextView mTv_minus_price;
    private TextView mTv_plus_price;
    private TextView mTv_minus_count;
    private TextView mTv_plus_count;
    private TextView tvBuyButton;
    private TextView tvSellButton;

    /**
     * Exactly one of these is set by onBuyBtnClick or onSellBtnClick; while both are false the
     * submit button stays disabled.
     */
    private boolean selectCny = false;
    private boolean selectSwt = false;
    /**
     * Drives which side updateOrderType styles as selected.
     */
    private boolean sellingFLag = false;

    /**
     * Either "buy" or "sell"; passed to placeOrder as the order side.
     */
    private String mType;

    /**
     * Holds the base and counter currency objects sent with every order.
     */
    private JSONObject mCategory;
    private JSONObject usdCounter;
    private JSONObject cnyCounter;

    private String mTotalPrice;

    /**
     * Created on submit; placeOrderCallback reports through it, so paySuccess can only run after
     * the dialog has been opened.
     */
    private PayDetailFragment mPayDetailFragment;
    private OnChangeedTradeTypeListener mSelectInterface;
    /**
     * Last text read from the count field; mPrice likewise caches the price text, and paySuccess
     * relies on it having been set earlier.
     */
    private String mCount;
    private String mPrice;
    /**
     * Decides whether verifiedThisString checks the count or the total against the balance.
     */
    private String mCurrency;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_trade_header;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        // The host activity must implement OnChangeedTradeTypeListener; the cast throws a
        // ClassCastException otherwise.
        mSelectInterface = (OnChangeedTradeTypeListener) self.getActivity();
        // Starts as SWT, and switches to CNY when the balance callback selects the buy side.
        mCurrency = TRADE_SWT;
        // initView must run first: initListeners attaches to the EditTexts it finds, and
        // getBalances uses the DataStoreModel it fetches.
        initView();
        initListeners();
        getBalances();
    }

    // 去实例化控件
    private void initView() {
        mDataStoreModel = DataStoreModel.getInstance(self.getActivity());

        mEt_price = (EditText) mRootView.findViewById(R.id.et_price);
        mEt_count = (EditText) mRootView.findViewById(R.id.et_count);
        mTv_total = (TextView) mRootView.findViewById(R.id.tv_total);
        mTv_use_blance = mRootView.findViewById(R.id.tv_use_blance);

        mBt_buttonSubmit = mRootView.findViewById(R.id.bt_buttonSubmit);

        mIv_charge = mRootView.findViewById(R.id.iv_charge);
        mTv_minus_price = mRootView.findViewById(R.id.tv_minus_price);
        mTv_plus_price = mRootView.findViewById(R.id.tv_plus_price);
        mTv_minus_count = mRootView.findViewById(R.id.tv_minus_count);
        mTv_plus_count = mRootView.findViewById(R.id.tv_plus_count);
        tvBuyButton = mRootView.findViewById(R.id.buying_order);
        tvSellButton = mRootView.findViewById(R.id.selling_order);

        mBt_buttonSubmit.setOnClickListener(this);
        tvBuyButton.setOnClickListener(this);
        tvSellButton.setOnClickListener(this);
        mIv_charge.setOnClickListener(this);
        mTv_minus_price.setOnClickListener(this);
        mTv_plus_price.setOnClickListener(this);
        mTv_minus_count.setOnClickListener(this);
        mTv_plus_count.setOnClickListener(this);

        // A JSONException here is only printed, which would leave mCategory incomplete or null for
        // later orders.
        try {
            JSONObject base = new JSONObject();
            base.put("currency", getResources().getString(R.string.swt));
            base.put("issuer", "");

            cnyCounter = new JSONObject();
            cnyCounter.put("currency", getResources().getString(R.string.cny));
            cnyCounter.put("issuer", "jGa9J9TkqtBcUoHe2zqhVFFbgUVED6o9or");

            usdCounter = new JSONObject();
            usdCounter.put("currency", getResources().getString(R.string.usd));
            usdCounter.put("issuer", "jGa9J9TkqtBcUoHe2zqhVFFbgUVED6o9or");
            mCategory = new JSONObject();
            mCategory.put("base", base);
            // The counter is never reassigned in this class, so orders pair SWT against CNY.
            mCategory.put("counter", cnyCounter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getBalances() {
        // The request is asynchronous; balances arrive in balancesCallback.
        mDataStoreModel.getBalances(balancesCallback);
    }


    private RestCallback balancesCallback = new RestCallback() {

        @Override
        public void success(Object obj, String requestName, List<Cookie> cookieJar) throws JSONException {

            try {
                JSONObject ob = new JSONObject(obj.toString());
                Log.d(TAG, "balancesCallback " + obj.toString());
                // A missing "success" key throws JSONException, caught below and shown as an
                // error.
                boolean success = ob.getBoolean("success");
                if (success) {
                    JSONObject data = ob.getJSONObject("data");
                    // Balances are stored before onBuyBtnClick runs, so the balance line it shows
                    // reads the fresh values.
                    mDataStoreModel.setBalances(data);
                    // onBuyBtnClick does not set mType itself, so the side must be set here as in
                    // onClick.
                    mType = "buy";
                    onBuyBtnClick();
                } else {
                    Util.showRespondError(ob, self.getActivity());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Util.showExceptionError(e, self.getActivity());
            }
        }

        @Override
        public void error(String s) {
            Log.d(TAG, s);
            // Network errors are only shown as a toast; the side stays unselected and submit stays
            // disabled.
            ToastUtils.showToast(self.getActivity(), s);
        }

    };

    // 初始化监听事件
    private void initListeners() {
        mEt_count.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the rewrites done by onTextChanged, so the
                // total always follows the shown text.
                updateTotalPrice();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cuts off anything after the point: "12.7" has one fractional digit, so it
                // becomes "12." and the cursor moves to the end; the setText call re-enters this
                // watcher with "12.", which passes unchanged.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 0) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + DECIMAL_DIGITS_zero + 1);
                        mEt_count.setText(s);
                        mEt_count.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the cursor placed after the point.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    mEt_count.setText(s);
                    mEt_count.setSelection(2);
                }

                // Drops extra digits after a leading zero: "05" is reset to "0", while "0." and
                // "0.5" pass. The submit button is refreshed by the re-entered watcher call on the
                // corrected text.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1
                        && !s.toString().substring(1, 2).equals(".")) {
                    mEt_count.setText(s.subSequence(0, 1));
                    mEt_count.setSelection(1);
                } else {
                    updateSubmitButton();
                }
            }
        });
        mEt_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateTotalPrice();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(".")) {
                    // Trims the price to five fractional digits: "1.234567" has six, so it is cut
                    // to "1.23456".
                    if (s.length() - 1 - s.toString().indexOf(".") > DECIMAL_DIGITS) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + DECIMAL_DIGITS + 1);
                        mEt_price.setText(s);
                        mEt_price.setSelection(s.length());
                    }
                }
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    mEt_price.setText(s);
                    mEt_price.setSelection(2);
                }

                // Same leading-zero rule as the count: "07" becomes "0", "0.07" is kept.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1
                        && !s.toString().substring(1, 2).equals(".")) {
                    mEt_price.setText(s.subSequence(0, 1));
                    mEt_price.setSelection(1);
                } else {
                    updateSubmitButton();
                }
            }
        });
    }

    // 更新总价
    private void updateTotalPrice() {
        mCount = mEt_count.getText().toString();
        mPrice = mEt_price.getText().toString();
        // Empty fields count as zero, so clearing either field shows a total of 0.
        if (mCount == null || mCount.equals("")) mCount = "0";
        if (mPrice == null || mPrice.equals("")) mPrice = "0";
        double t;
        try {
            // A parse failure is caught below and leaves the previously shown total in place.
            double amount = Double.parseDouble(mCount);
            double price = Double.parseDouble(mPrice);
            t = amount * price;
            Logger.d(t);

            // US symbols force "." as the separator whatever the device locale, and the pattern
            // keeps at most ten fractional digits without grouping; e.g. 3 × 0.1 =
            // 0.30000000000000004 formats as "0.3".
            DecimalFormat dfa = new DecimalFormat("#.##########", DecimalFormatSymbols.getInstance(Locale.US));
            String total = dfa.format(new BigDecimal(t));
            Logger.d(total);
            mTotalPrice = Util.setNumberOfDecimals(total, DECIMAL_DIGITS);
            mTv_total.setText(mTotalPrice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 更新可用余额显示
    private void updateBalancesDisplay(String type) {
        // The two-decimal value is kept in mBalance and later used by the balance check.
        mBalance = Util.setNumberOfDecimals(mDataStoreModel.getBalanceValue(type), 2);
        String strBalance = "可用余额：" + mBalance + " " + type;
        mTv_use_blance.setText(strBalance);
    }

    // 提交按钮是否可用
    private void updateSubmitButton() {
        // Enabled only while both fields hold text and a side is chosen, so clearing a field
        // disables it again.
        mBt_buttonSubmit.setEnabled(mEt_count.getText().toString().length() > 0 &&
                mEt_price.getText().toString().length() > 0 &&
                (selectCny || selectSwt));
    }

    private void gotoRealNameActivity() {
        // The negative button has no listener and only dismisses; the positive one opens real-name
        // verification.
        AlertDialog.Builder builder = new AlertDialog.Builder(self.getActivity());
        builder.setTitle("账户未激活")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton("取消", null);

        builder.setMessage("请先实名认证，激活账户");
        builder.setPositiveButton("实名认证", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Util.switchToRealNameVerify(self.getActivity());
            }
        });

        builder.show();
    }

    /**
     * Runs the checks in order and stops at the first failure, showing its message and returning
     * false; verification comes first, so unverified users see the dialog instead of input errors.
     */
    private boolean verifiedThisString() {
        boolean verified = mDataStoreModel.isVerified();
        if (!verified) {
            gotoRealNameActivity();
            return false;
        }

        mCount = mEt_count.getText().toString();
        // Only text accepted by MatcherUtil.isFiveNum reaches Double.parseDouble below.
        if (!MatcherUtil.isFiveNum(mCount)) {
            Toast.makeText(self.getActivity(), "输入正确挂单数量", Toast.LENGTH_SHORT).show();
            return false;
        }

        mPrice = mEt_price.getText().toString();
        if (!MatcherUtil.isFiveNum(mPrice)) {
            ToastUtils.showToast(self.getActivity(), "输入正确挂单价格");
            return false;
        }

        double amount = Double.parseDouble(mCount);
        double price = Double.parseDouble(mPrice);
        // Rejects a zero count or price, e.g. count 0 at price 2.5 gives a total of 0.
        if (amount * price <= 0) {
            ToastUtils.showToast(self.getActivity(), "本单总值不能为0");
            return false;
        }


        // Uses the total as displayed in mTv_total, i.e. the value produced by updateTotalPrice.
        String total = mTv_total.getText().toString();
        double count = Double.parseDouble(mCount);
        double dTotal = Double.parseDouble(total);
        double dBalance = Double.parseDouble(mBalance);
        Logger.d(dBalance);
        String aviable1 = mDataStoreModel.getBalanceValue(TRADE_SWT);
        double aviable = Double.parseDouble(aviable1);
        Logger.d(aviable);
        // Selling (SWT) checks the count against the SWT balance; buying (CNY) checks the total
        // price against the CNY balance. E.g. buying 10 at 0.5 gives 5, which fails against a
        // balance of 4.00.
        if (mCurrency == TRADE_SWT) {
            if (count > dBalance) {
                ToastUtils.showToast(self.getActivity(), "余额不足，请您充值");
                return false;
            }
        } else {
            if (dTotal > dBalance) {
                ToastUtils.showToast(self.getActivity(), "余额不足，请您充值");
                return false;
            }
        }
        return true;
    }

    private void onSubmitButtonClicked(View v) {
        if (!verifiedThisString()) {
            return;
        }
        // Without a payment password the user is sent to set one and no dialog opens; otherwise
        // the dialog is kept in the field for placeOrderCallback.
        boolean paymentPasswordSet = mDataStoreModel.isPaymentPasswordSet();
        if (!paymentPasswordSet) {
            Util.switchToAddPaymentPassword(self.getActivity());
        } else {
            mPayDetailFragment = PayDetailFragment.newInstance();
            mPayDetailFragment.show(self.getActivity().getSupportFragmentManager(), "payDetailFragment");
        }
    }

    /**
     * Fills the price from a chosen trade; setText fires the price watcher, which recomputes the
     * total.
     */
    public void setTrade(Trade trade) {
        mEt_price.setText(trade.getPrice());
        updateSubmitButton();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // mType is set here before each side helper, since neither helper sets it.
            case R.id.buying_order:
                mType = "buy";
                onBuyBtnClick();
                break;
            case R.id.selling_order:
                mType = "sell";
                onSellBtnClick();
                break;
            case R.id.iv_charge:
                onChargeClicked();
                break;
            case R.id.tv_minus_count:
                onMinusCountBtnClicked();
                break;
            case R.id.tv_plus_count:
                onPlusCountBtnClicked();
                break;
            case R.id.tv_minus_price:
                onMinusPriceBtnClicked();
                break;
            case R.id.tv_plus_price:
                onPlusPriceBtnClicked();
                break;
            case R.id.bt_buttonSubmit:
                onSubmitButtonClicked(v);
                break;
            default:
                break;
        }
    }

    // 充值按钮逻辑
    private void onChargeClicked() {
        onCnyDepositClicked();
    }

    /**
     * Deposit needs a verified account; the deposit currency and issuer are stored in the data
     * store before switching screens.
     */
    private void onCnyDepositClicked() {
        boolean verified = mDataStoreModel.isVerified();
        if (!verified) {
            gotoRealNameActivity();
        } else {
            Resources res = getResources();
            mDataStoreModel.setDepositCurrency(res.getString(R.string.cny));
            mDataStoreModel.setDepositIssuer("jGa9J9TkqtBcUoHe2zqhVFFbgUVED6o9or");
            Util.switchToDeposit(self.getActivity());
        }
    }

    // 价格减法操作
    private void onMinusPriceBtnClicked() {
        // Steps the price down by 0.0001, floored at 0, e.g. "0.5" becomes "0.4999"; an empty
        // field starts from 0 and stays 0.
        String priceText = mEt_price.getText().toString().trim();
        Logger.d("123     " + priceText);
        if (TextUtils.isEmpty(priceText)) {
            priceText = "0.00";
        }
        double price = Double.parseDouble(priceText);
        price = price - 0.0001;
        if (price <= 0.0) {
            price = 0.0;
        }
        // US format with no grouping and up to five fractional digits keeps the text readable by
        // Double.parseDouble and within the watcher's limit.
        NumberFormat instance = NumberFormat.getInstance(Locale.US);
        instance.setGroupingUsed(false);
        instance.setMaximumFractionDigits(DECIMAL_DIGITS);

        priceText = instance.format(price);
        Logger.d("123123     " + priceText);

        // setText fires the price watcher, which recomputes the total and the submit state.
        mEt_price.setText(priceText);
    }

    // 价格加法操作
    private void onPlusPriceBtnClicked() {
        String priceText = mEt_price.getText().toString().trim();
        if (TextUtils.isEmpty(priceText)) {
            priceText = "0.00";
        }
        Logger.d("456    " + priceText);
        double price = Double.parseDouble(priceText);
        // A negative price is reset to 0 instead of being stepped, e.g. "1.23456" becomes
        // "1.23466" but "-2" becomes "0".
        if (price < 0) {
            price = 0.0;
        } else {
            price = price + 0.0001;
        }
        NumberFormat instance = NumberFormat.getInstance(Locale.US);
        instance.setGroupingUsed(false);
        instance.setMaximumFractionDigits(DECIMAL_DIGITS);

        priceText = instance.format(price);
        Logger.d("456456     " + priceText);

        mEt_price.setText(priceText);
    }

    // 减少数量
    private void onMinusCountBtnClicked() {
        // Steps the count down by 1, floored at 0; an empty field stays "0".
        String countText = mEt_count.getText().toString().trim();
        if (TextUtils.isEmpty(countText)) {
            countText = "0";
        }
        Logger.d("789   " + countText);
        double count = Double.parseDouble(countText);
        count = count - 1.0;
        if (count <= 0.0) {
            count = 0.0;
        }

        // The "#" pattern drops any fraction, so e.g. a count of "2." becomes 2.0 − 1 = "1".
        DecimalFormat dfa = new DecimalFormat("#");
        countText = dfa.format(new BigDecimal(count));
        Logger.d("789789      " + countText);

        mEt_count.setText(countText);
    }

    // 增加数量
    private void onPlusCountBtnClicked() {
        String countText = mEt_count.getText().toString().trim();
        if (TextUtils.isEmpty(countText)) {
            countText = "0";
        }
        Logger.d("566      " + countText);
        double count = Double.parseDouble(countText);
        // A negative count is reset to 0 instead of being incremented.
        if (count < 0) {
            count = 0.0;
        } else {
            count = count + 1.0;
        }
        DecimalFormat dfa = new DecimalFormat("#");
        countText = dfa.format(new BigDecimal(count));
        Logger.d("566566      " + countText);


        mEt_count.setText(countText);
    }

    // 订单类型
    private void onBuyingOrderClicked() {
        // Buy side: notifies the activity and shows the charge icon, which only the buy side
        // offers.
        sellingFLag = false;
        updateOrderType(true);

        mSelectInterface.onChangeType("buy");

        mEt_count.setHint(R.string.hint_buy_count);
        mIv_charge.setVisibility(View.VISIBLE);
        mBt_buttonSubmit.setText(R.string.swt_buy_in);
    }

    // 订单类型
    private void onSellingOrderClicked() {
        sellingFLag = true;
        updateOrderType(true);

        mSelectInterface.onChangeType("sell");

        mEt_count.setHint(R.string.hint_sell_count);
        // The charge icon is hidden on the sell side, since a CNY deposit only applies when
        // buying.
        mIv_charge.setVisibility(View.GONE);
        mBt_buttonSubmit.setText(R.string.swt_sell_out);
    }

    /**
     * Rounds to the nearest pixel: 5dp at density 1.5 gives 7.5 + 0.5 = 8px.
     */
    private int dp2Pixel(int sizeInDp) {
        float scale = getResources().getDisplayMetrics().density;
        int px = (int) (sizeInDp * scale + 0.5f);
        return px;
    }

    // 订单类型选择
    private void updateOrderType(boolean progressBarFlag) {
        int paddingLeftAndRight = dp2Pixel(18);
        int paddingTopAndBottom = dp2Pixel(5);
        if (sellingFLag) {
            tvBuyButton.setBackgroundResource(R.drawable.blue_left_border);
            tvBuyButton.setPadding(paddingLeftAndRight, paddingTopAndBottom, paddingLeftAndRight, paddingTopAndBottom);
            tvBuyButton.setTextColor(getResources().getColor(R.color.bgWhite));

            tvSellButton.setBackgroundResource(R.drawable.white_right_border);
            tvSellButton.setPadding(paddingLeftAndRight, paddingTopAndBottom, paddingLeftAndRight, paddingTopAndBottom);
            tvSellButton.setTextColor(getResources().getColor(R.color.mainColor));
        } else {
            tvBuyButton.setBackgroundResource(R.drawable.white_left_border);
            tvBuyButton.setPadding(paddingLeftAndRight, paddingTopAndBottom, paddingLeftAndRight, paddingTopAndBottom);
            tvBuyButton.setTextColor(getResources().getColor(R.color.mainColor));

            tvSellButton.setBackgroundResource(R.drawable.blue_right_border);
            tvSellButton.setPadding(paddingLeftAndRight, paddingTopAndBottom, paddingLeftAndRight, paddingTopAndBottom);
            tvSellButton.setTextColor(getResources().getColor(R.color.bgWhite));
        }
    }

    /**
     * Flags are set before updateSubmitButton so the button reflects the new side; mCurrency
     * switches to CNY so the balance check compares the total price.
     */
    private void onBuyBtnClick() {
        selectCny = true;
        selectSwt = false;
        onBuyingOrderClicked();
        updateBalancesDisplay(TRADE_CNY);
        updateSubmitButton();
        mCurrency = TRADE_CNY;
    }

    /**
     * Mirrors onBuyBtnClick for selling, so the balance check then compares the count against SWT.
     */
    private void onSellBtnClick() {
        selectSwt = true;
        selectCny = false;
        onSellingOrderClicked();
        updateBalancesDisplay(TRADE_SWT);
        updateSubmitButton();
        mCurrency = TRADE_SWT;
    }

    /**
     * Recomputes the total with up to ten fractional digits instead of the displayed five, e.g. 7
     * × 0.12345 = "0.86415"; the count is reread but the price comes from the cached mPrice.
     */
    public void paySuccess(String pwd) {

        // 数量
        mCount = mEt_count.getText().toString();
        double amount = Double.parseDouble(mCount);
        double price = Double.parseDouble(mPrice);
        double t;

        t = amount * price;
        NumberFormat instance = NumberFormat.getInstance(Locale.US);
        instance.setGroupingUsed(false);
        instance.setMaximumFractionDigits(10);

        String format = instance.format(t);
        mTotalPrice = format;
        Logger.d(mTotalPrice);
        // The order carries the side, currency pair, count, password and total; results arrive in
        // placeOrderCallback.
        mDataStoreModel.placeOrder(mType, mCategory, mCount, pwd, mTotalPrice, placeOrderCallback);
    }

    /**
     * Reports every outcome through mPayDetailFragment: code 0 shows the server message as success
     * and clears the form, any other code shows that message as a failure, and a parse or network
     * error shows a generic payment failure.
     */
    private RestCallback placeOrderCallback = new RestCallback() {

        @Override
        public void success(Object obj, String requestName, List<Cookie> cookieJar) throws JSONException {
            try {
                JSONObject ob = new JSONObject(obj.toString());
                String mesg = ob.getString("msg");
                Logger.d(ob);
                int code = ob.getInt("code");
                if (code == 0) {
                    mPayDetailFragment.successCallBack(mesg);
                    // Clearing the fields fires both watchers, and updateTotalPrice then resets
                    // the displayed total to 0.
                    mEt_price.setText("");
                    mEt_count.setText("");
                    updateTotalPrice();
                } else {
                    mPayDetailFragment.failureCallBack(mesg);
                }
            } catch (JSONException e) {
                mPayDetailFragment.failureCallBack("支付失败");
            }
        }

        @Override
        public void error(String s) {
            mPayDetailFragment.failureCallBack("支付失败");
        }
    };
}
