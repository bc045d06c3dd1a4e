/*
 * Drives a sign-up screen that shows either a phone-number or an email field and requests a
 * verification code for whichever is shown. It enables the register button only while every
 * entered field passes its length rules. cellphoneFlag is set by regionIsSet() from whether the
 * shared model holds a phone, and it decides which of the two fields the code request, the button
 * check and the register click read. Each text change and each toggle of the terms box rerun
 * updateRegisterButton(), which rereads all fields into the m* strings. Server replies arrive
 * through RestCallback objects that parse the JSON, store cookies in DataStoreModel and show
 * dialogs; a failed code request also ends the countdown the click started.
 */
package com.vellevan.wallet.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.utils.Util;
import com.garvevex.lib.network.restapi.RestCallback;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
    /**
     * Lets the anonymous listeners and callbacks below reach the activity, and serves as the
     * Context for their dialogs and navigation.
     */
    private RegisterActivity self = this;

    private String TAG = "RegisterActivity";

    private TextView tvGetVerificationCode;
    private EditText etCellphoneNumber;

    private EditText etVerificationCode;
    private EditText etUsername;
    private EditText etEmail;
    private EditText etPassword;
    private EditText etConfirmedPassword;
    private CheckBox termCheckBox;
    private Spinner regionDropdown;

    private String mVerificationCode;
    private String mCellNumber;
    private String mEmail;
    private String mUsername;
    private String mPassword;
    private String mConfirmedPassword;
    private String mRegion;
    private String mReturnedVerificationCode = "";

    /**
     * True while the phone row is shown. Only regionIsSet() sets it; the code request, the button
     * check and the register click read it.
     */
    private boolean cellphoneFlag = false;
    /**
     * Set true when a region selection is taken as made by the user, and reset to false when a
     * selection callback is skipped.
     */
    private boolean regionSetFlag = false;
    // because the spinner will be set as the first item upon initDropdown(), this flag
    // is set to true, so we'll know the first item selection is not triggered by user.
    private boolean fakeSelectRegion = true;

    /**
     * Shared model assigned in onCreate(). regionIsSet() and every callback read it, so none of
     * them may run before that assignment.
     */
    private DataStoreModel dataStoreModel;
    /**
     * The code button's countdown; cancelled by the next click and when the screen is destroyed.
     */
    private CountDownTimer verificationTimer;

    /**
     * On a true "success" this stores the cookies and the "data" object in the model, persists
     * them and opens real-name verification; on false it shows the server's error. A reply that is
     * not JSON, or that lacks "success" or "data", ends in the exception dialog.
     */
    private RestCallback registerCallback = new RestCallback() {

        @Override
        public void success(Object obj, String request, List<Cookie> cookies) throws JSONException {
            try {
                JSONObject ob = new JSONObject(obj.toString());
                Log.d(TAG, obj.toString());
                boolean success = ob.getBoolean("success");
                if (success) {
                    JSONObject data = ob.getJSONObject("data");
                    dataStoreModel.setCookieJar(cookies);
                    dataStoreModel.setLoginResponse(data);
                    // Serialization runs after both setters, so the written state includes the new
                    // cookies and the login response, and navigation follows only after that
                    // write.
                    dataStoreModel.dataSerialization();
                    Util.switchToRealNameVerify(self);
                } else {
                    Util.showRespondError(ob, self);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Util.showExceptionError(e, self);
            }
        }

        @Override
        public void error(String content) {
            Log.d(TAG, content);
        }
    };

    /**
     * Cookies are stored before "success" is read, so they are kept even when the server refuses.
     * A missing "success" or "msg" key throws JSONException and shows the exception dialog
     * instead.
     */
    private RestCallback emailVerificationCallback = new RestCallback() {

        @Override
        public void success(Object obj, String request, List<Cookie> cookies) throws JSONException {
            try {
                JSONObject ob = new JSONObject(obj.toString());
                Log.d(TAG, obj.toString());

                dataStoreModel.setCookieJar(cookies);

                boolean success = ob.getBoolean("success");
                String msg = ob.getString("msg");

                if (success) {
                    showVerificationSuccess(false);
                } else {
                    showVerificationFailed(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Util.showExceptionError(e, self);
            }
        }

        @Override
        public void error(String content) {
            Log.d(TAG, content);
            // A transport error ends the countdown at once. cancel() stops further ticks, and the
            // direct onFinish() call restores the label and re-enables the view so the user can
            // try again.
            verificationTimer.cancel();
            verificationTimer.onFinish();
            showVerificationFailed(content);
        }
    };

    /**
     * Follows the same flow as the email callback and differs only in the success dialog, whose
     * title names the phone.
     */
    private RestCallback cellphoneVerificationCallback = new RestCallback() {

        @Override
        public void success(Object obj, String request, List<Cookie> cookies) throws JSONException {
            try {
                JSONObject ob = new JSONObject(obj.toString());
                Log.d(TAG, obj.toString());

                dataStoreModel.setCookieJar(cookies);

                boolean success = ob.getBoolean("success");
                String msg = ob.getString("msg");
                if (success) {
                    showVerificationSuccess(true);
                } else {
                    showVerificationFailed(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Util.showExceptionError(e, self);
            }
        }

        @Override
        public void error(String content) {
            Log.d(TAG, content);
            verificationTimer.cancel();
            verificationTimer.onFinish();
            showVerificationFailed(content);
        }
    };

    /**
     * The flag picks the phone or email success title, and the OK button only dismisses the
     * dialog.
     */
    public void showVerificationSuccess(boolean cellphone) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (cellphone) {
            builder.setTitle(getResources().getString(R.string.verification_code_success_phone));
        } else {
            builder.setTitle(getResources().getString(R.string.verification_code_success_email));
        }

        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });

        builder.show();
    }

    public void showVerificationFailed(String extra_info) {
        String msg = getResources().getString(R.string.verification_code_failed);
        // A non-empty server text replaces the default failure title. Null or "" falls back to the
        // resource string, so showVerificationFailed("") shows the generic message.
        if (!TextUtils.isEmpty(extra_info)) {
            msg = extra_info;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(msg);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });

        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        tvGetVerificationCode = findViewById(R.id.get_verification_code);
        etCellphoneNumber = findViewById(R.id.cellphone);
        etEmail = findViewById(R.id.email);
        etVerificationCode = findViewById(R.id.verification_code);
        etUsername = findViewById(R.id.username);
        etPassword = findViewById(R.id.password);
        etConfirmedPassword = findViewById(R.id.confirm_password);
        termCheckBox = findViewById(R.id.checkbox_term);

        // This assignment must come before initDropdown(), because regionIsSet() reads the stored
        // phone from this model.
        dataStoreModel = DataStoreModel.getInstance(this);

        initListeners();
        initDropdown();
    }

    private void initDropdown() {
        regionDropdown = findViewById(R.id.region);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
            R.array.regions_array, R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        regionDropdown.setAdapter(adapter);
        // The initial selection is read and applied here directly, because the listener attached
        // next treats its first callback as not made by the user and skips it.
        mRegion = regionDropdown.getSelectedItem().toString();
        self.regionIsSet();
        regionDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // A skipped callback only clears fakeSelectRegion and regionSetFlag. Later
                // callbacks reread the selected item and rerun regionIsSet().
                if (self.isFakeSelectRegion() == false) {
                    Log.d(TAG, "region selected");
                    mRegion = regionDropdown.getSelectedItem().toString();
                    self.regionIsSet();
                    self.regionSetFlag = true;
                } else {
                    self.setFakeSelectRegion(false);
                    self.regionSetFlag = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected, the spinner is hidden and the tappable hint takes its
                // place.
                self.displayRegionHint();
            }
        });
    }

    public boolean isFakeSelectRegion() {
        return fakeSelectRegion;
    }

    public void setFakeSelectRegion(boolean fakeSelectRegion) {
        this.fakeSelectRegion = fakeSelectRegion;
    }

    /**
     * Shows the phone row when the model holds a non-empty phone and the email row otherwise, with
     * null and "" both counting as empty. It sets cellphoneFlag to match and moves focus to the
     * visible field.
     */
    public void regionIsSet() {
        LinearLayout llCellphoneNumber = findViewById(R.id.cellphone_ll);
        LinearLayout llEmail = findViewById(R.id.email_ll);
        String phone = dataStoreModel.getPhone();
        if (TextUtils.isEmpty(phone)) {
            cellphoneFlag = false;
            llCellphoneNumber.setVisibility(View.GONE);
            llEmail.setVisibility(View.VISIBLE);
            etEmail.setFocusableInTouchMode(true);
            etEmail.requestFocus();
        } else {
            cellphoneFlag = true;
            llCellphoneNumber.setVisibility(View.VISIBLE);
            llEmail.setVisibility(View.GONE);
            etCellphoneNumber.setFocusableInTouchMode(true);
            etCellphoneNumber.requestFocus();
        }
    }

    // called when get verification code button has been clicked
    public void onGetVerificationCodeClicked(View v) {
        // Every click replaces the last 60 s timer with a new one ticking each second. The label
        // shows whole seconds left, e.g. 42999 ms gives 42, and the view stays disabled until
        // onFinish(), which a failed request runs at once.
        if (verificationTimer != null) {
            verificationTimer.cancel();
        }
        verificationTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                tvGetVerificationCode.setText(getString(R.string.seconds_left, millisUntilFinished / 1000));
                tvGetVerificationCode.setEnabled(false);
            }
            public void onFinish() {
                tvGetVerificationCode.setText(R.string.click_to_get);
                tvGetVerificationCode.setEnabled(true);
            }
        }.start();
        // The request goes out only after the timer exists, so either error callback finds
        // verificationTimer non-null.
        if (cellphoneFlag) {
            mCellNumber = etCellphoneNumber.getText().toString();
            dataStoreModel.phoneVerification(mCellNumber, "0", cellphoneVerificationCallback);
        } else {
            mEmail = etEmail.getText().toString();
            dataStoreModel.emailVerification(mEmail, "0", emailVerificationCallback);
        }
    }

    // called when register button has been clicked
    public void onRegisterButtonClicked(View v) {
        // With terms unchecked the click only logs. Otherwise it rereads the code, the region, the
        // visible contact field, the username and both passwords into the m* fields, and logs a
        // password mismatch.
        if (!isTermChecked()) {
            Log.d(TAG, "Term is not checked.");
        } else {
            mVerificationCode = etVerificationCode.getText().toString();

            // Looks the spinner up again by id; this is the same view that initDropdown() stored
            // in regionDropdown.
            Spinner spRegion = findViewById(R.id.region);
            mRegion = spRegion.getSelectedItem().toString();

            if (cellphoneFlag) {
                mCellNumber = etCellphoneNumber.getText().toString();
            } else {
                mEmail = etEmail.getText().toString();
            }
            mUsername = etUsername.getText().toString();
            mPassword = etPassword.getText().toString();
            mConfirmedPassword = etConfirmedPassword.getText().toString();
            if (!mConfirmedPassword.equals(mPassword)) {
                Log.d(TAG, "passwords don't match.");
            }
        }
    }

    private boolean isTermChecked() {
        return termCheckBox.isChecked();
    }

    public void onRegionHintClicked(View v) {
        TextView tvRegionHint = findViewById(R.id.region_hint);
        tvRegionHint.setVisibility(View.GONE);
        regionDropdown.setVisibility(View.VISIBLE);
        // Marks the next selection callback from the reopened spinner as not made by the user, so
        // that callback only resets the flags and does not rerun regionIsSet().
        fakeSelectRegion = true;
        // performClick() opens the dropdown list straight away, so one tap on the hint both
        // reveals the spinner and starts the choice.
        regionDropdown.performClick();
    }

    public void displayRegionHint() {
        TextView tvRegionHint = findViewById(R.id.region_hint);
        regionDropdown.setVisibility(View.GONE);
        tvRegionHint.setVisibility(View.VISIBLE);
    }

    public void onTermClicked(View v) {
        switchToTerm();
    }

    private void switchToTerm() {
        // Reusing the launching Intent carries its extras on to TermActivity, because setClass
        // only changes the target.
        Intent intent = getIntent();
        intent.setClass(this, TermActivity.class);
        startActivity(intent);
        // Passing 0 for both resources turns off the enter and exit animations.
        overridePendingTransition(0, 0);
    }

    /**
     * Rules are checked in order, and the terms and contact checks always run. The later checks
     * run only while the button is still enabled, so each of them logs only if every earlier rule
     * passed. All fields are reread on every call regardless. For example, a 5-character password
     * with everything else valid disables the button, and so does a 17-character username.
     */
    private void updateRegisterButton() {
        Log.d(TAG, "updateRegisterButton called");
        Button button = findViewById(R.id.buttonRegister);
        boolean buttonEnabled = true;

        if (!isTermChecked()) {
            buttonEnabled = false;
            Log.d(TAG, "term is not checked");
        }

        if (cellphoneFlag) {
            mCellNumber = etCellphoneNumber.getText().toString();
            // Only the length is checked, so any text of 11 or more characters passes, while
            // "0123456789" (10 characters) fails.
            if (mCellNumber.length() < 11) {
                // cell number is invalid
                buttonEnabled = false;
                Log.d(TAG, "cellphone number is incorrect");
            }
        } else {
            mEmail = etEmail.getText().toString();
            if (!isEmailFormatCorrect(mEmail)) {
                // email is not valid
                buttonEnabled = false;
                Log.d(TAG, "email is incorrect");
            }
        }

        mVerificationCode = etVerificationCode.getText().toString();
        // The code needs at least 3 characters, and there is no upper bound or digit check.
        if (buttonEnabled && mVerificationCode.length() < 3) {
            // mVerificationCode is invalid
            buttonEnabled = false;
            Log.d(TAG, "verification code is incorrect.");
        }

        mUsername = etUsername.getText().toString();
        // The accepted username length is 2 to 16 characters inclusive.
        if (buttonEnabled && (mUsername.length() < 2 || mUsername.length() > 16)) {
            buttonEnabled = false;
            Log.d(TAG, "username is incorrect.");
        }

        mPassword = etPassword.getText().toString();
        mConfirmedPassword = etConfirmedPassword.getText().toString();
        // The password must have 6 to 20 characters and must match the confirmation exactly, case
        // included, so "secret1" with "Secret1" fails.
        if (buttonEnabled && (mPassword.length() < 6 || mPassword.length() > 20
                || !mConfirmedPassword.equals(mPassword))) {
            buttonEnabled = false;
            Log.d(TAG, "password is incorrect.");
        }

        if (buttonEnabled) {
            button.setEnabled(true);
        } else {
            button.setEnabled(false);
        }
    }

    // the email format is not validated yet
    private boolean isEmailFormatCorrect(String email) {
        return true;
    }

    private void initListeners() {
        // Enter in the confirmation field acts like the register click and consumes the key. Other
        // keys return false and fall through to default handling.
        etConfirmedPassword.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    onRegisterButtonClicked(v);
                    result = true;
                }
                return result;
            }
        });
        // Every change in the contact, code, username and password fields reruns the full button
        // check, so the button state follows each keystroke.
        etCellphoneNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                self.updateRegisterButton();
            }

        });
        etVerificationCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                self.updateRegisterButton();
            }

        });
        etEmail.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                self.updateRegisterButton();
            }

        });
        etUsername.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                self.updateRegisterButton();
            }

        });
        etPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                self.updateRegisterButton();
            }

        });
        etConfirmedPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                self.updateRegisterButton();
            }

        });
        // Toggling the terms box reruns the same check, since agreement to the terms is one of its
        // rules.
        termCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                self.updateRegisterButton();
            }

        });
    }

    public void onButtonLeftClicked(View v) {
        super.onBackPressed();
    }

    // make the softkeyboard disappear after focus is moved.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is captured before dispatch because dispatching the touch can move it. The
        // keyboard check runs only if an EditText held focus beforehand and some view still holds
        // it afterwards.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);

        if (v instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Maps the raw screen point into the focused view's parent coordinates. For example,
            // raw x 300 with the view at screen x 50 and left 20 gives 270, which is then compared
            // with the view's left and right edges.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            // Only lifting a touch outside the focused view's bounds hides the keyboard; touches
            // inside the view leave it open.
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);

            }
        }
        // Hiding the keyboard does not consume the event, and the result of normal dispatch is
        // returned either way.
        return ret;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks that would otherwise keep updating this screen's label after it
        // is destroyed.
        if (verificationTimer != null) {
            verificationTimer.cancel();
        }
    }
}
