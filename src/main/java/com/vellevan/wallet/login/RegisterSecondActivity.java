/*
 * Requests a verification code for the e-mail address or cellphone number chosen on the previous
 * screen, and collects the code the user types. onCreate copies the forwarded extras into fields.
 * onGetVerificationCodeClicked starts a 60-second countdown on the request link and asks the
 * shared DataStoreModel to send a code by e-mail or by phone. Each request's callback stores the
 * returned cookies and shows a success or failure dialog. onRegisterButtonClicked checks that the
 * typed code is numeric and forwards it, with the earlier extras, to RegisterThirdActivity.
 */
package com.vellevan.wallet.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.utils.MatcherUtil;
import com.vellevan.wallet.utils.Util;
import com.garvevex.lib.network.restapi.RestCallback;
import com.garvevex.lib.util.ToastUtils;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterSecondActivity extends BaseActivity {
    private String TAG = "RegisterSecondActivity";
    private EditText etVerificationCode;
    private Button mRegisterBtn;
    private String mVerificationCode;
    private RegisterSecondActivity self = this;
    private boolean cellphoneFlag = false;
    private boolean fakeSelectRegion = true;
    private DataStoreModel mDataStoreModel;
    private TextView tvGetVerificationCode;

    private String mCellphone;
    private String mEmail;
    private String mArea;
    private String mNation;
    // true when the user registers by e-mail
    private boolean mIsEmail;

    /**
     * Handles the reply to an e-mail code request: it parses the body as JSON, saves the cookie
     * jar in the shared model, and lets the "success" field pick the dialog.
     */
    private RestCallback emailVerificationCallback = new RestCallback() {
        @Override
        public void success(Object obj, String requestName, List<Cookie> cookieJar) throws JSONException {
            try {
                JSONObject ob = new JSONObject(obj.toString());
                Log.d(TAG, obj.toString());
                // Cookies are stored before any field is read, so they are kept even when the
                // reply reports failure or lacks a field.
                mDataStoreModel.setCookieJar(cookieJar);
                boolean success = ob.getBoolean("success");
                // msg is read with getString before the success branch, so a reply without a msg
                // field ends in the catch block even when success is true.
                String msg = ob.getString("msg");
                if (success) {
                    // This local shadows the field of the same name; false selects the e-mail
                    // success title.
                    boolean cellphoneFlag = false;
                    showVerificationSuccess(cellphoneFlag);
                } else {
                    showVerificationFailed(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Parse errors and missing fields are reported to the user through Util instead of
                // being thrown to the caller.
                Util.showExceptionError(e, self);
            }
        }

        @Override
        public void error(String message) {
            // Transport errors are only logged; the countdown already started keeps the request
            // link disabled until it ends.
            Log.d(TAG, message);
        }
    };

    /**
     * Same handling as the e-mail callback, except that a successful reply selects the phone
     * success title.
     */
    private RestCallback cellphoneVerificationCallback = new RestCallback() {
        @Override
        public void success(Object obj, String requestName, List<Cookie> cookieJar) throws JSONException {
            try {
                JSONObject ob = new JSONObject(obj.toString());
                Log.d(TAG, obj.toString());
                mDataStoreModel.setCookieJar(cookieJar);
                boolean success = ob.getBoolean("success");
                String msg = ob.getString("msg");
                if (success) {
                    boolean cellphoneFlag = true;
                    showVerificationSuccess(cellphoneFlag);
                } else {
                    showVerificationFailed(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Util.showExceptionError(e, self);
            }
        }

        @Override
        public void error(String message) {
            Log.d(TAG, message);
        }
    };

    /**
     * The title alone carries the message. The empty OK listener relies on the dialog's default
     * dismissal when a button is pressed.
     */
    public void showVerificationSuccess(boolean cellphoneFlag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (cellphoneFlag)
            builder.setTitle(getResources().getString(R.string.verification_code_success_phone));
        else
            builder.setTitle(getResources().getString(R.string.verification_code_success_email));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    public void showVerificationFailed(String msg) {
        String title = getResources().getString(R.string.verification_code_failed);
        // A non-empty server message replaces the generic failure title.
        if (!TextUtils.isEmpty(msg))
            title = msg;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_register);
        mDataStoreModel = DataStoreModel.getInstance(this);
        tvGetVerificationCode = findViewById(R.id.get_verification_code);
        etVerificationCode = findViewById(R.id.verification_code);
        mRegisterBtn = findViewById(R.id.buttonRegister);
        mRegisterBtn.setEnabled(true);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The previous screen stores its e-mail flag under "isPhone", so mIsEmail is true in
        // e-mail mode. Usually only one of cellphone and email is present, and the other reads as
        // null. getExtras() must return non-null, so this screen has to be started with extras.
        mIsEmail = bundle.getBoolean("isPhone");
        mCellphone = bundle.getString("cellphone");
        mEmail = bundle.getString("email");
        mArea = bundle.getString("area");
        mNation = bundle.getString("nation");
        initListeners();
    }

    public void onGetVerificationCodeClicked(View view) {
        // The countdown runs for 60 s in 1 s ticks and starts before the request is sent, whatever
        // the reply. Each tick disables the link, so it cannot start another timer. Example: with
        // 45,400 ms left, integer division shows 45.
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvGetVerificationCode.setText(getString(R.string.seconds_left,millisUntilFinished/1000));
                tvGetVerificationCode.setEnabled(false);
            }
            @Override
            public void onFinish() {
                tvGetVerificationCode.setText(R.string.click_to_get);
                tvGetVerificationCode.setEnabled(true);
            }
        }.start();

        // mIsEmail picks both the address sent and the callback, so the success dialog title
        // matches the channel used.
        if (mIsEmail) {
            mDataStoreModel.emailVerification(mEmail,"0", emailVerificationCallback);
        } else {
            mDataStoreModel.phoneVerification(mCellphone,"0", cellphoneVerificationCallback);
        }
    }

    public void onRegisterButtonClicked(View view) {
        // Only a numeric code goes forward. The code is not sent to the server on this screen; it
        // is carried as the "code" extra into the final register request.
        if (verifiedThisString()) {
            mVerificationCode = etVerificationCode.getText().toString();
            Intent intent = getIntent();
            intent.setClass(this, RegisterThirdActivity.class);
            // The flag is forwarded under the same "isPhone" key with the same meaning, together
            // with area, nation and the contact value for this mode.
            intent.putExtra("isPhone", mIsEmail);
            intent.putExtra("area", mArea);
            intent.putExtra("nation", mNation);
            if (mIsEmail) {
                intent.putExtra("email", mEmail);
            } else {
                intent.putExtra("cellphone", mCellphone);
            }
            intent.putExtra("code", mVerificationCode);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Returns true only for a non-empty value that MatcherUtil.isNumber accepts; empty input and
     * non-numeric input get different toasts.
     */
    private boolean verifiedThisString() {
        boolean valid = false;
        mVerificationCode = etVerificationCode.getText().toString();
        if (TextUtils.isEmpty(mVerificationCode)) {
            ToastUtils.showToast(self, getString(R.string.verification_code_hint));
        } else if (MatcherUtil.isNumber(mVerificationCode)) {
            valid = true;
        } else {
            ToastUtils.showToast(self, getString(R.string.please_input_currect_code));
        }
        return valid;
    }

    private void initListeners() {
        etVerificationCode.addTextChangedListener(new TextWatcher() {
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
        // Uses the same outside-tap keyboard hiding as the first screen. Focus is taken before
        // dispatch, the touch is mapped into the focused view's parent coordinates, and only an
        // ACTION_UP outside its bounds hides the keyboard.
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
