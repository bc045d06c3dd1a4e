/*
 * Login screen: pre-fills username and password from the preferences file
 * "SharedPreferencesUtilString", checks both are non-empty and sends them to DataStoreModel.login.
 * On a response with code 0 the callback stores cookies and the returned data in DataStoreModel,
 * serializes them, sets the push alias, saves the username and opens the buy screen or real-name
 * verification according to User.isVerified, then finishes. loadingPanel is shown when a request
 * goes out and hidden in both callback paths.
 */
package com.vellevan.wallet.login;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.Toast;

import butterknife.OnClick;

import com.vellevan.wallet.R;
import com.vellevan.wallet.jpush.ExampleUtil;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.model.User;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.utils.SharedPreferencesUtil;
import com.vellevan.wallet.utils.Util;
import com.garvevex.lib.BaseApplication;
import com.garvevex.lib.network.restapi.RestCallback;
import com.garvevex.lib.util.ToastUtils;
import com.orhanobut.logger.Logger;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private String TAG = LoginActivity.class.getSimpleName();
    private Activity self = this;

    private DataStoreModel dataStoreModel;

    private EditText etUsername;
    private EditText etPassword;

    private String mUsername;
    private String mPassword;

    private boolean buttonEnabled;

    //记住密码标志
    private boolean updateFlag = true;

    /**
     * Writes key "username" in the same file initUserPassword reads, so the next visit shows the
     * name the server returned.
     */
    private void saveUserName(String username) {
        SharedPreferencesUtil sps = new SharedPreferencesUtil(self, "SharedPreferencesUtilString");
        sps.putStringValue("username", username);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_login, R.color.status_bar_color);
            dataStoreModel = DataStoreModel.getInstance(this);
            // Must run before initUserPassword, since initListeners is what assigns etUsername and
            // etPassword.
            initListeners();
            initUserPassword();
            mViewHelper.gone(R.id.config_server);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭登录页面
     */
    @OnClick(R.id.close)
    protected void onCloseClick() {
        finish();
    }

    /**
     * Both keys default to an empty string, so a first run shows blank fields. updateFlag is false
     * only while the texts are set and true again on return; the cursor goes after the username's
     * last character.
     */
    private void initUserPassword() {
        SharedPreferencesUtil spu = new SharedPreferencesUtil(LoginActivity.this, "SharedPreferencesUtilString");
        mUsername = spu.getStringValue("username", "");
        mPassword = spu.getStringValue("pwd", "");
        updateFlag = false;
        etUsername.setText(mUsername);
        etUsername.setSelection(etUsername.getText().length());
        etPassword.setText(mPassword);
        updateFlag = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the preferences on every resume, including the one right after onCreate, so
        // values saved elsewhere while paused appear here.
        if (updateFlag) initUserPassword();
    }

    // Click event handler for login button onClick.
    @SuppressWarnings("unqualified-field-access")
    public void onLoginButtonClicked(View view) {
        if (verifiedThisString()) {
            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
            Log.d(TAG, "onLoginButtonClicked called");

            // Load contents of input fields
            final EditText etUsername = findViewById(R.id.etUsername);
            // These locals shadow the fields but find the same view ids, so mUsername and
            // mPassword end up as verifiedThisString already set them.
            mUsername = etUsername.getText().toString();

            final EditText etPassword = findViewById(R.id.etPassword);
            mPassword = etPassword.getText().toString();

            // Check format
            if (!isUsernameValid()) {
            }
            if (!isPasswordValid()) {
            }
            // The strings go out as typed, with no trimming.
            dataStoreModel.login(mUsername, mPassword, callback);
        }
    }

    public void onRegisterClicked(View view) {
        Util.switchToRegister(this);
    }

    public void onForgetPasswordClicked(View view) {
        Util.switchToForgotPassword(this);
    }

    private boolean isPasswordValid() {
        return true;
    }

    private boolean isUsernameValid() {
        return true;
    }

    /**
     * True only when both fields hold at least one character; whitespace counts, since
     * TextUtils.isEmpty checks only length. onLoginButtonClicked relies on its side effect of
     * refreshing mUsername and mPassword.
     */
    private boolean verifiedThisString() {
        boolean success = false;
        mUsername = etUsername.getText().toString();
        mPassword = etPassword.getText().toString();
        if (TextUtils.isEmpty(mUsername)) {
            ToastUtils.showToast(self, "请输入用户名");
        } else if (TextUtils.isEmpty(mPassword)) {
            ToastUtils.showToast(self, "请输入密码");
        } else {
            success = true;
        }
        return success;

    }

    private RestCallback callback = new RestCallback() {
        @Override
        public void error(String message) {
            Log.d(TAG, message);
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            ToastUtils.showToast(self, message);
        }

        @Override
        public void success(Object obj, String requestName, List<Cookie> cookieJar)
                throws JSONException {
            // Hidden before parsing, so the panel clears even when the body is not JSON.
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            try {
                JSONObject ob = new JSONObject(obj.toString());
                Log.d(TAG, "callback " + obj.toString());
                // optInt falls back to 1, so a body with no "code" key or a non-numeric one counts
                // as failure and goes to Util.showRespondError.
                boolean success = (ob.optInt("code", 1) == 0);
                if (success) {
                    // getJSONObject and getString throw if "data" or its "username" is missing,
                    // landing in the catch. Since the session is stored and serialized before
                    // "username" is read, a missing username still leaves it saved but skips the
                    // alias, the name save and navigation.
                    JSONObject data = ob.getJSONObject("data");
                    BaseApplication.getCookieManager().storeCookie(cookieJar);//存储cookie
                    dataStoreModel.setCookieJar(cookieJar);
                    dataStoreModel.setLoginResponse(data);
                    dataStoreModel.dataSerialization();
                    String username = data.getString("username");
                    setAlias();
                    saveUserName(username);
                    if (User.isVerified()) {
                        Util.switchToBuy(self);
                    } else {
                        Util.switchToRealNameVerify(self);
                    }
                    self.finish();
                } else {
                    Util.showRespondError(ob, self);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Util.showExceptionError(e, self);
            }
        }
    };

    private void initListeners() {
        etUsername = findViewById(R.id.etUsername);
        etPassword = findViewById(R.id.etPassword);
        etPassword.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean consumed = false;
                // Only Enter is consumed; other keys return false so the field still handles them.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    onLoginButtonClicked(view);
                    consumed = true;
                }
                return consumed;
            }
        });

        etUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Back sends the whole task to the background instead of finishing, so the app returns to this
     * screen as it was.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    /**
     * Focus is taken before dispatch, so only a touch that arrived while an EditText had focus
     * counts. The raw screen point is shifted into the frame of getLeft/getTop: a field at screen
     * x 100 with left 20 and a lift at raw x 50 gives 50 + 20 - 100 = -30, left of 20, so the
     * keyboard is hidden. The event is always dispatched and super's result returned.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);
        if (v instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int[] scrcoords = new int[2];
            w.getLocationOnScreen(scrcoords);
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w
                    .getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                        .getWindowToken(), 0);
            }
        }
        return ret;
    }

    private static final int MSG_SET_ALIAS = 1001;

    /**
     * handleMessage only logs: MSG_SET_ALIAS logs a fixed line and any other what logs its code.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Logger.d("设置别名handler Set alias in handler.");
                    break;

                default:
                    Logger.d("别名 Unhandled msg - " + msg.what);
            }
        }
    };

    /**
     * Uses DataStoreModel's public key as the alias. An empty key, or one
     * ExampleUtil.isValidTagAndAlias rejects, toasts and returns without affecting the login;
     * otherwise the alias is logged and sent to mHandler as MSG_SET_ALIAS.
     */
    private void setAlias() {
        String alias = dataStoreModel.getPublicKey();
        if (TextUtils.isEmpty(alias)) {
            Toast.makeText(self, R.string.error_alias_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!ExampleUtil.isValidTagAndAlias(alias)) {
            Toast.makeText(self, R.string.error_tag_gs_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        Logger.d(alias);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }
}
