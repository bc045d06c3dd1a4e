/*
 * Defines the contract between the registration screen and its presenter. It has getters for the
 * form text and callbacks for field errors, registration success, and the result of sending a
 * code.
 */
package com.vellevan.wallet.login.view;

import com.garvevex.lib.base.BaseLoadingView;

public interface RegisterView extends BaseLoadingView {

    String getInviteCode();

    String getMobile();

    String getVerifyCode();

    String getPassword();

    String getRePassword();

    void onInviteCodeError();

    void onMobileError();

    void onVerifyCodeError();

    void onPasswordError();

    void onRePasswordError();

    void onPasswordNoEquals();

    void onRePasswordEmpty();

    void onRegisterSuccess();

    void onVerifyCodeFail(String msg);

    void onVerifyCodeSendSuccess();
}
