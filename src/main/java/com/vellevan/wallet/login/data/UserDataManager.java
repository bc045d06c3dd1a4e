/*
 * Wraps the user-account HTTP calls: registration, SMS codes, real-name verification, job-type and
 * region lists, and phone number change. Each method builds a ParamMap or a path and hands a
 * RequestBuilder to the inherited restApiService. The result reaches the caller's listener as a
 * String, a Response or a parsed list. saveUserName is the one local step, writing to shared
 * preferences instead of the network.
 */
package com.vellevan.wallet.login.data;

import com.vellevan.wallet.model.Area;
import com.vellevan.wallet.model.Work;
import com.vellevan.wallet.utils.SharedPreferencesUtil;
import com.garvevex.lib.BaseApplication;
import com.garvevex.lib.data.DataManager;
import com.garvevex.lib.data.model.Response;
import com.garvevex.lib.network.ParamMap;
import com.garvevex.lib.network.RequestBuilder;
import com.garvevex.lib.network.ResponseListener;

import java.util.List;

public class UserDataManager extends DataManager {

    public UserDataManager() {
    }

    /**
     * 用户注册接口
     * @param invitationCode  邀请码
     * @param phone 手机号
     * @param validateCode 短信验证码
     * @param password 登录密码
     * @param listener 接口
     */
    public void register(String invitationCode,String phone,
                        String validateCode,String password,
                        ResponseListener<String> listener) {
        // Nation, the empty email and the area code are fixed values, so only the phone, recommend
        // code, SMS code and password vary per call.
        ParamMap map = ParamMap.param("nation","中国")
               .add("phone",phone)
               .add("recommendCode",invitationCode)
               .add("email","")
               .add("code",validateCode)
               .add("areacode","86")
               .add("pwd",password);

        // Register is the only request here that asks for its cookie to be stored. After success,
        // RegisterPresenter copies the cookie manager's cookies into DataStoreModel.
        restApiService.post(
                new RequestBuilder<String>()
                        .listener(listener)
                        .storeCookie(true)
                        .clazz(String.class)
                        .url("/app/user/register")
                        .param(map));
    }

    /**
     * 注册发送验证时调用
     * @param phone
     * @param type 类型：0,注册，1：修改手机号
     * @param isOldPhone 小于0时不带该参数
     */
    public void sendVerifyCodeForRegister(String phone, int type, int isOldPhone,
                                          ResponseListener<Response> listener) {
        String url;
        // Phone and type form the path, and a negative isOldPhone omits the query. For phone P,
        // type 1 and isOldPhone 0 the url is /util/sms/P/1?isOldPhone=0; with isOldPhone -1 it is
        // /util/sms/P/1.
        if(isOldPhone < 0) {
             url = String.format("/util/sms/%s/%s",phone,type);
        }
        else {
            url = String.format("/util/sms/%s/%s?isOldPhone=%s",phone,type, isOldPhone);
        }
        restApiService.get(
                new RequestBuilder<Response>()
                        .url(url)
                        .clazz(Response.class)
                        .listener(listener));
    }

    public void sendVerifyCodeForRegister(String phone,
                                          ResponseListener<Response> listener) {
        // Type 0 with -1 yields /util/sms/<phone>/0 without the isOldPhone query.
        sendVerifyCodeForRegister(phone, 0, -1, listener);
    }

    /**
     * 修改手机号码时发送验证码
     * @param phone
     * @param isOldPhone
     * @param listener
     */
    public void sendVerifyCodeForModify(String phone,int isOldPhone,
                                          ResponseListener<Response> listener) {

        // Type 1 selects the modify flow. isOldPhone passes through unchanged, so a negative value
        // still drops the query.
        sendVerifyCodeForRegister(phone,
                                  1,
                                  isOldPhone,
                                  listener);
    }


    public void saveUserName(String username){
        // Writes the name to the "SharedPreferencesUtilString" store and sets firstregister to
        // false in the "SharedPreferencesUtilStringPrivateKey" store that MyAccountActivity reads.
        SharedPreferencesUtil preferencesUtil =
                new SharedPreferencesUtil(BaseApplication.getContext(),"SharedPreferencesUtilString");
        preferencesUtil.putStringValue("username",username);
        new SharedPreferencesUtil(BaseApplication.getContext(),"SharedPreferencesUtilStringPrivateKey").putBooleanValue("firstregister",false);
    }

    public void realNameAuth(String username,
                             String identity,
                             String provinceCode,
                             String cCode,
                             String jobTypeCode,
                             ResponseListener<String> listener) {

        // id_type and nation are fixed. provinceCode and cCode are sent as provinceId and cityId,
        // which RealAuthPresenter fills from the view's selected province and city.
        ParamMap param = ParamMap.param("real_name", username)
                .add("identity", identity)
                .add("nation", "中国")
                .add("id_type", "0")
                .add("provinceId", provinceCode)
                .add("cityId",  cCode)
                .add("jobType", jobTypeCode);
        restApiService.post(
                new RequestBuilder<String>()
                        .url("/app/user/verify")
                        .clazz(String.class)
                        .param(param)
                        .listener(listener));
    }

    /**
     * 查询所有的工作信息
     * @param listener 接口
     */
    public void queryWorkList(ResponseListener<List<Work>> listener) {
        // DataType.LIST together with listListener makes the response parse into a List of Work
        // rather than a single object.
        restApiService.get(
                new RequestBuilder<Work>()
                        .url("/app/dict/jobType_list")
                        .clazz(Work.class)
                        .setDataType(RequestBuilder.DataType.LIST)
                        .listListener(listener));
    }

    /**
     * 请求省，市的地址
     * @param code
     * @param listener
     */
    public void queryAreaList(String code,
                                 ResponseListener<List<Area>> listener) {
        // The code goes into the path. RealAuthPresenter passes the selected area's code here to
        // get the list beneath it.
        restApiService.get(
                new RequestBuilder<Area>()
                        .url(String.format("/app/region/region_list/%s",code))
                        .clazz(Area.class)
                        .setDataType(RequestBuilder.DataType.LIST)
                        .listListener(listener));
    }

    /**
     * 请求省的地址
     * @param listener
     */
    public void queryProvinceList(ResponseListener<List<Area>> listener) {
       // Provinces are the region list for the fixed code 200000, fetched through the same
       // endpoint as cities.
       queryAreaList("200000", listener);
    }

    /**
     * 修改手机号接口
     * @param oldMobile 当前手机号
     * @param oldPhoneCode 当前手机号的验证吗
     * @param newMobile 新手机号
     * @param newPhoneCode 新手机号的验证码
     * @param listener
     */
    public void modifyMobile(String oldMobile,String oldPhoneCode,
                             String newMobile,String newPhoneCode,
                             String loginPwd,ResponseListener<String> listener) {
        // Both numbers travel with their own SMS codes and the login password in a single POST to
        // change_phone_v2.
        ParamMap map = ParamMap.param("oldPhone",oldMobile)
                .add("oldPhoneCode",oldPhoneCode)
                .add("newPhone",newMobile)
                .add("newPhoneCode",newPhoneCode)
                .add("pwd",loginPwd);
        restApiService.post(new RequestBuilder<String>()
                                   .url("/app/user/change_phone_v2")
                                   .param(map)
                                   .clazz(String.class)
                                   .listener(listener));

    }
}
