/*
 * Lets the user withdraw CNY to a bank card. onCreate registers with EventBus, reads the withdraw
 * currency from DataStoreModel and requests balances. balancesCallback stores them, and
 * updateBalancesDisplay shows the available CNY amount, which also caps the withdrawal. A BankCard
 * posted on the bus fills the card panel. Confirm validates the input, then either sends the user
 * to set a payment password or shows PayDetailFragment. paySuccess passes the message it receives
 * to dataStoreModel.withdraw, and withdrawCallback reports the result back to the fragment.
 * progressBarOn stays true from that request until its callback, and it blocks touches, card
 * selection and validation.
 */
package com.vellevan.wallet.me.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.model.Balance;
import com.vellevan.wallet.model.BankCard;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.network.ResultCode;
import com.vellevan.wallet.pay.PayDetailFragment;
import com.vellevan.wallet.pay.PaymentCallback;
import com.vellevan.wallet.utils.Util;
import com.garvevex.lib.network.restapi.RestCallback;
import com.garvevex.lib.util.ToastUtils;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawActivity extends BaseActivity implements PaymentCallback {
    private String TAG = "WithdrawActivity";
    private DataStoreModel dataStoreModel;
    private WithdrawActivity self = this;
    /**
     * Set in paySuccess and cleared by both withdrawCallback paths. balancesCallback never touches
     * it.
     */
    private boolean progressBarOn = false;
    private BankCard selectedBankCard;
    private EditText etAmount;
    private ImageView ivBankIcon;
    private TextView tvBankName;
    private TextView tvCardNumber;
    private TextView tvRealName;
    private String currency;
    private String amount;
    private String issuer;
    private PayDetailFragment mPayDetailFragment;
    private RelativeLayout rlSelectBankCard;
    private RelativeLayout rlSelectedBankCard;
    private TextView mTv_withdraw_money;
    /**
     * Stays "0.00" until balances arrive. Until then no amount can pass validation, because
     * nothing can be above 2 and also at most 0.
     */
    private String mBalanceCnyAvailable = "0.00";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        dataStoreModel = DataStoreModel.getInstance(this);
        EventBus.getDefault().register(this);
        init();
        // Runs after init so that mTv_withdraw_money exists when the callback updates it.
        getBalances();
    }


    private void init() {
        mTv_withdraw_money = findViewById(R.id.tv_withdraw_money);
        mTv_withdraw_money.setText(mBalanceCnyAvailable);
        etAmount     = findViewById(R.id.amount);
        ivBankIcon   = findViewById(R.id.bank_logo);
        tvBankName   = findViewById(R.id.bank_name);
        tvCardNumber = findViewById(R.id.card_number);
        tvRealName   = findViewById(R.id.my_name);
        currency = dataStoreModel.getWithdrawCurrency();
        issuer = dataStoreModel.getWithdrawIssuer();

        rlSelectBankCard = findViewById(R.id.select_bank_card);
        rlSelectedBankCard = findViewById(R.id.seleced_bank_card);

        // The empty "select a card" prompt shows until a BankCard event arrives.
        rlSelectedBankCard.setVisibility(View.GONE);
        rlSelectBankCard.setVisibility(View.VISIBLE);

    }
    /**
     * Runs asynchronously, and balancesCallback applies the result later.
     */
    private void getBalances() {
        dataStoreModel.getBalances(balancesCallback);
    }
    private void updateBalancesDisplay() {
        // Scans every balance. If several CNY entries exist, the last one wins. If none exists,
        // the previous value stays. This screen rounds to two decimals, not six.
        ArrayList<Balance> balances = dataStoreModel.getBalances();
        for (int i = 0; i < balances.size(); i++) {
            Balance balance = balances.get(i);
            if (balance.getCurrency().equals("CNY")) {
                double total = Double.parseDouble(balance.getValue());
                double freeze = Double.parseDouble(balance.getFreezed());
                mBalanceCnyAvailable = (Util.setNumberOfDecimals(String.valueOf(total - freeze), 2));
            }
        }
        mTv_withdraw_money.setText(mBalanceCnyAvailable);
    }
    /**
     * Reports to mPayDetailFragment, which onConfirmButtonClicked sets before any payment can
     * start.
     */
    private RestCallback withdrawCallback = new RestCallback() {
        @Override
        public void success(Object obj, String requestName, List<Cookie> cookieJar) throws JSONException {
            progressBarOn = false;

            try {
                JSONObject ob = new JSONObject(obj.toString());
                String mesg = ob.getString("msg");
                Logger.d(ob);

                int code = ob.getInt("code");
                // Code 0 opens the success screen first and then tells the fragment. Any other
                // code passes the server's msg to the fragment's failure path.
                if (code == 0) {
                    switchToWithdrawSuccess();
                    mPayDetailFragment.successCallBack(mesg);
                } else {
                    mPayDetailFragment.failureCallBack(mesg);
                }
            } catch (JSONException e) {
                // Malformed JSON, or a response without msg or code, gets a fixed failure message
                // instead of the server text.
                mPayDetailFragment.failureCallBack("支付失败");
            }
        }

        @Override
        public void error(String message) {
            progressBarOn = false;
            mPayDetailFragment.failureCallBack("支付失败");
        }
    };


    JSONArray jsonBankCardTemplates = null;

    private RestCallback balancesCallback = new RestCallback() {
        @Override
        public void success(Object obj, String requestName, List<Cookie> cookieJar) throws JSONException {
            try {
                JSONObject ob = new JSONObject(obj.toString());
                Logger.d(ob);
                int code = ob.getInt("code");
                // Balances are stored before the display refresh, because updateBalancesDisplay
                // reads them back from dataStoreModel.
                if (code == ResultCode.SUCCESS) {
                    JSONObject data = ob.getJSONObject("data");
                    dataStoreModel.setBalances(data);
                    self.updateBalancesDisplay();
                } else {
                    Util.showRespondError(ob, self);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Util.showExceptionError(e, self);
            }
        }

        @Override
        public void error(String message) {
            Log.d(TAG, message);
            ToastUtils.showToast(self, message);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so the bus drops its reference to this activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onBankCardMessageEvent(BankCard bankcard) {
        // The card is stored for verifiedThisString and paySuccess, which read its type as the
        // bank name and its account as the card number.
        selectedBankCard = bankcard;
        Logger.d(bankcard.getType());

        if (bankcard != null) {
            rlSelectedBankCard.setVisibility(View.VISIBLE);
            rlSelectBankCard.setVisibility(View.GONE);
            final int iconId = bankcard.getBankIconResId();
            // -1 means no icon, in which case the previous drawable stays.
            if(iconId != -1){
                ivBankIcon.setImageDrawable(getResources().getDrawable(iconId));
            }
            tvBankName.setText(bankcard.getType());
            tvCardNumber.setText(bankcard.getAddress());
            tvRealName.setText(bankcard.getAccount());
        } else {
            rlSelectedBankCard.setVisibility(View.GONE);
            rlSelectBankCard.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While a withdrawal is in flight, touches that reach the activity are consumed and
        // ignored.
        if(progressBarOn){
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * True only when a card is chosen, no request is in flight, bank name, account and amount are
     * non-empty, and 2 < amount <= available. With 69.50 available, 2 and 69.51 are rejected and
     * 2.01 is accepted. While busy it returns false without a toast. Non-numeric text such as "."
     * counts as 0 and is rejected as too small.
     */
    private boolean verifiedThisString(){
        boolean flag = false;

        if(selectedBankCard == null){
            ToastUtils.showToast(self, "请选择银行");
        }else{

            amount = etAmount.getText().toString();
            String bankName = selectedBankCard.getType();
            String cardNumber = selectedBankCard.getAccount();

            if(!progressBarOn){
                if(TextUtils.isEmpty(bankName)){
                    ToastUtils.showToast(self, "请选择银行");
                }else if(TextUtils.isEmpty(cardNumber)){
                    ToastUtils.showToast(self, "请选择银行");
                }else if(TextUtils.isEmpty(amount)){
                    ToastUtils.showToast(self, "请输入金额");
                }else{
                    double amot = 0;
                    try {
                        amot = Double.parseDouble(amount);
                    } catch (NumberFormatException e) {
                        // Partial text such as a lone "." stays 0, below the minimum.
                    }
                    double userBalance = Double.parseDouble(mBalanceCnyAvailable);

                    if (amot <= 2) {
                        ToastUtils.showToast(self, "提现金额应大于2元，请重新输入");
                    } else if(amot > userBalance){
                        ToastUtils.showToast(self, "您的账户余额不足，请重新输入");
                    } else {
                        flag = true;
                    }
                }
            }
        }
        return flag;
    }
    /**
     * Each confirmed attempt creates a new fragment. The field then points to it, so
     * withdrawCallback reports to the latest dialog.
     */
    public void onConfirmButtonClicked(View view){

        if(verifiedThisString()){
            if(!dataStoreModel.isPaymentPasswordSet()){
                Util.switchToAddPaymentPassword(this);
            }else{
                mPayDetailFragment = PayDetailFragment.newInstance();
                mPayDetailFragment.show(getSupportFragmentManager(), "payDetailFragment");
            }
        }
    }

    public void onSelectBankCardClicked(View view) {
        // The card picker cannot be opened while a withdrawal is in flight.
        if(!progressBarOn){
            Util.switchToMyBankCards(this);
        }
    }
    public void onButtonLeftClicked(View view) {
        super.onBackPressed();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // The focus is captured before dispatch, so the check below applies only when an EditText
        // already had focus as the touch began.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);
        if (v instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // This maps screen coordinates into the focused view's parent space. For example, with
            // the view at screen x 100 and left 40, a raw x of 90 gives 30, which is below 40 and
            // so outside the view, and ACTION_UP then hides the keyboard.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            if (event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }

    /**
     * Fills in the two-decimal available balance, which passes validation whenever it is above 2.
     */
    public void onAllWithdrawMoneyClick(View view) {
        etAmount.setText(mBalanceCnyAvailable);
    }


    @Override
    public void paySuccess(String message) {

        // The amount is read again from the field, not reused from validation.
        amount = etAmount.getText().toString();
        String bankName = selectedBankCard.getType();
        String cardNumber = selectedBankCard.getAccount();

        String remark = "";
        // Set before the request, so touches and new validations are blocked until
        // withdrawCallback clears it.
        progressBarOn = true;
        dataStoreModel.withdraw(currency, amount, bankName, cardNumber, remark, message, withdrawCallback);
    }

    /**
     * Reuses this activity's intent, so its extras carry over with only the target class changed.
     * Transition animations are turned off, and this activity stays on the back stack.
     */
    private void switchToWithdrawSuccess() {
        Intent intent = getIntent();
        intent.setClass(self, WithdrawSuccessActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

    }

}
