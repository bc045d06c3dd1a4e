/*
 * Submits the typed code together with the address from step one through DataStoreModel.setEmail,
 * with BaseActivity's loading dialog shown during the request. A success code stores the returned
 * user and closes the screen; a refusal or network error is reported and the screen stays open for
 * another try.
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
import com.vellevan.wallet.utils.Util;
import com.vellevan.wallet.network.ResultCode;
import com.garvevex.lib.network.restapi.RestCallback;
import com.garvevex.lib.util.ToastUtils;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Change e-mail, step 2 of 2: the code sent to the new address (extra "email") sets it.
 */
public class ModifyEmailSecondActivity extends BaseActivity {
    private String TAG = ModifyEmailSecondActivity.class.getSimpleName();
    private final ModifyEmailSecondActivity self = this;
    private DataStoreModel dataStoreModel;
    private EditText etCode;
    private String mEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_email_second);
        dataStoreModel = DataStoreModel.getInstance(this);
        etCode = findViewById(R.id.modify_email_code);
        // Set by ModifyEmailFirstActivity only after the server accepted a code request for this
        // address; it is passed to setEmail unchanged.
        mEmail = getIntent().getStringExtra("email");
    }

    public void onSubmitClicked(View view) {
        // After trimming, only emptiness is checked here; the server judges the code itself.
        String code = etCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast(self, "请输入验证码");
            return;
        }
        // The layout has no loading panel; BaseActivity's loading dialog shows the wait.
        showLoading();
        dataStoreModel.setEmail(mEmail, code, callback);
    }

    private RestCallback callback = new RestCallback() {
        @Override
        public void success(Object obj, String requestName, List<Cookie> cookieJar) throws JSONException {
            // Dismissed first so the dialog closes whether or not the reply parses.
            dismissLoading();
            try {
                JSONObject ob = new JSONObject(obj.toString());
                Log.d(TAG, obj.toString());
                if (ob.getInt("code") == ResultCode.SUCCESS) {
                    // data is the updated user, so screens reading DataStoreModel show the address.
                    dataStoreModel.setLoginResponse(ob.getJSONObject("data"));
                    ToastUtils.showToast(self, "邮箱已修改");
                    finish();
                } else {
                    // A refusal shows the server's error and keeps the screen and the typed code
                    // for another try.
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
            dismissLoading();
            ToastUtils.showToast(self, message);
        }
    };

    public void onButtonLeftClicked(View view) {
        super.onBackPressed();
    }
}
