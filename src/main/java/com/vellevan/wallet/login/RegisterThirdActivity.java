/*
 * Checks a password and its confirmation, then sends the register request with the contact, region
 * and verification code forwarded from the earlier screens. A loading panel is shown while the
 * request runs and is hidden on both callback paths. On success, registerCallback stores the
 * cookies and login data in the shared DataStoreModel and persists them. It then posts a push
 * alias taken from the model's public key, saves the username, and moves on through
 * Util.switchToBuy. Pressing Enter in the confirmation field submits the same way the button does.
 */
package com.vellevan.wallet.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.vellevan.wallet.R;
import com.vellevan.wallet.jpush.ExampleUtil;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.utils.SharedPreferencesUtil;
import com.vellevan.wallet.utils.Util;
import com.garvevex.lib.network.restapi.RestCallback;
import com.garvevex.lib.util.ToastUtils;
import com.orhanobut.logger.Logger;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterThirdActivity extends BaseActivity {
    private String TAG = "RegisterThirdActivity";
    private EditText etPassword;
    private EditText etConfirmedPassword;
    private Button mRegisterBtn;
    private String mPassword;
    private String mConfirmedPassword;
    private String mVerificationCode;
    private RegisterThirdActivity self = this;
    private DataStoreModel mDataStoreModel;

    /**
     * The loading panel is hidden first, so it clears on success, on a server-reported failure and
     * on a parse error alike.
     */
    private RestCallback registerCallback = new RestCallback() {
        @Override
        public void success(Object obj, String requestName, List<Cookie> cookieJar) throws JSONException {
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            try {
                JSONObject ob = new JSONObject(obj.toString());
                Log.d(TAG, obj.toString());
                boolean success = ob.getBoolean("success");
                if (success) {
                    // getJSONObject throws if data is absent, which reaches the catch block before
                    // anything has been stored.
                    JSONObject data = ob.getJSONObject("data");
                    mDataStoreModel.setCookieJar(cookieJar);
                    // The login response is stored and serialized before setAlias runs, because
                    // setAlias reads the public key back from the same model.
                    mDataStoreModel.setLoginResponse(data);
                    mDataStoreModel.dataSerialization();
                    String username = data.getString("username");
                    setAlias();
                    saveUserName(username);
                    Util.switchToBuy(self);
                } else {
                    // A reply with success false is passed whole to Util, which reports it.
                    Util.showRespondError(ob, self);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Util.showExceptionError(e, self);
            }
        }

        @Override
        public void error(String message) {
            // On a transport error the panel is hidden and the message is shown as a toast, so the
            // user can press the button again.
            Log.d(TAG, message);
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            ToastUtils.showToast(self, message);
        }
    };
    /**
     * These are copied from the launch extras in onCreate and passed unchanged to register.
     */
    private String mArea;
    private String mCellphone;
    private String mEmail;
    private String mNation;
    private boolean mIsEmail;


    /**
     * Uses the model's public key as the alias. An empty key, or one that
     * ExampleUtil.isValidTagAndAlias rejects, gets a toast and nothing is posted. The caller does
     * not check the outcome, so registration continues either way.
     */
    private void setAlias() {
        String alias = mDataStoreModel.getPublicKey();
        if (TextUtils.isEmpty(alias)) {
            Toast.makeText(self, R.string.error_alias_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!ExampleUtil.isValidTagAndAlias(alias)) {
            Toast.makeText(self, R.string.error_tag_gs_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        Logger.d(alias);
        // Posts the alias as the message object; the handler only logs MSG_SET_ALIAS.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }

    private static final int MSG_SET_ALIAS = 1001;
    /**
     * The handler is created while the activity is constructed, so it is bound to the main
     * thread's looper and handles messages there; unknown codes are only logged.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Logger.d("设置别名handler " + "Set alias in handler.");
                    break;

                default:
                    Logger.d("别名 " + "Unhandled msg - " + msg.what);
            }
        }
    };


    /**
     * Writes to two separate preference files: the username in one, and firstregister set to false
     * in the other.
     */
    private void saveUserName(String username) {
        new SharedPreferencesUtil(self, "SharedPreferencesUtilString").putStringValue("username", username);
        new SharedPreferencesUtil(self, "SharedPreferencesUtilStringPrivateKey").putBooleanValue("firstregister", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_register);
        etPassword = findViewById(R.id.password);
        etConfirmedPassword = findViewById(R.id.confirm_password);
        mRegisterBtn = findViewById(R.id.buttonRegister);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // mIsEmail comes from the "isPhone" extra, which the earlier screens set to true in e-mail
        // mode. register is not given this flag; it receives both contact values instead.
        mIsEmail = bundle.getBoolean("isPhone");
        mCellphone = bundle.getString("cellphone");
        mEmail = bundle.getString("email");
        mArea = bundle.getString("area");
        mNation = bundle.getString("nation");
        // The verification code typed on the second screen.
        mVerificationCode = bundle.getString("code");
        mDataStoreModel = DataStoreModel.getInstance(this);
        initListeners();
    }

    public void onRegisterButtonClicked(View view) {
        if (verifiedThisString()) {
            // The panel appears before the request is sent and stays until a callback hides it.
            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
            mPassword = etPassword.getText().toString();
            mConfirmedPassword = etConfirmedPassword.getText().toString();
            // The first argument is an empty string, and the contact value for the mode not chosen
            // may be null. The rest of the flow runs in registerCallback.
            mDataStoreModel.register("", mPassword, mNation, mCellphone, mEmail, mVerificationCode, mArea, registerCallback);
        }
    }

    /**
     * The checks run in order and stop at the first failure, each with its own toast: the password
     * must be present, at least 6 and at most 20 characters; the confirmation must be present, at
     * least 6 characters, and equal to the password. Example: "abc12" fails the 6-character check,
     * and a 21-character password fails the upper bound. Because the two must match, the
     * password's bound also limits the confirmation's length.
     */
    private boolean verifiedThisString() {
        boolean valid = false;
        mPassword = etPassword.getText().toString();
        mConfirmedPassword = etConfirmedPassword.getText().toString();
        if (TextUtils.isEmpty(mPassword)) {
            ToastUtils.showToast(self, "请输入密码");
        } else if (mPassword.length() < 6) {
            ToastUtils.showToast(self, "至少6位密码");
        } else if (mPassword.length() > 20) {
            ToastUtils.showToast(self, "至多20位密码");
        } else if (TextUtils.isEmpty(mConfirmedPassword)) {
            ToastUtils.showToast(self, "请输入确认密码");
        } else if (mConfirmedPassword.length() < 6) {
            ToastUtils.showToast(self, "至少6位确认密码");
        } else if (!mConfirmedPassword.equals(mPassword)) {
            ToastUtils.showToast(self, "两次密码输入不一致！");
        } else {
            valid = true;
        }
        return valid;
    }

    private void initListeners() {
        // Enter in the confirmation field submits through the same validation as the button.
        etConfirmedPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Submit once per key press, not on both key down and key up
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        onRegisterButtonClicked(view);
                    }
                    // Returning true for both the down and the up event consumes Enter, so the
                    // field does not handle the key itself.
                    result = true;
                }
                return result;
            }
        });

        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etConfirmedPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void onButtonLeftClicked(View view) {
        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Uses the same outside-tap keyboard hiding as the other registration screens: only an
        // ACTION_UP outside the focused text field hides the keyboard, and the dispatch result is
        // returned unchanged.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        if (v instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];


            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }
}
