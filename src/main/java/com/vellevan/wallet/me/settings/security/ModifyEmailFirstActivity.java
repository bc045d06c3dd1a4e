/*
 * Sends a verification code to a new e-mail address and moves on only for that same address.
 * onGetCodeClicked checks the typed address, starts a 60-second lock on the code button and
 * records the address in mSentEmail once the server accepts. Any refusal or network error unlocks
 * the button through resetGetCode. onNextClicked compares the current field with mSentEmail before
 * it starts ModifyEmailSecondActivity.
 */
package com.vellevan.wallet.me.settings.security;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
 * Change e-mail, step 1 of 2: the new address gets a type-0 code (an address not yet in use);
 * the next step takes the code.
 */
public class ModifyEmailFirstActivity extends BaseActivity {
    private String TAG = ModifyEmailFirstActivity.class.getSimpleName();
    private final ModifyEmailFirstActivity self = this;
    private DataStoreModel dataStoreModel;
    private EditText etEmail;
    private TextView tvGetCode;
    private CountDownTimer timer;
    /** The address the last code went to; null until the server accepted a request. */
    private String mSentEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_email_first);
        dataStoreModel = DataStoreModel.getInstance(this);
        etEmail = findViewById(R.id.modify_email_address);
        tvGetCode = findViewById(R.id.modify_email_get_code);
    }

    /**
     * Locks the button for 60 s in 1 s ticks, like AddPaymentPasswordActivity; a refusal unlocks
     * it again.
     */
    public void onGetCodeClicked(View view) {
        // The trimmed address is checked by MatcherUtil; an invalid one shows a toast and returns
        // before the countdown starts, so the button stays usable.
        final String email = etEmail.getText().toString().trim();
        if (!MatcherUtil.isEmailAddr(email)) {
            ToastUtils.showToast(self, "请输入正确的邮箱地址");
            return;
        }
        timer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                tvGetCode.setText(getString(R.string.seconds_left, millisUntilFinished / 1000));
                tvGetCode.setEnabled(false);
            }

            public void onFinish() {
                resetGetCode();
            }
        }.start();
        dataStoreModel.emailVerification(email, "0", new RestCallback() {
            @Override
            public void success(Object obj, String requestName, List<Cookie> cookieJar) throws JSONException {
                try {
                    JSONObject ob = new JSONObject(obj.toString());
                    Log.d(TAG, obj.toString());
                    // Success means code equals ResultCode.SUCCESS. email is the final local
                    // captured at click time, so editing the field while the request runs does not
                    // change what is recorded.
                    if (ob.getInt("code") == ResultCode.SUCCESS) {
                        mSentEmail = email;
                        ToastUtils.showToast(self, getString(R.string.verification_code_success_email));
                    } else {
                        resetGetCode();
                        Util.showRespondError(ob, self);
                    }
                } catch (JSONException e) {
                    // A malformed reply keeps the countdown running and leaves mSentEmail
                    // unchanged.
                    e.printStackTrace();
                    Util.showExceptionError(e, self);
                }
            }

            @Override
            public void error(String message) {
                Log.d(TAG, message);
                resetGetCode();
                ToastUtils.showToast(self, message);
            }
        });
    }

    /**
     * Cancels the timer before restoring the label so no pending tick can overwrite it; onFinish
     * also calls this, and cancelling a timer that has already finished changes nothing.
     */
    private void resetGetCode() {
        if (timer != null) {
            timer.cancel();
        }
        tvGetCode.setText(R.string.click_to_get);
        tvGetCode.setEnabled(true);
    }

    /**
     * Goes on only for the address the code was sent to, so a later edit of the field needs a
     * new code.
     */
    public void onNextClicked(View view) {
        String email = etEmail.getText().toString().trim();
        if (!MatcherUtil.isEmailAddr(email)) {
            ToastUtils.showToast(self, "请输入正确的邮箱地址");
        } else if (!email.equals(mSentEmail)) {
            ToastUtils.showToast(self, "请先获取验证码");
        } else {
            // Hands the confirmed address to step two as extra "email", then finishes, so Back
            // from step two does not return here.
            Intent intent = new Intent(self, ModifyEmailSecondActivity.class);
            intent.putExtra("email", email);
            startActivity(intent);
            finish();
        }
    }

    public void onButtonLeftClicked(View view) {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown before the views go away so no tick updates a destroyed screen.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
