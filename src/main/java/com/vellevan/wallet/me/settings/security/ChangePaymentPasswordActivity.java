/*
 * Checks the old and new payment passwords on the device and sends the old and new values to
 * DataStoreModel.changePaymentPassword; the callback field handles the reply. A reply whose code
 * equals ResultCode.SUCCESS shows a message and closes the screen. Other codes and parse failures
 * go to Util's error helpers. The loading panel is visible only while a request is out.
 */
package com.vellevan.wallet.me.settings.security;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.utils.MatcherUtil;
import com.vellevan.wallet.utils.Util;
import com.vellevan.wallet.network.ResultCode;
import com.garvevex.lib.network.restapi.RestCallback;
import com.garvevex.lib.util.ToastUtils;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the six-digit payment password with the old one, a new one and its confirmation.
 */
public class ChangePaymentPasswordActivity extends BaseActivity {
    private String TAG = "ChangePaymentPassword";
    private final ChangePaymentPasswordActivity self = this;
    private DataStoreModel dataStoreModel;
    private EditText etOldPassword;
    private EditText etNewPassword;
    private EditText etConfirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_payment_password);
        dataStoreModel = DataStoreModel.getInstance(this);
        etOldPassword = findViewById(R.id.old_password);
        etNewPassword = findViewById(R.id.new_password);
        etConfirmPassword = findViewById(R.id.confirm_password);
    }

    public void onConfirmButtonClicked(View view) {
        // Values are read as typed; nothing is trimmed before the checks.
        String oldPwd = etOldPassword.getText().toString();
        String newPwd = etNewPassword.getText().toString();
        String confirm = etConfirmPassword.getText().toString();
        // Checked in order; only the first failure is shown. The confirmation is not sent.
        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtils.showToast(self, "请输入原支付密码");
        } else if (!MatcherUtil.isSixNumber(oldPwd) || !MatcherUtil.isSixNumber(newPwd)) {
            ToastUtils.showToast(self, "密码只能是6位数字");
        } else if (!newPwd.equals(confirm)) {
            ToastUtils.showToast(self, "两次密码输入不一致！");
        } else {
            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
            dataStoreModel.changePaymentPassword(oldPwd, newPwd, callback);
        }
    }

    /**
     * Created with the activity, this one callback handles every request sent by the confirm
     * button.
     */
    private RestCallback callback = new RestCallback() {
        @Override
        public void success(Object obj, String requestName, List<Cookie> cookieJar) throws JSONException {
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            try {
                JSONObject ob = new JSONObject(obj.toString());
                // The reply holds the payment password field, so only its code is logged.
                Log.d(TAG, "callback code " + ob.optInt("code"));
                // getInt throws JSONException when code is missing, caught below, whereas optInt
                // in the log line gives 0 instead.
                if (ob.getInt("code") == ResultCode.SUCCESS) {
                    ToastUtils.showToast(self, "更新成功");
                    finish();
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
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            ToastUtils.showToast(self, message);
        }
    };

    public void onButtonLeftClicked(View view) {
        super.onBackPressed();
    }
}
