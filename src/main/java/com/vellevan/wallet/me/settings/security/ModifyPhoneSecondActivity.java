/*
 * Second step of changing the phone number: it takes the new number, checks that it is non-empty
 * and passes MatcherUtil.isMobile, and forwards it with the password from step one to
 * ModifyPhoneThirdActivity. The country selector only shows a notice, and a release outside a
 * focused field hides the keyboard.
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

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.utils.MatcherUtil;
import com.garvevex.lib.util.ToastUtils;

public class ModifyPhoneSecondActivity extends BaseActivity {

    private String TAG = "ModifyPhoneSecondActivity";
    private ModifyPhoneSecondActivity self = this;

    private EditText mEt_cellphone;
    private Button mRegisterBtn;
    private String mCellphone;
    private String mPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone_second);

        mEt_cellphone = findViewById(R.id.et_cellphone);
        mRegisterBtn = findViewById(R.id.buttonRegister);
        Intent intent = getIntent();
        // The password checked by ModifyPhoneFirstActivity; this screen only carries it forward
        // and never sends it.
        mPwd = intent.getExtras().getString("pwd");
    }

    public void onButtonLeftClicked(View v) {
        super.onBackPressed();
    }



    public void onRegisterButtonClicked(View v) {
        if ( verifiedThisString() ) {
            switchToThird();
        }
    }

    /**
     * ret stays false unless both checks pass. An empty number gets its own message before the
     * format check runs, so each failure shows exactly one toast.
     */
    private boolean verifiedThisString() {
        boolean ret = false;
        //1.is empty?
        mCellphone = mEt_cellphone.getText().toString();
        if (TextUtils.isEmpty(mCellphone)){
            ToastUtils.showToast(self, "请输入新手机号");
            //2.mobile is correct?
        } else if (! MatcherUtil.isMobile(mCellphone) ) {
            ToastUtils.showToast(self, getString(R.string.please_input_currect_cellphone));
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * The incoming intent already carries "pwd", so putting mPwd again writes the same value;
     * "cellphone" is added, and this activity stays on the back stack.
     */
    private void switchToThird() {
        Intent intent = getIntent();
        intent.setClass(this, ModifyPhoneThirdActivity.class);
        intent.putExtra("cellphone", mCellphone);
        intent.putExtra("pwd", mPwd);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /******
     * Country selection: foreign numbers are not supported yet, only a notice is shown.
     */

    public void onSwichCountry(View v) {
        switchToContry();

    }

    private void switchToContry() {
        ToastUtils.showToast(self, "暂不支持国外手机用户");
    }


    /**
     * Hides the keyboard on a release outside the EditText that was focused before the event; the
     * raw point is shifted into the parent frame before it is compared with the field's bounds.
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
