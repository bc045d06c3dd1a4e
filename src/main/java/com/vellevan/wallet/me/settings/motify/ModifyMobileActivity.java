/*
 * Screen for changing the account's mobile number. It acts as the ModifyMobileView for a
 * ModifyMobilePresenter that it attaches in onCreate and detaches in onDestroy. Taps on the two
 * send buttons and on verify_btn go to the presenter, which reads the form back through the
 * getters and reports through the on… callbacks. Each successful code send starts a CountDownTimer
 * whose ticks relabel that send button and keep it without a listener. When the count runs down,
 * the button gets a one-shot listener for resending. When verifyFields passes every check,
 * onVerifyPass sets the loading message and asks the presenter to submit the change.
 */
package com.vellevan.wallet.me.settings.motify;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.garvevex.lib.util.CountDownTimer;
import com.garvevex.lib.util.ToastUtils;
import com.garvevex.lib.view.DialogBuilder;

public class ModifyMobileActivity extends BaseActivity implements ModifyMobileView {

    ModifyMobilePresenter presenter;

    @BindView(R.id.send_old_verify_code_text)
    TextView oldSendButton;

    @BindView(R.id.send_new_verify_code_text)
    TextView newSendButton;

    private CountDownTimer timer;

    private CountDownTimer oldTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_mobile);

        presenter = new ModifyMobilePresenter();
        presenter.attachView(this);
        // Must follow attachView, because queryOldMobile calls back into setOldMobile through
        // getMvpView.
        presenter.queryOldMobile();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Presenter callbacks check isViewAttached, so responses that arrive after this do nothing
        // to the screen.
        presenter.detachView();
        // Running countdowns tell this screen no more.
        if (timer != null) {
            timer.setCountDownListener(null);
        }
        if (oldTimer != null) {
            oldTimer.setCountDownListener(null);
        }
    }

    @OnClick(R.id.send_new_verify_code_text)
    protected void onSendNewVerifyCodeClick() {
        // A new-number code is sent only when the number passes the presenter's phone check; that
        // check shows its own toast on failure.
        if (presenter.verifyNewMobile()) {
            presenter.sendNewVerifyCode();
        }
    }

    @OnClick(R.id.send_old_verify_code_text)
    protected void onSendOldVerifyCodeClick() {
        presenter.sendOldVerifyCode();
    }

    @OnClick(R.id.verify_btn)
    protected void onConfirmClick() {
        presenter.verifyFields();
    }

    @Override
    public String getOldMobile() {
        // Returns the number that setOldMobile displayed. The presenter uses
        // DataStoreModel.getRealPhone, not this text, for the old number it sends.
        return ((TextView)ButterKnife.findById(this, R.id.current_mobile)).getText().toString();
    }

    @Override
    public String getNewMobile() {
        return ((TextView)ButterKnife.findById(this, R.id.new_mobile)).getText().toString();
    }

    @Override
    public String getNewVerifyCode() {
        return ((TextView)ButterKnife.findById(this, R.id.new_verify_code)).getText().toString();
    }

    @Override
    public String getOldVerifyCode() {
        return ((TextView)ButterKnife.findById(this, R.id.old_verify_code)).getText().toString();
    }

    @Override
    public String getPassword() {
        return ((TextView)ButterKnife.findById(this, R.id.et_login_password)).getText().toString();
    }

    @Override
    public void onOldMobileIllegality() {
        ToastUtils.showToast(this, R.string.old_mobile_illegality);
    }

    @Override
    public void onNewMobileIllegality() {
        ToastUtils.showToast(this, R.string.new_mobile_illegality);
        // A resend tap that sent nothing gives the button back.
        if (getString(R.string.re_send_verify_code).contentEquals(newSendButton.getText())) {
            onNewVerifyCodeTimeChange(0);
        }
    }

    @Override
    public void onOldVerifyCodeIllegality() {
        ToastUtils.showToast(this, R.string.old_verify_code_illegality);
    }

    @Override
    public void onNewVerifyCodeIllegality() {
        ToastUtils.showToast(this, R.string.new_verify_code_illegality);
    }

    @Override
    public void onPasswordIllegality() {
        ToastUtils.showToast(this, R.string.password_illegality);
    }

    @Override
    public void onVerifyPass() {
        setLoadingMsg(R.string.modify_mobile);
        // Reached only after verifyFields has passed every check in order.
        presenter.requestModifyMobile();
    }

    @Override
    public void onVerifyCodeFail(String msg) {
        DialogBuilder.show(this, msg);
        // A resend tap whose send failed gives its button back; no countdown follows it.
        if (getString(R.string.re_send_verify_code).contentEquals(newSendButton.getText())) {
            onNewVerifyCodeTimeChange(0);
        }
        if (getString(R.string.re_send_verify_code).contentEquals(oldSendButton.getText())) {
            onOldVerifyCodeTimeChange(0);
        }
    }

    @Override
    public void setOldMobile(String phone) {
        mViewHelper.setText(R.id.current_mobile, phone);
    }

    @Override
    public void onModifyMobileSuccess() {
        ToastUtils.showToast(this, "更新成功");
        finish();
    }

    @Override
    public void onNewVerifyCodeSendSuccess() {
        ToastUtils.showToast(this, R.string.verification_code_send_success);
        // 不是倒计时的时候 点击可是发送验证码

        timer = new CountDownTimer(600, 0, 100);
        timer.setCountDownListener(new CountDownTimer.SimpleCountDownListener() {
            @Override
            public void timeChange(int time) {
                onNewVerifyCodeTimeChange(time);
            }
        }).start();
    }

    /**
     * While time > 1 the label shows time / 10 through re_send_coed and the button has no
     * listener, so taps do nothing. At 1 or 0 the label becomes re_send_verify_code and a one-shot
     * listener is installed. Example: 125 shows 12; 1 re-enables sending. The failure paths call
     * this with 0 to restore the button directly.
     */
    private void onNewVerifyCodeTimeChange(int time) {
        boolean isReSend = time > 1;

        String text = isReSend ? getString(R.string.re_send_coed, time / 10) : getString(R.string.re_send_verify_code);
        newSendButton.setText(text);
        newSendButton.setOnClickListener(isReSend ? null : (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener removes itself after one tap, so repeated taps cannot send again
                // before the next countdown starts; a send that fails puts it back.
                newSendButton.setOnClickListener(null);
                ModifyMobileActivity.this.onSendNewVerifyCodeClick();
            }
        }));
    }


    @Override
    public void onOldVerifyCodeSendSuccess() {
        ToastUtils.showToast(this, R.string.verification_code_send_success);
        // 不是倒计时的时候 点击可是发送验证码

        oldTimer = new CountDownTimer(600, 0, 100);
        oldTimer.setCountDownListener(new CountDownTimer.SimpleCountDownListener() {
            @Override
            public void timeChange(int time) {
                onOldVerifyCodeTimeChange(time);
            }
        }).start();
    }

    /**
     * Same scheme as the new-number button. Here, though, the listener calls the send before
     * clearing itself. The old-number send has no local check, so each restored tap starts a
     * request.
     */
    private void onOldVerifyCodeTimeChange(int time) {
        boolean isReSend = time > 1;

        String text = isReSend ? getString(R.string.re_send_coed, time / 10) : getString(R.string.re_send_verify_code);
        oldSendButton.setText(text);
        oldSendButton.setOnClickListener(isReSend ? null : (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModifyMobileActivity.this.onSendOldVerifyCodeClick();
                oldSendButton.setOnClickListener(null);
            }
        }));
    }
}
