/*
 * Drives the registration form: invite code, mobile number, verification code, password and
 * repeated password. The activity passes itself to RegisterPresenter as its RegisterView. The
 * getters below expose the typed text, and the callbacks show each field error or result. A code
 * request first checks only the mobile field. After a successful send, a countdown rewrites the
 * send text and keeps it unclickable until a resend listener is restored. A successful
 * registration opens real-name verification and closes this screen.
 */
package com.vellevan.wallet.login.view;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.vellevan.wallet.R;
import com.vellevan.wallet.login.presenter.RegisterPresenter;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.navigator.WebViewNavigator;
import com.vellevan.wallet.utils.Util;
import com.garvevex.lib.data.Constant;
import com.garvevex.lib.util.CountDownTimer;
import com.garvevex.lib.util.SoftKeyboardUtil;
import com.garvevex.lib.util.ToastUtils;
import com.garvevex.lib.view.DialogBuilder;

public class NewRegisterActivity extends BaseActivity implements RegisterView{


    @BindView(R.id.invite_code_edit)         EditText mInviteCode;
    @BindView(R.id.mobile_edit)              EditText mMobile;
    @BindView(R.id.verify_code_edit)         EditText mVerifyCode;
    @BindView(R.id.password_edit)            EditText mPassword;
    @BindView(R.id.re_password_edit)         EditText mRePassword;
    @BindView(R.id.send_verify_code_text)   TextView  sendButton;

    /**
     * Latest countdown started after a code was sent; it is reassigned on every successful send.
     */
    private CountDownTimer timer;

    private RegisterPresenter presenter;


    /**
     * The presenter is created and attached only after setContentView, and it is detached again in
     * onDestroy; between those points this activity serves as its RegisterView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_new);
        presenter = new RegisterPresenter();
        presenter.attachView(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle(R.string.register);
        // Looked up directly because the protocol link is not one of the bound fields.
        TextView userProtocol = ButterKnife.findById(this, R.id.user_protocol);
        // Paint.setFlags replaces the whole flag set, so anti-aliasing has to be switched back on
        // right after the underline is applied.
        userProtocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        userProtocol.getPaint().setAntiAlias(true);

    }

    @OnClick(R.id.register_button)
    public void onRegisterClick(){
        // Nothing is sent unless every field passes; the loading message is set before the request
        // so it shows while registration runs.
        if (presenter.verifyFieldValues()){
            setLoadingMsg(R.string.registering);
            presenter.register();
        }
    }

    @OnClick(R.id.send_verify_code_text)
    public void onSendVerifyCodeClick(){
        // Only the mobile field is checked here, so a code can be requested before the other
        // fields are filled in.
        boolean verifyMobilePass = presenter.verifyMobileField();
        if (verifyMobilePass){

            presenter.sendVerifyCode();
        }

    }

    @OnClick(R.id.user_protocol)
    public void onUserProtocolClick() {
        // Opens the agreement page at the server base URL with /agreement appended.
        new WebViewNavigator(this).setParameter(Constant.Server.getBaseUrl()+"/agreement").navigate();
    }

    @OnClick(R.id.to_login)
    protected void onToLoginClick(){
        Util.switchToLogin(this);
    }
    /**
     * Each getter returns the field text as typed, which may be an empty string, and returns null
     * only when the field holds no Editable.
     */
    @Override
    public String getInviteCode() {
        Editable text = mInviteCode.getText();
        return text != null ? text.toString() : null;
    }

    @Override
    public String getMobile() {
        Editable text = mMobile.getText();
        return text != null ? text.toString() : null;
    }

    @Override
    public String getVerifyCode() {
        Editable text = mVerifyCode.getText();
        return text != null ? text.toString() : null;
    }

    @Override
    public String getPassword() {
        Editable text = mPassword.getText();
        return text != null ? text.toString() : null;
    }

    @Override
    public String getRePassword() {
        Editable text = mRePassword.getText();
        return text != null ? text.toString() : null;
    }

    @Override
    public void onInviteCodeError() {
        // Each error callback shows the keyboard on the offending field, explains with a toast and
        // moves focus there so the user can correct it at once.
        SoftKeyboardUtil.forcedShowSoftInput(this, mInviteCode);
        ToastUtils.showToast(this,R.string.input_invite_hint);
        mInviteCode.requestFocus();
    }

    @Override
    public void onMobileError() {
        SoftKeyboardUtil.forcedShowSoftInput(this, mMobile);
        ToastUtils.showToast(this,R.string.mobile_no_right);
        mMobile.requestFocus();
    }

    @Override
    public void onVerifyCodeError() {
        SoftKeyboardUtil.forcedShowSoftInput(this, mVerifyCode);
        ToastUtils.showToast(this,R.string.verify_no_null);
        mVerifyCode.requestFocus();
    }
    @Override
    public void onPasswordError() {
        SoftKeyboardUtil.forcedShowSoftInput(this, mPassword);
        ToastUtils.showToast(this,R.string.password_no_null);
        mPassword.requestFocus();
    }

    @Override
    public void onRePasswordError() {
        SoftKeyboardUtil.forcedShowSoftInput(this, mRePassword);
        ToastUtils.showToast(this,R.string.re_password_no_null);
        mRePassword.requestFocus();
    }

    @Override
    public void onPasswordNoEquals() {
        // A mismatch sends the user back to the first password field, not the repeat field.
        SoftKeyboardUtil.forcedShowSoftInput(this, mPassword);
        mPassword.requestFocus();
        ToastUtils.showToast(this,R.string.password_no_equals);
    }

    @Override
    public void onRePasswordEmpty() {
        SoftKeyboardUtil.forcedShowSoftInput(this, mRePassword);
        ToastUtils.showToast(this,R.string.re_password_no_error);
        mRePassword.requestFocus();
    }

    @Override
    public void onRegisterSuccess() {
        // The screen is finished after verification starts, so back does not return to the
        // filled-in form.
        Util.switchToRealNameVerify(this);
        finish();
    }

    @Override
    public void onVerifyCodeFail(String msg) {
        DialogBuilder.show(this,msg);
    }

    @Override
    public void onVerifyCodeSendSuccess(){
        ToastUtils.showToast(this,R.string.verification_code_send_success);
        // Each tick passes the current value to onVerifyCodeTimeChange, which drives the send text
        // and its listener.
        timer = new CountDownTimer(600, 0, 100);
        timer.setCountDownListener(new CountDownTimer.SimpleCountDownListener() {
            @Override
            public void timeChange(int time) {
                onVerifyCodeTimeChange(time);
            }
        }).start();
    }

    private void onVerifyCodeTimeChange(int time){
        // Above 1 the label shows time/10 with integer division, e.g. 455 gives 45; at 1 or 0 the
        // plain send label returns.
        boolean isReSend = time > 1;

        String text = isReSend ? getString(R.string.re_send_coed, time/10) : getString(R.string.re_send_verify_code);
        sendButton.setText(text);
        // While counting, the click listener is set to null, which also replaces the binding's
        // debounced listener, so taps do nothing. Once counting ends, a listener requests a new
        // code; it stays until a new countdown replaces it, so a refused or failed request can be
        // retried.
        sendButton.setOnClickListener(isReSend ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendVerifyCodeClick();
            }
        });
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with attachView in onCreate.
        presenter.detachView();
    }
}
