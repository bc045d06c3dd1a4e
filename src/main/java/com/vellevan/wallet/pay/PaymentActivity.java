/*
 * Runs a payment screen: the user picks a receiver, enters an amount and a memo, chooses a
 * currency, and submits. The receiver is either a picked contact (a sticky Contact event) or a
 * wallet address that is typed, set by a QRcode event, or read back from DataStoreModel after the
 * QR scanner returns. mContact, isInputQrcode and mPublicKey decide what the form shows and which
 * address receiverAddress returns; currency and issuer come from onCurrencyClicked. Submit
 * validates the form, then shows PayDetailFragment. The paySuccess method from PaymentCallback
 * creates the payment, and createPaymentCallback reports the result to that fragment and resets
 * the form.
 */
package com.vellevan.wallet.pay;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.model.Balance;
import com.vellevan.wallet.model.Contact;
import com.vellevan.wallet.model.QRcode;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.network.ResultCode;
import com.vellevan.wallet.utils.Util;
import com.garvevex.lib.network.restapi.RestCallback;
import com.garvevex.lib.util.ToastUtils;
import com.orhanobut.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

/**
 * 付款
 */

public class PaymentActivity extends BaseActivity implements PaymentCallback{
    public static final String PAYMENT_ACTIVITY_KEY = "payment_pay";
    private final String TAG = PaymentActivity.class.getSimpleName();
    /**
     * Lets the anonymous callbacks and listeners pass the activity as a Context without writing
     * PaymentActivity.this.
     */
    private PaymentActivity self = this;
    private EditText etAmount;
    private TextView tvCurrency;
    private TextView tvBalance;
    private DataStoreModel dataStoreModel;
    private Button btSubmit;
    private EditText mMemo;
    private PayDetailFragment mPayDetailFragment;//输入密码弹窗
    private Contact mContact;
    /**
     * Currency code shown in tvCurrency, used by paySuccess and by every balance display; it is
     * reread from tvCurrency in updateBalancesDisplay and onCurrencyClicked so it stays in step
     * with the label.
     */
    private String currency;
    private String paymentPassword;
    /**
     * True while the receiver is a wallet address in mInput_scan_wallet, false while it is a
     * picked contact; onQrcodeEvent and onButtonWalletClicked set it, onEvent and
     * onButtonReceiverClicked clear it, and receiverAddress reads it.
     */
    private boolean isInputQrcode = false;
    private boolean hasReceiver = false;
    private String receiverId;
    /**
     * Raw scan result read from DataStoreModel in onResume; loadReceiver sends an encoded copy but
     * keeps this one as scanned, and searchContactCallback passes it on unchanged.
     */
    private String receiverPublicKey;
    private EditText mInput_scan_wallet;
    /**
     * Issuer that goes with the selected currency, set together with it in onCurrencyClicked and
     * passed to createPayment; it is empty for the first currency, which is also the starting one.
     */
    private String issuer = "";
    private LinearLayout mLl_receive;
    private LinearLayout mLl_reciver;
    private TextView mTv_currency_symbol;
    /**
     * Set just before the scanner is launched, so the next onResume reads the scan result instead
     * of redrawing the receiver; onResume clears it, so the result is read once.
     */
    private boolean qrScannerCalled = false;
    /**
     * updateReceiverDisplay copies it into the address field when it is non-empty; it is cleared
     * before a scan and after a successful payment.
     */
    private String mPublicKey = "";// 二维码扫描时 公钥

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        setTitle(com.vellevan.wallet.R.string.payment);
        //隐藏左侧按钮
        mViewHelper.gone(new int[]{com.vellevan.wallet.R.id.left_button});

        //注册订阅者
        EventBus.getDefault().register(this);

        // The register call above delivers any pending sticky Contact or QRcode event, and those
        // handlers only set fields; the views found from here on are then filled by
        // updateReceiverDisplay from that state.
        mLl_receive = findViewById(R.id.ll_receive);
        mLl_reciver = findViewById(R.id.ll_reciver);

        mInput_scan_wallet = findViewById(R.id.input_scan_wallet);
        tvCurrency = findViewById(R.id.currency);
        tvBalance = findViewById(R.id.balance);
        mTv_currency_symbol = findViewById(R.id.tv_currency_symbol);
        dataStoreModel = DataStoreModel.getInstance(this);

        paymentPassword = dataStoreModel.getSecret();
        // currency starts from the same string resource that onCurrencyClicked compares against,
        // so the first tap on the currency finds a match.
        tvCurrency.setText(com.vellevan.wallet.R.string.swt);
        currency = tvCurrency.getText().toString();
        etAmount = findViewById(R.id.amount);
        btSubmit = findViewById(R.id.buttonSubmit);
        mMemo = findViewById(R.id.memo);
        // updateReceiverDisplay must run after every view it touches has been found. getBalances
        // only starts a request; balancesCallback fills tvBalance later.
        updateReceiverDisplay();
        getBalances();
        initListeners();
    }

    @Override
    protected void initViews() {
        super.initViews();
        mViewHelper.setImage(R.id.paymentActivity, R.drawable.pay_icon_activated);
        mViewHelper.setTextColor(R.id.pay_text, R.color.blue_v2);
    }

    /**
     * Maximum number of digits kept after the decimal point in the amount field.
     */
    private static final int DECIMAL_DIGITS = 6;
    private void initListeners() {
        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cuts the amount to six fraction digits. For "1.1234567" the dot is at index 1
                // and 9 - 1 - 1 = 7 > 6, so the text becomes subSequence(0, 8) = "1.123456" and
                // the cursor moves to the end. Each setText here calls onTextChanged again with
                // the new text, and that nested call runs the remaining checks.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > DECIMAL_DIGITS) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + DECIMAL_DIGITS + 1);
                        etAmount.setText(s);
                        etAmount.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0.", which still passes the leading-zero check below because
                // its second character is the dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    etAmount.setText(s);
                    etAmount.setSelection(etAmount.getText().length());
                }

                // A leading zero may only be followed by a dot. For example, "05" or "00.5" is cut
                // back to "0". The return skips updateSubmitButton for this pass, and the nested
                // call from setText reaches it instead.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        etAmount.setText(s.subSequence(0, 1));
                        etAmount.setSelection(1);
                        return;
                    }
                }
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Enables submit regardless of the input; the amount and address are checked only on click, by
     * verifiedThisString.
     */
    private void updateSubmitButton() {
        btSubmit.setEnabled(true);
    }

    private void getBalances() {
        // Asynchronous; the stored balances and tvBalance are updated in balancesCallback.
        dataStoreModel.getBalances(balancesCallback);
    }

    /**
     * Amount text captured by verifiedThisString at submit time; paySuccess reads the field again
     * instead of using this.
     */
    private String mAmount;

    public void onAddReceiverClicked(View view) {
        // Only opens the contacts screen; mContact itself changes only in onEvent, and
        // onReceiverClicked clears it.
        Util.switchToContacts(this, "1");
    }

    public void onReceiverClicked(View view) {
        // Dropping the contact makes updateReceiverDisplay show the add-receiver row again.
        mContact = null;
        updateReceiverDisplay();
    }

    public void onAvatarClicked(View view) {
        switchToContactDetail(mContact);
    }

    private void switchToContactDetail(Contact contact) {
        // Reuses this activity's own launching Intent, so its existing extras travel along;
        // putExtra also leaves the "contact" extra on that Intent.
        Intent intent = getIntent();
        intent.setClass(self, ContactDetailActivity.class);
        intent.putExtra("contact", contact);
        startActivity(intent);
        //取消切入切出动画
        overridePendingTransition(0, 0);
    }

    @OnClick(R.id.me_bar)
    public void onMyAccountClicked(View view) {
        // Finishes after switching, so this screen is not kept underneath;
        // PaymentActivity_ViewBinding wires this to R.id.me_bar.
        Util.switchToMyAccount(this);
        finish();

    }

    @OnClick(R.id.buy_bar)
    public void onBuyClicked(View view) {
        Util.switchToBuy(this);
        finish();

    }

    private void updateReceiverDisplay() {


        LinearLayout addReceiver = findViewById(R.id.add_receiver);
        TableLayout displayReceiver = findViewById(R.id.display_receiver);

        // The contact card and the add-receiver row are exclusive: one is VISIBLE and the other
        // GONE.
        if (mContact != null) {
            Logger.d("111111111111111");
            Log.d(TAG, "current contact is set " + mContact.getPublickey());

            addReceiver.setVisibility(View.GONE);
            displayReceiver.setVisibility(View.VISIBLE);


            TextView tvUsername = findViewById(R.id.username);
            TextView tvName = findViewById(R.id.name);
            SimpleDraweeView ivAvatar = findViewById(R.id.avatar);
            ImageView me_verified = findViewById(R.id.me_verified);
            ImageView me_not_verified_grey = findViewById(R.id.me_not_verified_grey);

            if (mContact == null) {
                return;
            }
            boolean isVerified = mContact.isVerified();
            // Exactly one of the two badges is shown, chosen by the contact's verified flag.
            if (isVerified) {
                me_verified.setVisibility(View.VISIBLE);
                me_not_verified_grey.setVisibility(View.GONE);
            } else {
                me_verified.setVisibility(View.GONE);
                me_not_verified_grey.setVisibility(View.VISIBLE);
            }

            String phone = mContact.getPhone();
            String email = mContact.getEmail();

            // Phone is preferred as the username; email is shown only when the phone is null or
            // empty.
            if (TextUtils.isEmpty(phone)) {
                tvUsername.setText(email);
            } else {
                tvUsername.setText(phone);
            }
            tvName.setText(mContact.getDisplayName());
            Uri uri = Uri.parse(mContact.getAvatar());
            ivAvatar.setImageURI(uri);
        } else {
            Logger.d("2222222222222222");
            Log.d(TAG, "current contact is not set");
            addReceiver.setVisibility(View.VISIBLE);
            displayReceiver.setVisibility(View.GONE);

        }
        // The scanned key is written only when non-empty, so a typed address is kept when no
        // QRcode event arrived.
        if(!TextUtils.isEmpty(mPublicKey)){
            mInput_scan_wallet.setText(mPublicKey);
        }
        // Either branch leaves mLl_receive visible. onButtonWalletClicked also keeps isInputQrcode
        // true, while reciverDisplayView also hides mLl_reciver.
        if (isInputQrcode) {
            onButtonWalletClicked(null);
        } else {
            reciverDisplayView();

        }

    }

    /**
     * Returns true only if the account is verified, a receiver address is present, and the amount
     * parses to a number above zero. Checks run in that order and stop at the first failure with a
     * dialog or toast. For example, "0." (made from a lone ".") parses to 0.0 and is rejected.
     */
    private boolean verifiedThisString() {

        mAmount = etAmount.getText().toString();

        //检查是否已经通过实名认证
        boolean verified = dataStoreModel.isVerified();
        if (!verified) {
            gotoRealNameActivity();
        } else {
            //如果通过了实名认证，检查对方地址和金额
            String scanQrcode = receiverAddress();
            if (TextUtils.isEmpty(scanQrcode)) {
                ToastUtils.showToast(self, "\u8bf7\u8f93\u5165\u6216\u626b\u7801\u6dfb\u52a0\u5bf9\u65b9\u5730\u5740");
            } else if (TextUtils.isEmpty(mAmount)) {
                ToastUtils.showToast(self, "\u8bf7\u8f93\u5165\u4ed8\u6b3e\u91d1\u989d");
            } else if (Double.parseDouble(mAmount) <= 0) {
                ToastUtils.showToast(self, "\u8f6c\u8d26\u91d1\u989d\u4e0d\u80fd\u4e3a0");
            } else {
                return true;
            }
        }
        return false;
    }

    private void gotoRealNameActivity() {
        // Cancel only closes the dialog; the positive button opens real-name verification through
        // Util.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("\u8d26\u6237\u672a\u6fc0\u6d3b")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton("\u53d6\u6d88", null);
        builder.setMessage("\u8bf7\u5148\u5b9e\u540d\u8ba4\u8bc1\uff0c\u6fc0\u6d3b\u8d26\u6237");
        builder.setPositiveButton("\u5b9e\u540d\u8ba4\u8bc1", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Util.switchToRealNameVerify(self);

            }

        });
        builder.show();
    }

    public void onSubmitButtonClicked(View view) {
        // A user without a payment password is sent to set one instead of paying. Otherwise a
        // fresh PayDetailFragment is shown on each click, and it is kept in mPayDetailFragment
        // because createPaymentCallback reports the outcome to it.
        if(verifiedThisString()){
           /*
                 如果没有设置过支付密码，转到增加支付密码
                */
            if (!dataStoreModel.isPaymentPasswordSet()) {
                Util.switchToAddPaymentPassword(this);
            } else {
                mPayDetailFragment = PayDetailFragment.newInstance();
                mPayDetailFragment.show(getSupportFragmentManager(),"payDetailFragment");
            }
        }
    }


    public void onForgetPaymentPasswordClicked(View view) {
        Util.switchToForgetPaymentPassword(this);
    }

    public void onButtonRightClicked(View view){
        // Without camera permission, the request is made directly or after an explanation dialog,
        // and onRequestPermissionsResult launches the scanner if it is granted. With permission,
        // the scanner starts here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            Log.d(TAG, "no camera permission");

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                // Show an explanation to the user, then request the permission again.
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setCancelable(true);
                alertBuilder.setTitle("Permission necessary");
                alertBuilder.setMessage("External storage permission is necessary");
                alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(self, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);

                    }
                });
                AlertDialog alert = alertBuilder.create();
                alert.show();

            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
            }
        } else {
            // Permission has already been granted
            onButtonWalletClicked(null);
            // Flags and stored results are reset before launch, so onResume cannot act on a stale
            // scan. loadReceiver runs there only if isQrManualBack reads false by then.
            qrScannerCalled = true;
            dataStoreModel.setQrManualBack(true);
            dataStoreModel.setQrResult("");
            mPublicKey = "";
            receiverPublicKey = "";
            Util.switchToQrScan(this);

        }

    }


    /**
     * Request code that onRequestPermissionsResult matches to the camera request.
     */
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // A denial does nothing, and so does a cancelled request, whose grantResults is empty.
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, open the scanner
                    onButtonWalletClicked(null);
                    // Unlike the already-granted path, manual back is stored as false here, and
                    // mPublicKey and receiverPublicKey are not cleared.
                    qrScannerCalled = true;
                    dataStoreModel.setQrManualBack(false);
                    dataStoreModel.setQrResult("");
                    Util.switchToQrScan(this);

                }
                return;
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The first resume after the scanner only consumes its result. Any other resume, including
        // the one right after onCreate, clears the manual-back flag, redraws the receiver and
        // enables submit.
        if (qrScannerCalled) {
            Log.d(TAG, "qr called");
            qrScannerCalled = false;
            //扫码获取到的公钥
            receiverPublicKey = dataStoreModel.getQrResult();
            // 不是手动返回且扫码结果非空时才查询收款方
            if (!dataStoreModel.isQrManualBack() && (receiverPublicKey != null && !receiverPublicKey.equals(""))) {
                loadReceiver();
            }

        } else {
            dataStoreModel.setQrManualBack(false);
            updateReceiverDisplay();
            updateSubmitButton();
        }
    }

    private void loadReceiver() {
        try {
            Log.d(TAG, "loadReceiver "+receiverPublicKey);
            // 以j开头且不含/的视为钱包地址，查询对应联系人
            if (receiverPublicKey.startsWith("j") && !receiverPublicKey
                    .contains("/")){
                // Only the request gets the URL-encoded key; receiverPublicKey stays as scanned
                // for searchContactCallback to pass on. UTF-8 is a charset every Java platform
                // supports.
                dataStoreModel.searchContact(URLEncoder.encode(receiverPublicKey, "utf-8"), searchContactCallback);
            }else{
                Util.switchToScanResut(self, receiverPublicKey);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private RestCallback balancesCallback = new RestCallback() {

        @Override
        public void error(final String exception) {
            Log.d(TAG, exception);
            ToastUtils.showToast(self, exception);
        }

        @Override
        public void success(Object o, String s, List<Cookie> list) throws JSONException {
            try{
                JSONObject ob = new JSONObject(o.toString());
                Log.d(TAG, "balancesCallback " + o.toString());
                boolean success = ob.getBoolean("success");
                if (success){
                    JSONObject data = ob.getJSONObject("data");

                    //更新数据
                    dataStoreModel.setBalances(data);
                    //更新界面
                    self.updateBalancesDisplay();
                } else{
                    //显示错误
                    Util.showRespondError(ob, self);
                }
            }catch(JSONException e) {
                e.printStackTrace();
                Util.showExceptionError(e, self);
            }
        }
    };


    /**
     * Rereads the currency from tvCurrency so the balance matches the label. The text is the
     * balance string resource, the value passed through Util.setNumberOfDecimals with 2, and the
     * currency, joined by spaces.
     */
    private void updateBalancesDisplay(){
        //更新界面
        currency = tvCurrency.getText().toString();
        String balanceValue = Util.setNumberOfDecimals(
                dataStoreModel.getBalanceValue(
                        currency), 2);
        Resources res = getResources();
        String strBalance = res.getString(R.string.balance) + " " + balanceValue + " " + currency;
        tvBalance.setText(strBalance);
    }

    /**
     * Moves to the next currency in the list and wraps around: index 0 goes to (0 + 1) % 2 = 1 and
     * index 1 goes to (1 + 1) % 2 = 0. The balance text is then redrawn for the new currency. If
     * the label matches no entry, nothing changes.
     */
    public void onCurrencyClicked(View view) {
        currency = tvCurrency.getText().toString();
        Resources res = getResources();

        // 可切换的币种及对应的发行方
        String[] currencies = {res.getString(R.string.swt), res.getString(R.string.cny)};
        // Issuer for each currency at the same index; the first currency has an empty issuer.
        String[] issuers = {"", "jGa9J9TkqtBcUoHe2zqhVFFbgUVED6o9or"};

        // The symbol's visibility is decided from the currency before the switch, by comparing
        // with literal codes rather than the resource strings.
        if (currency.equals("GRT")) {
            mTv_currency_symbol.setVisibility(View.VISIBLE);
        } else if (currency.equals("CNY")) {
            mTv_currency_symbol.setVisibility(View.GONE);
        }

        int i = 0;
        for (; i < currencies.length; i++) {
            if (currency.equals(currencies[i])) {
                i = (i + 1) % (currencies.length);
                currency = currencies[i];
                issuer = issuers[i];
                tvCurrency.setText(currency);
                //更新金额的表示
                String balanceValue = Util.setNumberOfDecimals(
                        dataStoreModel.getBalanceValue(
                                currency), 2);
                String strBalance = res.getString(R.string.balance) + " " + balanceValue + " " + currency;
                tvBalance.setText(strBalance);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so the form state is
        // kept.
        moveTaskToBack(true);
    }

    /**
     * 只要点击文字外面的地方，则隐藏
     * @param ev
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Focus is read both before and after super dispatch. The keyboard is hidden only if an
        // EditText held focus before the touch and some view still has focus after it.
        View v = getCurrentFocus(); // 得到当前页面的焦点,ps:有输入框的页面焦点一般会被输入框占据

        // super runs first so the touch reaches the views normally; its result is returned
        // unchanged.
        boolean ret = super.dispatchTouchEvent(ev);
        if (v instanceof EditText && getCurrentFocus() != null) {

            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);

            // 画一个以当前编辑框为基准的Rect
            Float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            Float y = ev.getRawY() + w.getTop() - scrcoords[1];

            // 如果手指离开屏幕时，触摸点不在上面构建的Rect范围内，则隐藏键盘
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }



    /**
     * Sends the payment to the receiver's address (see receiverAddress), using the currency and
     * issuer last selected.
     */
    @Override
    public void paySuccess(String secret) {
        Log.d(TAG, "paySuccess: ");
        String address = receiverAddress();
        String amount = etAmount.getText().toString();
        // The amount and memo are read from the fields at call time; the secret is forwarded
        // unchanged to createPayment.
        String memo = mMemo.getText().toString();

        //支付交易
        dataStoreModel.createPayment(address, amount, currency, issuer, memo, secret, createPaymentCallback);
    }

    /**
     * The picked contact's address, or the address typed or scanned into the field when the
     * receiver is entered as a wallet address.
     */
    private String receiverAddress() {
        // A picked contact is ignored once isInputQrcode is true, for example after
        // onButtonWalletClicked, even if mContact is still set.
        return mContact != null && !isInputQrcode
                ? mContact.getPublickey() : mInput_scan_wallet.getText().toString();
    }

    /**
     * Handles the lookup started by loadReceiver. A found contact opens its detail screen. Code
     * 4201 sends the unencoded scanned key to the scan-result screen. Code 1014 shows the server
     * error, and any other code a generic toast.
     */
    private RestCallback searchContactCallback = new RestCallback() {

        @Override
        public void error(final String exception) {
            Log.d(TAG, exception);

            ToastUtils.showToast(self, exception);
        }

        @Override
        public void success(Object o, String s, List<Cookie> list) throws JSONException {
            try{
                JSONObject ob = new JSONObject(o.toString());
                Logger.d(ob);
                int code = ob.getInt("code");
                Logger.d(ResultCode.SUCCESS);
                if (code == ResultCode.SUCCESS){
                    JSONObject data = ob.getJSONObject("data");
                    Contact contact = Util.convertJsonToContact(data);

                    // The found contact goes to the detail screen through the Intent and is not
                    // stored in mContact.
                    switchToContactDetail(contact);
                    reciverDisplayView();
                } else if(4201 == code){

                    Logger.d(receiverPublicKey);
                    Util.switchToScanResut(self, receiverPublicKey);

                }else if (1014 == code){
                    //显示错误
                    Util.showRespondError(ob, self);
                }else{
                    ToastUtils.showToast(self, "\u672a\u77e5\u9519\u8bef");
                }
            }catch(JSONException e) {
                e.printStackTrace();
                Util.showExceptionError(e, self);
            }
        }
    };

    /**
     * Reports to mPayDetailFragment. A transport error or unreadable body gives a failure with
     * fixed text, and a non-zero code gives a failure with the server's "msg". Because "msg" is
     * read before "code", a body without it counts as a failure.
     */
    private RestCallback createPaymentCallback = new RestCallback() {

        @Override
        public void error(final String error) {
            mPayDetailFragment.failureCallBack("\u652f\u4ed8\u5931\u8d25");
        }

        @Override
        public void success(Object o, String s, List<Cookie> list) throws JSONException {
            try{
                JSONObject memo = new JSONObject(o.toString());
                String mesg = memo.getString("msg");
                Logger.d(memo);
                int code = memo.getInt("code");
                if(code == 0) {
                    // The new balance is computed locally instead of fetched again, e.g. stored
                    // 100 minus 12.5 is shown as 87.50, and is stored so the next payment starts
                    // from it.
                    String amount = etAmount.getText().toString();
                    double amount1 = Double.parseDouble(amount);
                    // total is read before the loop changes the stored balances, so the label uses
                    // the pre-payment value minus the amount. Every stored Balance with this
                    // currency is reduced.
                    double total = Double.parseDouble(dataStoreModel.getBalanceValue(currency));
                    for (Balance balance : dataStoreModel.getBalances()) {
                        if (balance.getCurrency().equals(currency)) {
                            balance.setValue(String.valueOf(Double.parseDouble(balance.getValue()) - amount1));
                        }
                    }
                    String b = Util.setNumberOfDecimals(String.valueOf(total -amount1),2);
                    Resources res = getResources();
                    String strBalance = res.getString(R.string.balance) + " " + b + " " + currency;
                    tvBalance.setText(strBalance);

                    // Clears the receiver, amount, address, memo and scanned key, then redraws the
                    // receiver area before reporting success, so the next payment starts from an
                    // empty form.
                    mContact = null;
                    etAmount.setText("");
                    mInput_scan_wallet.setText("");
                    mMemo.setText("");
                    mPublicKey="";
                    updateReceiverDisplay();
                    mPayDetailFragment.successCallBack(mesg);
                }else{
                    mPayDetailFragment.failureCallBack(mesg);
                }
            }catch (JSONException e) {
                mPayDetailFragment.failureCallBack("\u652f\u4ed8\u5931\u8d25");
            }
        }
    };

    @Override
    public boolean openEventBus() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //反注册
        EventBus.getDefault().unregister(this);
        this.mContact = null;
    }
    //接收Contact
    @Subscribe(
            threadMode = ThreadMode.MAIN,
            sticky = true//important
    )
    public void onEvent(Contact event) {
        // The sticky copy is removed so a later registration does not deliver it again; the event
        // parameter is unused, and a null return means it was already removed. Clearing
        // isInputQrcode makes receiverAddress use this contact.
        Contact stickyEvent = EventBus.getDefault().removeStickyEvent(Contact.class);
        if (stickyEvent != null) {
            // "Consume" the sticky event
            this.mContact = stickyEvent;
            isInputQrcode = false;
        }
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN,
            sticky = true//important
    )
    public void onQrcodeEvent(QRcode event) {
        // The key is written into the address field by the next updateReceiverDisplay, and setting
        // isInputQrcode makes receiverAddress read that field.
        QRcode stickyEvent = EventBus.getDefault().removeStickyEvent(QRcode.class);
        if (stickyEvent != null) {
            // "Consume" the sticky event
            Logger.d(stickyEvent.getPublicKey());
            this.mPublicKey = stickyEvent.getPublicKey();
            isInputQrcode = true;
        }
    }
    public void onButtonWalletClicked(View view) {
        // Only turns on address mode and shows mLl_receive; nothing is hidden and mContact is
        // kept.
        isInputQrcode = true;
        mLl_receive.setVisibility(View.VISIBLE);
    }
    public void onButtonReceiverClicked(View view) {
        // Turns off address mode before opening the contacts screen, so a contact set by onEvent
        // becomes the receiver.
        isInputQrcode = false;
        Util.switchToContacts(this, "1");
    }
    private void reciverDisplayView(){
        // Shows the address input row and hides mLl_reciver.
        mLl_receive.setVisibility(View.VISIBLE);
        mLl_reciver.setVisibility(View.GONE);
    }
    @Subscriber(tag = "setQrResult")
    public void onQRResult(String result){
        try {
            mViewHelper.setText(R.id.input_scan_wallet,result);
            EditText et = findViewById(R.id.input_scan_wallet);
            et.setSelection(et.getText().length());
        }catch (Exception e){

        }
    }

}
