/*
 * Validates the mobile-change form and runs its network steps through UserDataManager, reporting
 * each result back to ModifyMobileView. verifyFields checks the fields in a fixed order and stops
 * at the first failure. sendVerifyCode serves both sends: flag 0 marks the new number and 1 the
 * old, and the same flag routes the success callback. requestModifyMobile submits the change and,
 * on success, stores the returned JSON as the login response before reporting. Every callback
 * checks isViewAttached first, so a detached screen is never called.
 */
package com.vellevan.wallet.me.settings.motify;

import com.vellevan.wallet.login.data.UserDataManager;
import com.vellevan.wallet.network.DataStoreModel;
import com.garvevex.lib.base.BasePresenter;
import com.garvevex.lib.data.model.Response;
import com.garvevex.lib.network.RequestError;
import com.garvevex.lib.network.ResponseListener;
import com.garvevex.lib.util.StringUtil;
import com.garvevex.lib.util.Validate;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyMobilePresenter extends BasePresenter<ModifyMobileView> {

    private UserDataManager dataManager = new UserDataManager();

    DataStoreModel mDataStoreModel = DataStoreModel.getInstance();

    /**
     * Check order: old mobile, old code, new mobile, new code, password. Each failure calls one
     * view method and returns, so a tap shows at most one message. Only the new mobile gets a
     * format check (Validate.phone); the others only need to be non-empty.
     */
    public void verifyFields() {
        String oldMobile = getMvpView().getOldMobile();
        if (StringUtil.isEmpty(oldMobile)) {
            getMvpView().onOldMobileIllegality();
            return;
        }

        String oldVerifyCode = getMvpView().getOldVerifyCode();
        if (StringUtil.isEmpty(oldVerifyCode)) {
            getMvpView().onOldVerifyCodeIllegality();
            return;
        }

        if (!verifyNewMobile()) {
            return;
        }

        String newVerifyCode = getMvpView().getNewVerifyCode();
        if (StringUtil.isEmpty(newVerifyCode)) {
            getMvpView().onNewVerifyCodeIllegality();
            return;
        }

        String password = getMvpView().getPassword();
        if (StringUtil.isEmpty(password)) {
            getMvpView().onPasswordIllegality();
            return;
        }

        getMvpView().onVerifyPass();
    }

    public void requestModifyMobile() {
        // The old number comes from DataStoreModel.getRealPhone, not from the view, whose field
        // shows getPhone. The other four values are read from the form.
        String oldMobile = mDataStoreModel.getRealPhone();
        String oldVerifyCode = getMvpView().getOldVerifyCode();
        String newMobile = getMvpView().getNewMobile();
        String newVerifyCode = getMvpView().getNewVerifyCode();
        String password = getMvpView().getPassword();
        // Both outcomes dismiss this loading state, but only while the view is still attached.
        getMvpView().showLoading();
        dataManager.modifyMobile(oldMobile, oldVerifyCode, newMobile, newVerifyCode, password, new ResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                if (isViewAttached()) {
                    getMvpView().dismissLoading();
                    try {
                        JSONObject object = new JSONObject(response);
                        // The response is stored and serialized before "username" is read. A
                        // missing username therefore throws after the login data has already been
                        // replaced.
                        mDataStoreModel.setLoginResponse(object);
                        mDataStoreModel.dataSerialization();
                        String username = object.getString("username");
                        dataManager.saveUserName(username);
                        getMvpView().onModifyMobileSuccess();
                    } catch (JSONException e) {
                        // A JSON failure goes through this listener's own onError, so the view
                        // gets the same dismiss-and-error path as a network failure.
                        onError(RequestError.genRequestError(e));
                    }
                }
            }

            @Override
            public void onError(RequestError error) {
                if (isViewAttached()) {
                    getMvpView().dismissLoading();
                    getMvpView().onError(error);
                }
            }
        });
    }

    public boolean verifyNewMobile() {
        boolean verify;
        String newMobile = getMvpView().getNewMobile();
        if (StringUtil.isEmpty(newMobile) || !Validate.phone(newMobile)) {
            getMvpView().onNewMobileIllegality();
            verify = false;
        } else {
            verify = true;
        }
        return verify;
    }

    public void sendNewVerifyCode() {
        String newMobile = getMvpView().getNewMobile();
        // Flag 0 marks the new number.
        sendVerifyCode(newMobile, 0);
    }

    public void sendOldVerifyCode() {
        String oldMobile = mDataStoreModel.getRealPhone();
        // Flag 1 marks the old number, taken from getRealPhone as in the modify request.
        sendVerifyCode(oldMobile, 1);
    }

    public void sendVerifyCode(String mobile, int flag) {
        dataManager.sendVerifyCodeForModify(mobile, flag, new ResponseListener<Response>() {
            @Override
            public void onSuccess(Response response) {
                if (isViewAttached()) {
                    // Any flag other than 0 is reported as an old-number success.
                    if (flag == 0) {
                        getMvpView().onNewVerifyCodeSendSuccess();
                    } else {
                        getMvpView().onOldVerifyCodeSendSuccess();
                    }
                }
            }

            @Override
            public void onError(RequestError error) {
                if (isViewAttached()) {
                    // Failures of both sends arrive at one view method with only the message, so
                    // the view cannot tell which send failed.
                    getMvpView().onVerifyCodeFail(error.getMessage());
                }
            }
        });
    }

    public void queryOldMobile() {
        // getPhone supplies the displayed number, while getRealPhone supplies the one sent to the
        // server.
        String phone = mDataStoreModel.getPhone();
        getMvpView().setOldMobile(phone);
    }

}
