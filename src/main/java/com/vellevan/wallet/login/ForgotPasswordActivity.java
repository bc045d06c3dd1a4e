/*
 * Collects the username, the key and the new password twice, checks them on the device, and asks
 * DataStoreModel to reset the password. The callback field handles the reply. The loading panel is
 * shown just before the request and hidden in both callback methods. A reply whose code equals
 * ResultCode.SUCCESS shows a message and closes the screen; other codes and unparsable replies go
 * to Util's error helpers.
 */
package com.vellevan.wallet.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.utils.Util;
import com.vellevan.wallet.network.ResultCode;
import com.garvevex.lib.network.restapi.RestCallback;
import com.garvevex.lib.util.ToastUtils;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resets a forgotten login password with the username and the account's private key (secret).
 */
public class ForgotPasswordActivity extends BaseActivity {
    private String TAG = ForgotPasswordActivity.class.getSimpleName();
    /**
     * self lets the anonymous callback pass the activity as a Context without writing
     * ForgotPasswordActivity.this.
     */
    private final ForgotPasswordActivity self = this;
    private DataStoreModel dataStoreModel;
    private EditText etUsername;
    private EditText etPrivateKey;
    private EditText etNewPassword;
    private EditText etConfirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        dataStoreModel = DataStoreModel.getInstance(this);
        etUsername = findViewById(R.id.username);
        etPrivateKey = findViewById(R.id.private_key);
        etNewPassword = findViewById(R.id.new_password);
        etConfirmPassword = findViewById(R.id.confirm_password);
    }

    public void onConfirmButtonClicked(View view) {
        // The username and key are trimmed but the passwords are not, so spaces count toward the
        // length and must match in both fields.
        String username = etUsername.getText().toString().trim();
        String privateKey = etPrivateKey.getText().toString().trim();
        String password = etNewPassword.getText().toString();
        String confirm = etConfirmPassword.getText().toString();
        // Checked in order; only the first failure is shown.
        if (TextUtils.isEmpty(username)) {
            ToastUtils.showToast(self, "请输入用户名");
        } else if (TextUtils.isEmpty(privateKey)) {
            ToastUtils.showToast(self, "请输入私钥");
        } else if (password.length() < 6 || password.length() > 20) {
            ToastUtils.showToast(self, "密码长度应为6-20位");
        } else if (!password.equals(confirm)) {
            ToastUtils.showToast(self, "两次密码输入不一致！");
        } else {
            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
            // The argument order is username, password, key, which differs from the order of the
            // fields on screen.
            dataStoreModel.resetPassword(username, password, privateKey, callback);
        }
    }

    /**
     * Created as a field, so it exists before any click can start a request, and the same instance
     * serves every request.
     */
    private RestCallback callback = new RestCallback() {
        @Override
        public void success(Object obj, String requestName, List<Cookie> cookieJar) throws JSONException {
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            try {
                // obj is turned into text and parsed again. getInt throws JSONException when code
                // is missing, which lands in the catch below.
                JSONObject ob = new JSONObject(obj.toString());
                Log.d(TAG, obj.toString());
                if (ob.getInt("code") == ResultCode.SUCCESS) {
                    ToastUtils.showToast(self, "密码已重置，请登录");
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
