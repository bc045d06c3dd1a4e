/*
 * Collects the first registration detail, either a cellphone number or an e-mail address, and
 * hands it to RegisterSecondActivity. onChangeRegisterStyle flips mButtonSyleEnabled and swaps
 * which input section is visible. onRegisterButtonClicked then validates only the field for the
 * current mode through verifiedThisString. If that passes, it forwards the mode flag, area code,
 * region name and that one value as extras on the reused launch intent. Region values start at
 * defaults set in onCreate and change only through a region result in onActivityResult, and a tap
 * outside a focused text field hides the soft keyboard.
 */
package com.vellevan.wallet.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellevan.wallet.R;
import com.vellevan.wallet.login.country.CountryActivity;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.utils.MatcherUtil;
import com.garvevex.lib.util.ToastUtils;
import com.orhanobut.logger.Logger;

public class RegisterFirstActivity extends BaseActivity {
    private String TAG = "RegisterFirstActivity";
    private EditText etCellphoneNumber;
    private EditText etEmail;
    private Button mRegisterBtn;
    private String mCellNumber;
    private String mEmail;
    private String mAreaCode;
    private String mCityName;
    private RegisterFirstActivity self = this;
    private LinearLayout mLlOneView;
    private LinearLayout mLlTwoView;
    // true when registering by e-mail, false when registering by cellphone
    private boolean mButtonSyleEnabled;
    private TextView mStyleTV;
    private TextView mRegionTextView;
    /**
     * Request code that onActivityResult matches before it reads a region from the returned
     * extras.
     */
    private static final int REGISTER_FIRST_TO_CONUTRY = 10001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_register);
        etCellphoneNumber = findViewById(R.id.cellphone);
        etEmail = findViewById(R.id.et_email);
        mRegisterBtn = findViewById(R.id.buttonRegister);
        mLlOneView = findViewById(R.id.ll_section_one);
        mStyleTV = findViewById(R.id.tv_change_style);
        mLlTwoView = findViewById(R.id.ll_section_two);
        mRegionTextView = findViewById(R.id.region_hint);
        // Region name and area code start at fixed defaults and are sent forward unchanged unless
        // onActivityResult replaces them.
        mCityName = "中国";
        mAreaCode = "86";
        mButtonSyleEnabled = false;
        mRegisterBtn.setEnabled(true);
        initListeners();
    }

    public void onRegisterButtonClicked(View view) {
        // Nothing is forwarded unless the field for the current mode passes validation; a failed
        // check has already shown its own toast.
        if (verifiedThisString()) {
            Log.d(TAG, "onRegisterButtonClicked: hahahah");
            // Reusing the launch intent keeps any extras it already carries, and setClass
            // retargets it. Because the same intent object is reused on every tap, an e-mail or
            // cellphone extra put on an earlier pass stays in it after the user switches mode.
            Intent intent = getIntent();
            intent.setClass(this, RegisterSecondActivity.class);
            // The extra named "isPhone" carries mButtonSyleEnabled, so it is true in e-mail mode;
            // RegisterSecondActivity reads it back into mIsEmail.
            intent.putExtra("isPhone", mButtonSyleEnabled);
            intent.putExtra("area", mAreaCode);
            intent.putExtra("nation", mCityName);
            if (mButtonSyleEnabled) {
                mEmail = etEmail.getText().toString();
                intent.putExtra("email", mEmail);
            } else {
                mCellNumber = etCellphoneNumber.getText().toString();
                intent.putExtra("cellphone", mCellNumber);
            }
            startActivity(intent);
            // Passing 0 for both animations switches screens without a transition.
            overridePendingTransition(0, 0);
        }
    }

    public void onTermClicked(View view) {
        switchToTerm();
    }

    private void switchToTerm() {
        // Hands the same launch intent, with all extras it has gathered so far, to TermActivity.
        Intent intent = getIntent();
        intent.setClass(this, TermActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    private void switchToContry() {
        // Only shows a fixed notice; the country picker is not opened from this method.
        ToastUtils.showToast(self, "当前手机注册仅支持大陆地区");
    }

    /**
     * Reads the field for the current mode into mEmail or mCellNumber and returns true only when
     * it is non-empty and passes MatcherUtil's format check. An empty field and a malformed value
     * each get a distinct toast, so at most one message shows per call.
     */
    private boolean verifiedThisString() {
        boolean valid = false;
        if(mButtonSyleEnabled) {
            mEmail = etEmail.getText().toString();
            if (TextUtils.isEmpty(mEmail)) {
                ToastUtils.showToast(self, getString(R.string.please_input_email));
            } else if (MatcherUtil.isEmailAddr(mEmail)) {
                valid = true;
            } else {
                ToastUtils.showToast(self, getString(R.string.please_input_currect_email));
            }
        }
        else {
            mCellNumber = etCellphoneNumber.getText().toString();
            if (TextUtils.isEmpty(mCellNumber)) {
                ToastUtils.showToast(self, getString(R.string.please_input_cellphone));
            } else if (MatcherUtil.isMobile(mCellNumber)) {
                valid = true;
            } else {
                ToastUtils.showToast(self, getString(R.string.please_input_currect_cellphone));
            }
        }
        return valid;
    }

    private void initListeners() {
        etCellphoneNumber.addTextChangedListener(new TextWatcher() {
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

        etEmail.addTextChangedListener(new TextWatcher() {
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
        // Focus is sampled before dispatch, so the keyboard is only considered when the touch
        // began with a text field focused; child views still receive the event first.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        if (v instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Subtracting the view's screen position from the raw coordinates gives the touch
            // relative to the view, and adding getLeft/getTop moves it into the parent coordinates
            // that the bounds use. Example: a view at screen x 100 with left 20 and right 220,
            // tapped at raw x 350, gives x = 350 + 20 - 100 = 270, which is past 220.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];


            // Only a finger lift outside the focused view hides the keyboard, so drags and taps
            // inside the field leave it open.
            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        // The result of the normal dispatch is returned unchanged, so hiding the keyboard never
        // consumes the touch.
        return ret;
    }

    /**
     * Toggles between the two input sections and sets the label to name the other mode, which is
     * the one a further tap would switch to. Field contents are kept, but only the visible field
     * is validated.
     */
    public void onChangeRegisterStyle(View view) {
        if (mButtonSyleEnabled) {
            mLlOneView.setVisibility(View.VISIBLE);
            mLlTwoView.setVisibility(View.GONE);
            mButtonSyleEnabled = false;
            mStyleTV.setText(R.string.email_register);
        } else {
            mLlOneView.setVisibility(View.GONE);
            mLlTwoView.setVisibility(View.VISIBLE);
            mButtonSyleEnabled = true;
            mStyleTV.setText(R.string.cellphone_register);
        }
    }

    public void onSwichCountry(View view) {
        switchToContry();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i("fmkadmfasnfasjnfsafka" + resultCode);
        // Both the request code and the result code must match. data and its extras are then used
        // without a null check, so such a result must carry "area" and "city".
        if (requestCode == REGISTER_FIRST_TO_CONUTRY && resultCode == CountryActivity.RESULT_REGION) {
            Bundle bundle = data.getExtras();
            String area = bundle.getString("area");
            // substring(1) drops the first character of the area, so "+86" becomes "86", while the
            // label still shows the full area followed by the city name.
            mAreaCode = area.substring(1);
            mCityName = bundle.getString("city");
            mRegionTextView.setText(area + " " + mCityName);
        }
    }
}
