/*
 * Takes a top-up amount, starts a WeChat Pay deposit, and reports its outcome when the user
 * returns. Confirm, by button or Enter, checks READ_PHONE_STATE and then WRITE_EXTERNAL_STORAGE,
 * asking for each one that is missing. The grant callbacks resume the chain at the next step, and
 * wechatPay runs once both permissions are held and the amount is not empty. depositCallback hands
 * the returned payment parameters to DataStoreModel and switches to WeChat. checkPaymentResult
 * later reads the paying and succeeded flags from the same DataStoreModel and shows one message.
 */
package com.vellevan.wallet.me.wallet;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.utils.Util;
import com.garvevex.lib.network.restapi.RestCallback;
import com.garvevex.lib.util.ToastUtils;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class DepositActivity extends BaseActivity {
    private String TAG = DepositActivity.class.getSimpleName();
    /**
     * Request codes that tell the two permission results apart in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_PHONE_STATE = 0x01;
    public static final int MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE = 0x02;

    private DataStoreModel dataStoreModel;

    private EditText etAmount;
    /**
     * Set from the field just before paying and again in verifiedThisString.
     */
    private String amount;
    private String currency;
    private String issuer;
    private DepositActivity self = this;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including coming back from WeChat.
        checkPaymentResult();
    }

    private void checkPaymentResult() {
        // The paying flag is cleared before the message is shown, so each payment is reported
        // once. On first creation onCreate and then onResume both call this, and the second call
        // finds the flag already false.
        if(dataStoreModel.isWechatPaying()) {
            dataStoreModel.setWechatPaying(false);
            Resources res = getResources();
            if (dataStoreModel.isWechatPaySucceeded()) {
                Util.showMsg("", res.getString(R.string.msg_wechat_pay_succeeded), this);
            } else {
                // The failure message is followed by a blank line and the error text stored in
                // DataStoreModel.
                String displayMsg = res.getString(R.string.msg_wechat_pay_failed) + "\n\n" + dataStoreModel.getWechatPayErrorMsg();
                Util.showMsg("", displayMsg, this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit);

        dataStoreModel = DataStoreModel.getInstance(this);
        init();

        checkPaymentResult();
    }

    private void init() {
        etAmount = (EditText) findViewById(R.id.amount);
        // The currency sent with every payment request is read once here from DataStoreModel.
        currency = dataStoreModel.getDepositCurrency();
        issuer = dataStoreModel.getDepositIssuer();
        etAmount.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;
                // Enter in the amount field acts like the confirm button, once on key-down, and
                // the key is consumed.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        onConfirmButtonClicked(v);
                    }
                    ret = true;
                }
                return ret;
            }
        });
    }

    public void onConfirmButtonClicked(View view) {
        // let's check phone state permission first
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "no phone state permission");
            // shouldShowRequestPermissionRationale is true after an earlier denial without
            // never-ask-again. In that case an explanation dialog comes first and its positive
            // button makes the request; dismissing the cancelable dialog ends the flow with
            // nothing requested.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.READ_PHONE_STATE)) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setCancelable(true);
                alertBuilder.setTitle("Permission necessary");
                alertBuilder.setMessage("Read phone state permission is necessary");
                alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(self, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_PHONE_STATE);
                    }
                });
                AlertDialog alert = alertBuilder.create();
                alert.show();
            } else {
                // No rationale is needed, so the request is made at once; the answer arrives in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_PHONE_STATE);
            }
        } else {
            // check external storage permission
            checkExternalStoragePermission();
        }
    }

    /**
     * Second step of the chain, reached only with phone-state permission held. It follows the same
     * rationale-or-request pattern, and with the permission held it reads the amount and pays.
     */
    private void checkExternalStoragePermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "no write external storage permission");
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setCancelable(true);
                alertBuilder.setTitle("Permission necessary");
                alertBuilder.setMessage("Write external storage permission is necessary");
                alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(self, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE);
                    }
                });
                AlertDialog alert = alertBuilder.create();
                alert.show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE);
            }
        } else {
            amount = etAmount.getText().toString();
            wechatPay();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_PHONE_STATE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Phone state granted: continue to the storage step, which may prompt again.
                    checkExternalStoragePermission();
                } else {
                    Util.showMsg("", getResources().getString(R.string.need_phone_state_for_wechat_pay), this);
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Storage granted, the last step: read the field and pay.
                    amount = etAmount.getText().toString();
                    wechatPay();
                } else {
                    Util.showMsg("", getResources().getString(R.string.need_phone_state_for_wechat_pay), this);
                }
                return;
            }
        }
    }

    /**
     * Only checks that the field is not empty, showing a toast and returning false if it is; it
     * also copies the text into amount.
     */
    private boolean verifiedThisString()
    {
        boolean ret = true;

        String num = etAmount.getText().toString();
        amount = num;
        if (TextUtils.isEmpty(num)) {
            ToastUtils.showToast(self, "请输入充值金额");
            ret = false;
        }

        return ret;
    }

    public void onButtonLeftClicked(View view) {
        super.onBackPressed();
    }

    /**
     * Opens the bank-transfer top-up screen without a transition animation.
     */
    public void onBankTopupClicked(View view) {
        Intent intent = new Intent(self, BankTopupActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    private void wechatPay() {
        if (verifiedThisString()) {
            // The request is sent only after verification passes, and the result comes back in
            // depositCallback.
            dataStoreModel.wechatPay(currency,"2",amount,depositCallback);
        }
    }

    private RestCallback depositCallback = new RestCallback() {
        @Override
        public void success(Object obj, String requestName, List<Cookie> cookieJar) throws JSONException {
            try {
                JSONObject ob = new JSONObject(obj.toString());
                Log.d(TAG, obj.toString());
                // A missing or non-boolean "success" makes getBoolean throw JSONException, which
                // the catch below handles like any other parse failure.
                boolean success = ob.getBoolean("success");
                if (success) {
                    JSONObject data = ob.getJSONObject("data");
                    // Stores the returned data object in DataStoreModel, then switches to WeChat
                    // Pay through Util.
                    dataStoreModel.setWechatPayParams(data);
                    Util.switchToWechatPay(self);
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
            // Request failures are only logged; nothing is shown to the user.
            Log.d(TAG, message);
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Focus is captured before dispatch because the touch may move it; the keyboard logic runs
        // only if an EditText had focus before and some view still has it.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);
        if ( v instanceof EditText && getCurrentFocus() != null)
        {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Maps the raw screen touch into the focused view's parent coordinates: raw x plus the
            // view's left minus its screen x. Example: for a view at screen x 100 with left 20, a
            // touch at raw x 90 gives x = 10, which is left of 20, so the touch counts as outside.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];
            // hide the soft keyboard when a touch ends outside the focused field
            if ((ev.getAction() == MotionEvent.ACTION_UP)
                    && ((x < w.getLeft()) || (x >= w.getRight())
                    || (y < w.getTop()) || (y > w.getBottom())) )
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                        .getWindowToken(), 0);
            }
        }
        // Returns super's result, so the touch is still delivered normally whether or not the
        // keyboard is hidden.
        return ret;
    }
}
