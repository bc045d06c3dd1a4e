/*
 * Real-name verification form: the user picks a region in CountryActivity, types a name and an ID
 * number, and submits after accepting a pledge dialog. Text watchers keep the submit button
 * enabled only while the name is non-empty and the ID number has at least five characters, and
 * verifiedThisString checks the fields again at submit time. The positive dialog button marks
 * DataStoreModel as coming from this screen and sends realnameVerification; a SUCCESS response
 * stores the cookies and returned data, serializes them and goes back. The @BindView fields must
 * already be bound when onCreate reaches initListeners, which dereferences them.
 */
package com.vellevan.wallet.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.TextView;

import butterknife.BindView;

import com.vellevan.wallet.R;
import com.vellevan.wallet.login.country.CountryActivity;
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

public class RealNameActivity extends BaseActivity {
    private String TAG = RealNameActivity.class.getSimpleName();
    /**
     * Request code for the region picker; onActivityResult accepts only this code together with
     * CountryActivity.RESULT_REGION.
     */
    private static final int REGISTER_FIRST_TO_CONUTRY = 10001;
    private RealNameActivity self = this;
    private DataStoreModel dataStoreModel;
    @BindView(R.id.realname)
    EditText etRealName;
    @BindView(R.id.id_number)
    EditText etIdNumber;
    @BindView(R.id.city)
    TextView city;
    @BindView(R.id.province)
    TextView province;
    @BindView(R.id.work)
    TextView work;
    /**
     * 省市区
     */
    private String mRegion;


    /**
     * 证件类型: this screen takes only an ID card number, type "0".
     */
    private String mIdType = "0";
    /**
     * 证件号码
     */
    private String mIdNumber;
    /**
     * 姓名 real name
     */
    private String mRealName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name);
        dataStoreModel = DataStoreModel.getInstance(this);


        initListeners();

    }

    /**
     * Both watchers call updateSubmitButton on every change, so the button tracks the current
     * text; before the first edit its state is whatever the layout sets.
     */
    private void initListeners() {
        etRealName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etIdNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Example: name "Li" with ID "1234" keeps the button disabled since 4 < 5; typing a fifth ID
     * character enables it. The ID check runs only while still enabled, but both fields are read
     * into mRealName and mIdNumber each time.
     */
    private void updateSubmitButton() {
        boolean buttonEnabled = true;
        final Button button = findViewById(R.id.buttonSubmit);

        mRealName = etRealName.getText().toString();
        if (buttonEnabled && (mRealName.length() < 1)) {
            buttonEnabled = false;
        }

        mIdNumber = etIdNumber.getText().toString();
        if (buttonEnabled && (mIdNumber.length() < 5)) {
            buttonEnabled = false;
        }

        if (buttonEnabled) {
            button.setEnabled(true);
        } else {
            button.setEnabled(false);
        }
    }

    @SuppressWarnings("unqualified-field-access")
    public void onButtonLeftClicked(View view) {
        super.onBackPressed();
    }

    /**
     * Checks in order region, name, ID type, ID number and toasts only the first missing one. It
     * rereads the text fields but not mRegion, so a region must have come back from
     * CountryActivity. Unlike the button rule, a one-character ID number passes here.
     */
    private boolean verifiedThisString() {
        boolean success = false;
        mRealName = etRealName.getText().toString();
        mIdNumber = etIdNumber.getText().toString();
        if (TextUtils.isEmpty(mRegion)) {
            ToastUtils.showToast(self, "请选择国家或地区");
        } else if (TextUtils.isEmpty(mRealName)) {
            ToastUtils.showToast(self, "请输入姓名");
        } else if (TextUtils.isEmpty(mIdType)) {
            ToastUtils.showToast(self, "请选择证件类型");
        } else if (TextUtils.isEmpty(mIdNumber)) {
            ToastUtils.showToast(self, "请输入证件号码");
        } else {
            success = true;
        }
        return success;

    }

    /**
     * Shows the pledge dialog once verifiedThisString accepts the form. Only the positive button
     * sends the request, and cancelling just logs.
     */
    public void onSubmitButtonClicked(View view) {
        if (!verifiedThisString()) {
            return;
        }
        String title = "承诺";
        String msg = "本人承诺提交的信息完全属实，不存在伪造、盗用他人信息的行为。若信息有误，自愿承担一切后果。";
        String actNow = "确定";
        String later = "取消";
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(self);
        // Cancelable, so tapping outside or pressing back dismisses it without sending, like the
        // negative button.
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(msg);
        alertBuilder.setPositiveButton(actNow, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The flag is set before the request, whatever its result.
                dataStoreModel.setFromRealNameActivity(true);
                dataStoreModel.realnameVerification(mRealName, mRegion, mIdType, mIdNumber, realnameVerificationCallback);
            }
        });
        alertBuilder.setNegativeButton(later, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Logger.d("cancle");
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    private RestCallback realnameVerificationCallback = new RestCallback() {
        @Override
        public void error(String message) {
            Log.d(TAG, message);
            ToastUtils.showToast(self, message);
        }

        @Override
        public void success(Object obj, String requestName, List<Cookie> cookieJar) throws JSONException {
            try {
                JSONObject ob = new JSONObject(obj.toString());
                dataStoreModel.setCookieJar(cookieJar);
                // getInt throws when "code" is missing or not numeric, sending the response to the
                // catch and Util.showExceptionError; the cookies are already stored in
                // DataStoreModel by then.
                int code = ob.getInt("code");

                if (code == ResultCode.SUCCESS) {
                    JSONObject data = ob.getJSONObject("data");
                    dataStoreModel.setCookieJar(cookieJar);
                    dataStoreModel.setLoginResponse(data);
                    dataStoreModel.dataSerialization();
                    // Leaves the screen the same way the left button does.
                    self.onBackPressed();
                } else {
                    Util.showRespondError(ob, self);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Util.showExceptionError(e, self);
            }
        }
    };


    /**
     * A lift outside the field that was focused when the touch arrived hides the keyboard.
     * Example: a field at screen y 300 with top 40 and bottom 140, and a lift at raw y 900, gives
     * 900 + 40 - 300 = 640, past 140, so the keyboard is hidden.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);
        if (v instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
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


    /**
     * 选择国家或地区
     */
    public void onSelectArea(View view) {
        Intent intent = new Intent(self, CountryActivity.class);
        startActivityForResult(intent, REGISTER_FIRST_TO_CONUTRY);
        // Called right after starting the picker, so the transition runs with no animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a region result is taken; the value comes from the "city" extra and replaces any
        // earlier pick.
        if (requestCode == REGISTER_FIRST_TO_CONUTRY && resultCode == CountryActivity.RESULT_REGION) {
            Bundle bundle = data.getExtras();
            this.mRegion = bundle.getString("city");
        }
    }
}
