/*
 * Asks the server for the account's key, using the login password typed here, through
 * DataStoreModel.getPrivateKey, and writes the returned secret into a text view. A successful
 * reply also stores a true "firstregister" flag in a separate preferences file. The loading panel
 * is shown before the request and hidden by either callback method. Error codes and parse failures
 * are passed to Util's helpers.
 */
package com.vellevan.wallet.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.utils.SharedPreferencesUtil;
import com.vellevan.wallet.utils.Util;
import com.vellevan.wallet.network.ResultCode;
import com.garvevex.lib.network.restapi.RestCallback;
import com.garvevex.lib.util.ToastUtils;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the account's private key (secret) after the login password is confirmed, and marks the
 * backup reminder of MyAccountActivity as done.
 */
public class MyPrivateKeyActivity extends BaseActivity {
    private String TAG = MyPrivateKeyActivity.class.getSimpleName();
    private final MyPrivateKeyActivity self = this;
    private DataStoreModel dataStoreModel;
    private EditText etPassword;
    private TextView tvPrivateKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_private_key);
        dataStoreModel = DataStoreModel.getInstance(this);
        etPassword = findViewById(R.id.login_password);
        tvPrivateKey = findViewById(R.id.private_key_text);
    }

    public void onShowPrivateKeyClicked(View view) {
        // The password is not trimmed. Only an empty field is stopped here; any other check is
        // left to the server.
        String pwd = etPassword.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showToast(self, "请输入登录密码");
            return;
        }
        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        dataStoreModel.getPrivateKey(pwd, callback);
    }

    /**
     * One callback instance, created with the activity, handles every request made from this
     * screen.
     */
    private RestCallback callback = new RestCallback() {
        @Override
        public void success(Object obj, String requestName, List<Cookie> cookieJar) throws JSONException {
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            try {
                JSONObject ob = new JSONObject(obj.toString());
                // A missing data object or secret field throws JSONException, handled by the
                // catch, so the text view keeps its previous text.
                if (ob.getInt("code") == ResultCode.SUCCESS) {
                    // data is {secret, publickey}; only the secret is shown.
                    tvPrivateKey.setText(ob.getJSONObject("data").getString("secret"));
                    // The flag goes into the preferences file
                    // "SharedPreferencesUtilStringPrivateKey" under the key "firstregister". Any
                    // code reading the backup reminder must use the same two names.
                    new SharedPreferencesUtil(self, "SharedPreferencesUtilStringPrivateKey")
                            .putBooleanValue("firstregister", true);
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
