/*
 * Resets the payment password. The user asks for a verification code, which is sent to the stored
 * phone number when the stored region equals the mainland string and to the stored e-mail
 * otherwise. The user then enters the code and the new password twice. Each edit re-runs
 * updateConfirmButton, which caches the three field values and enables submit only when they pass
 * its checks. Submitting, by button or Enter key, sends the cached code and password through
 * DataStoreModel. Three RestCallback fields turn the server's JSON replies into dialogs or toasts,
 * and a 60-second countdown locks the code link between requests.
 */
package com.vellevan.wallet.me.settings.security;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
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
import android.widget.TextView;

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.utils.Util;
import com.garvevex.lib.network.restapi.RestCallback;
import com.garvevex.lib.util.ToastUtils;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPaymentPasswordActivity extends BaseActivity {

    private String TAG = "ForgetPaymentPassword";
    /**
     * Lets the anonymous callbacks below pass the activity, where a bare this would be the
     * callback object itself.
     */
    private ForgetPaymentPasswordActivity self = this;

    private EditText etVerificationCode;
    private EditText etNewPassword;
    private EditText etConfirmedNewPassword;
    private TextView tvGetVerificationCode;
    /**
     * Values cached by updateConfirmButton; onConfirmButtonClicked sends these, not a fresh read
     * of the fields.
     */
    private String mVerificationCode;
    private String mNewPassword;
    private String mConfirmedNewPassword;

    /**
     * Chooses the code channel: true sends to the stored phone number, false to the stored e-mail;
     * verifyCellphoneFlag sets it once in onCreate.
     */
    private boolean cellphoneFlag = false;

    private DataStoreModel dataStoreModel;
    /** The code countdown; cancelled in onDestroy. */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_payment_password);
        dataStoreModel = DataStoreModel.getInstance(this);
        tvGetVerificationCode = findViewById(R.id.get_verification_code);
        // The region is read only here, so the channel stays fixed for the life of this screen.
        verifyCellphoneFlag();
        initListeners();
        // Runs once while the fields are empty, so the submit button starts disabled.
        updateConfirmButton();
    }

    /**
     * Compares the stored region with the mainland string resource using equals; only an exact
     * match selects the phone channel.
     */
    private void verifyCellphoneFlag() {
        String mainland = this.getResources().getString(R.string.mainland);
        if (dataStoreModel.getRegion().equals(mainland)) {
            cellphoneFlag = true;
        } else {
            cellphoneFlag = false;
        }
    }

    private void initListeners() {
        etVerificationCode = findViewById(R.id.verification_code);
        etNewPassword = findViewById(R.id.new_password);
        etConfirmedNewPassword = findViewById(R.id.confirm_password);
        etConfirmedNewPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                boolean processed = false;
                // Enter submits with the values cached by the last updateConfirmButton call, once
                // per key press and only while that call has the submit button enabled.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && findViewById(R.id.buttonSubmit).isEnabled()) {
                        onConfirmButtonClicked(view);
                    }
                    // Enter is consumed on both its down and up events, even when nothing is sent,
                    // so the field never handles the key itself.
                    processed = true;
                }
                return processed;
            }
        });
        // All three watchers call updateConfirmButton on every text change, which keeps the cached
        // values and the button state current.
        etVerificationCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateConfirmButton();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        etNewPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateConfirmButton();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        etConfirmedNewPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateConfirmButton();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

    }

    /**
     * Checks run in order, and once one fails the later ones are skipped, but all three fields are
     * still read and cached. The code and the password each need at least 6 characters with no
     * upper limit, and the confirmation must equal the password exactly. Example: code "123456",
     * password "abc123" and confirmation "abc124" pass the first two checks and fail the third, so
     * the button is disabled.
     */
    private void updateConfirmButton() {
        Log.d(TAG, "updateConfirmButton called");
        boolean buttonEnabled = true;
        Button button = findViewById(R.id.buttonSubmit);
        mVerificationCode = etVerificationCode.getText().toString();
        if (buttonEnabled && mVerificationCode.length() < 6) {
            buttonEnabled = false;
            Log.d(TAG, "verification code is incorrect.");
        }

        mNewPassword = etNewPassword.getText().toString();
        if (buttonEnabled && mNewPassword.length() < 6) {
            buttonEnabled = false;
            Log.d(TAG, "new password is incorrect.");
        }

        mConfirmedNewPassword = etConfirmedNewPassword.getText().toString();
        if (buttonEnabled && ! mConfirmedNewPassword.equals(mNewPassword)) {
            buttonEnabled = false;
            Log.d(TAG, "confirmed new password is incorrect.");
        }

        if (buttonEnabled == true) {
            button.setEnabled(true);
        } else {
            button.setEnabled(false);
        }

    }

    /**
     * Sends the values cached by the last updateConfirmButton call; nothing is checked again here,
     * so the call depends on the button state or the Enter handler having gated it.
     */
    public void onConfirmButtonClicked(View view) {
        dataStoreModel.resetPaymentPassword(mVerificationCode, mNewPassword, resetPasswordCallback);
    }

    /**
     * Handles the e-mail code request. It stores the reply's cookies in DataStoreModel, which the
     * phone callback does not, then reads "success" and "msg". A missing key throws JSONException,
     * which is caught and shown through Util.showExceptionError.
     */
    private RestCallback emailVerificationCallback = new RestCallback() {

        @Override
        public void success(Object o, String s, List<Cookie> cookies) throws JSONException {
            try {
                JSONObject ob = new JSONObject(o.toString());
                Log.d(TAG, "");
                dataStoreModel.setCookieJar(cookies);
                boolean success = ob.getBoolean("success");
                String msg = ob.getString("msg");
                if (success) {
                    // This local hides the field of the same name; false makes
                    // showVerificationSuccess use the e-mail title.
                    boolean cellphoneFlag = false;
                    showVerificationSuccess(cellphoneFlag);
                } else {
                    // A refusal leaves the countdown running, so another code can be requested
                    // only after it finishes.
                    showVerificationFailed(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Util.showExceptionError(e, self);
            }

        }

        // Network errors are logged and shown as a toast.
        @Override
        public void error(String msg) {
            Log.d(TAG, msg);
            ToastUtils.showToast(self, msg);
        }
    };

    /**
     * Handles the phone code request the same way, without storing cookies; on success it passes
     * true so the dialog uses the phone title.
     */
    private RestCallback cellphoneVerificationCallback = new RestCallback() {

        @Override
        public void success(Object o, String s, List<Cookie> cookies) throws JSONException {
            try {
                JSONObject ob = new JSONObject(o.toString());
                Log.d(TAG, o.toString());
                String msg = ob.getString("msg");
                boolean success = ob.getBoolean("success");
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
        public void error(String msg) {
            Log.d(TAG, msg);
            ToastUtils.showToast(self, msg);
        }
    };

    /**
     * Handles the reset reply. When "success" is true, the server's "msg" appears in a dialog with
     * an empty title; otherwise the whole reply goes to Util.showRespondError. The activity stays
     * open in both cases.
     */
    private RestCallback resetPasswordCallback = new RestCallback() {

        @Override
        public void success(Object o, String s, List<Cookie> cookies) throws JSONException {
            try {
                JSONObject ob = new JSONObject(o.toString());
                // The reply holds the payment password field, so only its code is logged.
                Log.d(TAG, "reset code " + ob.optInt("code"));


                boolean success = ob.getBoolean("success");
                if (success) {
                    String msg = ob.getString("msg");
                    Util.showMsg("", msg, self);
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
            Log.d(TAG, msg);
            ToastUtils.showToast(self, msg);
        }
    };

    /**
     * Shows a title-only dialog whose OK button just closes it; the flag passed in, not the field,
     * picks the phone or e-mail wording.
     */
    public void showVerificationSuccess(boolean cellphoneFlag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (cellphoneFlag) {
            builder.setTitle(this.getResources().getString(R.string.verification_code_success_phone));
        } else {
            builder.setTitle(this.getResources().getString(R.string.verification_code_success_email));
        }
        builder.setPositiveButton(this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }

    /**
     * The server's message replaces the default failure title whenever it is non-empty; null or ""
     * keeps the default.
     */
    public void showVerificationFailed(String msg) {
        String title = this.getResources().getString(R.string.verification_code_failed);
        if (!TextUtils.isEmpty(msg)) {
            title = msg;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setPositiveButton(this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {


            }
        });

        builder.show();
    }


    /**
     * The countdown starts before the request is sent and runs 60 s in 1 s ticks. The label shows
     * whole seconds by integer division, so 42,700 ms left reads 42. Each tick disables the link
     * again and onFinish restores it.
     */
    public void onGetVerificationCodeClicked(View v) {
        timer = new CountDownTimer(60*1000, 1000) {
            public void onTick(long millisUntilFinished) {
               tvGetVerificationCode.setText(getString(R.string.seconds_left, millisUntilFinished / 1000));
                tvGetVerificationCode.setEnabled(false);
            }

            public void onFinish() {
                tvGetVerificationCode.setText(R.string.click_to_get);
                tvGetVerificationCode.setEnabled(true);
            }
        }.start();
        // The channel chosen in onCreate decides which stored contact and callback are used; both
        // requests pass the same type string "1".
        if (cellphoneFlag) {
            String cellNumber = dataStoreModel.getPhone();
            dataStoreModel.phoneVerification(cellNumber, "1", cellphoneVerificationCallback);
        } else {
            String email = dataStoreModel.getEmail();
            dataStoreModel.emailVerification(email, "1", emailVerificationCallback);
        }
    }

    public void onButtonLeftClicked(View v) {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Hides the soft keyboard when a touch is released outside the EditText that had focus. The
     * event is dispatched first, and the check runs only if focus was on an EditText before
     * dispatch and some view holds focus after it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        if (v instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int[] scrcoords = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Moves the screen point into the parent frame that getLeft and getRight use. With the
            // field at screen x 100 and left 20, a raw x of 50 gives -30, which is left of the
            // field, so the keyboard is hidden.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // Only the release is tested, so a touch that goes down outside the field but lifts
            // inside it keeps the keyboard.
            if (event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }

        return ret;
    }
}
