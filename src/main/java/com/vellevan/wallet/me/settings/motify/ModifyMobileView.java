/*
 * Contract between ModifyMobilePresenter and ModifyMobileActivity. The getters hand over the
 * form's field texts, and the on… methods carry validation failures, send results and the final
 * outcome back. Loading display comes from BaseLoadingView.
 */
package com.vellevan.wallet.me.settings.motify;

import com.garvevex.lib.base.BaseLoadingView;

public interface ModifyMobileView extends BaseLoadingView {

    String getOldMobile();

    String getNewMobile();

    String getNewVerifyCode();

    String getOldVerifyCode();

    String getPassword();

    void onOldMobileIllegality();

    void onNewMobileIllegality();

    void onOldVerifyCodeIllegality();

    void onNewVerifyCodeIllegality();

    void onPasswordIllegality();

    void onVerifyPass();

    /**
     * msg is the RequestError message from a failed send of either code.
     */
    void onVerifyCodeFail(String msg);

    void setOldMobile(String phone);

    void onModifyMobileSuccess();

    void onNewVerifyCodeSendSuccess();

    void onOldVerifyCodeSendSuccess();
}
