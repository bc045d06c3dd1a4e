/*
 * Backs the registration screen: it validates the form read from RegisterView, asks for an SMS
 * code and submits the registration through UserDataManager. On success it stores the returned
 * account JSON in DataStoreModel, copies the session cookies, saves the username to preferences
 * and then tells the view. verifyFieldValues is meant to run before register, which rereads the
 * same getters and validates nothing itself.
 */
package com.vellevan.wallet.login.presenter;

import com.vellevan.wallet.login.data.UserDataManager;
import com.vellevan.wallet.login.view.RegisterView;
import com.vellevan.wallet.network.DataStoreModel;
import com.garvevex.lib.BaseApplication;
import com.garvevex.lib.base.BasePresenter;
import com.garvevex.lib.data.model.Response;
import com.garvevex.lib.network.RequestError;
import com.garvevex.lib.network.ResponseListener;
import com.garvevex.lib.util.StringUtil;
import com.garvevex.lib.util.Validate;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPresenter extends BasePresenter<RegisterView> {

    private UserDataManager dataManager = new UserDataManager();
    private final DataStoreModel dataStoreModel;

    public RegisterPresenter(){
        dataStoreModel=new DataStoreModel();
    }


    /**
     * 验证手机号码 是否符合规范
     *
     * @return
     */
    public boolean verifyMobileField() {
        // Reused by verifyFieldValues, so a full form check applies the same Validate.phone rule.
        String mobile = getMvpView().getMobile();
        if (StringUtil.isEmpty(mobile) || !Validate.phone(mobile)) {
            getMvpView().onMobileError();
            return false;
        }
        return true;
    }

    /**
     * 验证所有的字段值
     *
     * @return
     */
    public boolean verifyFieldValues() {
        // Checks run in form order and stop at the first failure, starting with the invite code.
        String inviteCode = getMvpView().getInviteCode();
        if (StringUtil.isEmpty(inviteCode)) {
            getMvpView().onInviteCodeError();
            return false;
        }

        if (!verifyMobileField()) {
            return false;
        }

        String code = getMvpView().getVerifyCode();
        if (StringUtil.isEmpty(code)) {
            getMvpView().onVerifyCodeError();
            return false;
        }

        // The password is trimmed before the length check, so "  abc12 " counts as 5 characters
        // and fails, while " abc123" passes.
        String password = getMvpView().getPassword().trim();
        if (StringUtil.isEmpty(password) || password.length() < 6) {
            getMvpView().onPasswordError();
            return false;
        }

        String rePassword = getMvpView().getRePassword();
        if (StringUtil.isEmpty(rePassword)) {
            getMvpView().onRePasswordError();
            return false;
        } else {
            // A confirmation with leading or trailing spaces is rejected before any comparison. It
            // must then equal the trimmed password, so for password " abc123" the confirmation
            // "abc123" passes.
            if (rePassword.length() != rePassword.trim().length()) {
                getMvpView().onRePasswordEmpty();
                return false;
            }
            // StringUtil.equals compares the raw confirmation with the trimmed password.
            if (!StringUtil.equals(rePassword, password)) {
                getMvpView().onPasswordNoEquals();
                return false;
            }
        }

        return true;
    }



    /**
     * 注册
     */
    public void register() {
        getMvpView().showLoading();
        // The password is trimmed exactly as in verifyFieldValues, so the value sent is the one
        // that was checked.
        String invitationCode = getMvpView().getInviteCode(),
                mobile = getMvpView().getMobile(),
                code = getMvpView().getVerifyCode(),
                password = getMvpView().getPassword().trim();
        dataManager.register(invitationCode, mobile, code, password,
                             new ResponseListener<String>() {
                                 @Override
                                 public void onSuccess(String json) {
                                     try {
                                         if(isViewAttached()){
                                             getMvpView().dismissLoading();
                                             JSONObject jsonObject = new JSONObject(json);
                                             // The response is stored and serialized only while
                                             // the view is attached, so a late response leaves
                                             // DataStoreModel unchanged.
                                             dataStoreModel.setLoginResponse(jsonObject);
                                             dataStoreModel.dataSerialization();
                                             // The session stored by the request also goes to the
                                             // old-style calls, as login does.
                                             DataStoreModel.getInstance().setCookieJar(BaseApplication.getCookieManager().getCookies());
                                             // A missing username key throws here and reaches
                                             // onError, although the login response has already
                                             // been stored and serialized above.
                                             String username = jsonObject.getString("username");
                                             dataManager.saveUserName(username);
                                             getMvpView().onRegisterSuccess();
                                         }
                                     } catch (JSONException e) {
                                         onError(RequestError.genRequestError(e));
                                     }
                                 }

                                 @Override
                                 public void onError(RequestError e) {
                                     if(isViewAttached()) {
                                         getMvpView().dismissLoading();
                                         getMvpView().onError(e);

                                     }
                                 }
                             });


    }

    /**
     * 给手机号发送校验码
     */
    public void sendVerifyCode() {
        String mobile = getMvpView().getMobile();
        // No loading indicator is shown for this request, and a failure passes only the error
        // message to the view.
        dataManager.sendVerifyCodeForRegister(mobile, new ResponseListener<Response>() {
            @Override
            public void onSuccess(Response response) {
                if(isViewAttached()) {
                    getMvpView().onVerifyCodeSendSuccess();
                }
            }

            @Override
            public void onError(RequestError e) {
                if(isViewAttached()){
                    getMvpView().onVerifyCodeFail(e.getMessage());
                }

            }
        });
    }


}
