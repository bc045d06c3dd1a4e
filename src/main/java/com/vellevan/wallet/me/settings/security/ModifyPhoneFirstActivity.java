/*
 * First step of changing the phone number: it shows the current number, asks for the login
 * password and has the server check it with checkLoginPassword. A loading panel is visible while
 * the request runs and is hidden in both callback paths. On a success code, the password that
 * verifiedThisString cached in mPassword goes on to ModifyPhoneSecondActivity, and this activity
 * stays on the back stack.
 */
package com.vellevan.wallet.me.settings.security;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.utils.Util;
import com.vellevan.wallet.network.ResultCode;
import com.garvevex.lib.network.restapi.RestCallback;
import com.garvevex.lib.util.ToastUtils;
import com.orhanobut.logger.Logger;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPhoneFirstActivity extends BaseActivity {

    private String TAG = "ModifyPhoneFirstActivity";
    private ModifyPhoneFirstActivity self = this;

    private TextView mTv_cellphone;
    private EditText mTv_set_pwd;
    private Button mRegisterBtn;
    private String mPassword;
    private DataStoreModel mDataStoreModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataStoreModel = DataStoreModel.getInstance(self);

        setContentView(R.layout.activity_modify_phone_first);
        mTv_cellphone = findViewById(R.id.tv_cellphone);
        // Shows the number stored in DataStoreModel; it is read only once, here.
        mTv_cellphone.setText(mDataStoreModel.getPhone());

        mTv_set_pwd = findViewById(R.id.et_login_password);
        mRegisterBtn = findViewById(R.id.buttonRegister);
    }


    /**
     * The request is sent only after the local check passes, so an empty password never reaches
     * the server.
     */
    public void onRegisterButtonClicked(View v) {
        if ( verifiedThisString() ) {
            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
            mDataStoreModel.checkLoginPassword(mPassword, checkPwdCallback);
        }
    }

    /**
     * Caches the field's text in mPassword without trimming, and switchToSecond later forwards it;
     * a password of spaces counts as non-empty.
     */
    private boolean verifiedThisString() {
        boolean ret = true;
        //1.pwd is not empty
        mPassword = mTv_set_pwd.getText().toString();
        if (TextUtils.isEmpty(mPassword)) {
            ToastUtils.showToast(self, "请输入登录密码");
            ret = false;
        }
        return ret;
    }

    public void onButtonLeftClicked(View v) {
        super.onBackPressed();
    }


    private RestCallback checkPwdCallback = new RestCallback() {

        @Override
        public void success(Object o, String s, List<Cookie> cookies) throws JSONException {
            // Hidden before parsing so the panel also clears when the reply is malformed.
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            try {
                JSONObject ob = new JSONObject(o.toString());
                int code = ob.getInt("code");
                // This endpoint signals success with code == ResultCode.SUCCESS, not a "success" flag.
                if (code == ResultCode.SUCCESS) {
                    Logger.d(ob);
                    switchToSecond();
                } else {
                    Util.showRespondError(ob, self);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Util.showExceptionError(e, self);
            }
        }

        @Override
        public void error(String msg) {
            Logger.d(msg);
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            ToastUtils.showToast(self, msg);
        }
    };

    /**
     * Reuses the intent this activity was started with, so its extras travel on along with "pwd";
     * setClass points it at the next step, and the zero transitions skip the animation.
     */
    private void switchToSecond() {
        Intent intent = getIntent();
        intent.putExtra("pwd", mPassword);
        intent.setClass(this, ModifyPhoneSecondActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Same keyboard rule as the other settings screens: a release outside the focused EditText,
     * measured after shifting the raw point into the parent frame, hides the soft keyboard.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        if (v instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int[] scrcoords = new int[2];
            w.getLocationOnScreen(scrcoords);
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            if (event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }

        return ret;
    }
}
